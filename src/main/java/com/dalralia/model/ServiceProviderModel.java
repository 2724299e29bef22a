/*
 * Holds one record that mixes provider details, category names, contact numbers, coordinates,
 * search and request fields, and chat data such as an unread count and a last message, all in
 * package-private fields with plain getters and setters. No accessor computes anything: each
 * returns or overwrites exactly one field, and no field is checked against or derived from
 * another. A single instance can therefore be filled for any one of these uses, with the rest left
 * at their defaults. Unlike ProfileModel, it does not implement Serializable.
 */
package com.dalralia.model;

/**
 * Without Serializable, writing an instance to ObjectOutputStream throws NotSerializableException.
 */
public class ServiceProviderModel{
    /**
     * Primitive ints default to 0, so an unset language, unread count or user type reads as 0,
     * never null.
     */
    int LanguageID;
    int UnreadMessage;
    /**
     * Only JobID, UserLatitude and UserLongitude lack initialisers, so they start as null, while
     * every other String field starts as "".
     */
    String JobID;

    String ID = "";
    /**
     * UserID, UserId and the lowercase userid are three separate fields, read by getUserID,
     * getUserId and getUserid. Writing one leaves the other two unchanged, so callers must use the
     * matching setter and getter.
     */
    String UserID = "";
    String UserId = "";
    String CategoryId = "";
    String SubCategoryId = "";
    String CategoryNameEng = "";
    String CategoryNameArb = "";
    String SubCatNameEng = "";
    String SubCatNameArb = "";
    String ProvideNameEng = "";
    String ProvideNameArb = "";
    String EmailID = "";
    String AboutUsEng = "";
    String AboutUsArb = "";
    String PhoneNo = "";
    String PhoneNo1 = "";
    String PhoneNo2 = "";
    String LogoPicture = "";
    /**
     * Latitude and Longitude default to 0.0, while UserLatitude and UserLongitude default to null;
     * the class never compares or combines the two pairs.
     */
    Double Latitude = 0.0;
    Double Longitude = 0.0;
    String OtherCategory = "";
    String AddressEng = "";
    String AddressArb = "";
    String BusinessName = "";
    String Status = "";
    String WorkingHours = "";
    /**
     * Kept as text; nothing in this class computes it from the coordinate fields.
     */
    String Distance = "";
    String SearchTitle = "";
    /**
     * An int here, whereas ProfileModel stores UserTypeID and LanguageID as Strings, so copying
     * between the two needs conversion, for example Integer.parseInt("2") giving 2.
     */
    int UserTypeID;
    Double UserLatitude,UserLongitude;
    String RequestType = "";
    /**
     * Independent of ID and of the three user ID fields; nothing links them.
     */
    String ProviderId = "";
    String userid = "";
    String UserNameEng = "";
    String UserNameArb = "";
    String ProfilePicture = "";
    String LastMessage = "";

    public String getID() {
        return ID;
    }

    public void setID(String ID) {
        this.ID = ID;
    }

    /**
     * Returns the UserID field, not UserId or userid.
     */
    public String getUserID() {
        return UserID;
    }

    public void setUserID(String userID) {
        UserID = userID;
    }


    public String getCategoryId() {
        return CategoryId;
    }

    public void setCategoryId(String categoryId) {
        CategoryId = categoryId;
    }

    public String getSubCategoryId() {
        return SubCategoryId;
    }

    public void setSubCategoryId(String subCategoryId) {
        SubCategoryId = subCategoryId;
    }

    public String getCategoryNameEng() {
        return CategoryNameEng;
    }

    public void setCategoryNameEng(String categoryNameEng) {
        CategoryNameEng = categoryNameEng;
    }

    public String getCategoryNameArb() {
        return CategoryNameArb;
    }

    public void setCategoryNameArb(String categoryNameArb) {
        CategoryNameArb = categoryNameArb;
    }

    public String getSubCatNameEng() {
        return SubCatNameEng;
    }

    public void setSubCatNameEng(String subCatNameEng) {
        SubCatNameEng = subCatNameEng;
    }

    public String getSubCatNameArb() {
        return SubCatNameArb;
    }

    public void setSubCatNameArb(String subCatNameArb) {
        SubCatNameArb = subCatNameArb;
    }

    public String getProvideNameEng() {
        return ProvideNameEng;
    }

    public void setProvideNameEng(String provideNameEng) {
        ProvideNameEng = provideNameEng;
    }

    public String getProvideNameArb() {
        return ProvideNameArb;
    }

    public void setProvideNameArb(String provideNameArb) {
        ProvideNameArb = provideNameArb;
    }

    public String getEmailID() {
        return EmailID;
    }

    public void setEmailID(String emailID) {
        EmailID = emailID;
    }

    public String getAboutUsEng() {
        return AboutUsEng;
    }

    public void setAboutUsEng(String aboutUsEng) {
        AboutUsEng = aboutUsEng;
    }

    public String getAboutUsArb() {
        return AboutUsArb;
    }

    public void setAboutUsArb(String aboutUsArb) {
        AboutUsArb = aboutUsArb;
    }

    public String getPhoneNo() {
        return PhoneNo;
    }

    public void setPhoneNo(String phoneNo) {
        PhoneNo = phoneNo;
    }

    public String getPhoneNo1() {
        return PhoneNo1;
    }

    public void setPhoneNo1(String phoneNo1) {
        PhoneNo1 = phoneNo1;
    }

    public String getPhoneNo2() {
        return PhoneNo2;
    }

    public void setPhoneNo2(String phoneNo2) {
        PhoneNo2 = phoneNo2;
    }

    public String getLogoPicture() {
        return LogoPicture;
    }

    public void setLogoPicture(String logoPicture) {
        LogoPicture = logoPicture;
    }

    public Double getLatitude() {
        return Latitude;
    }

    public void setLatitude(Double latitude) {
        Latitude = latitude;
    }

    public Double getLongitude() {
        return Longitude;
    }

    public void setLongitude(Double longitude) {
        Longitude = longitude;
    }

    /**
     * Returns 0 when setLanguageID has not been called.
     */
    public int getLanguageID() {
        return LanguageID;
    }

    public void setLanguageID(int languageID) {
        LanguageID = languageID;
    }

    public String getOtherCategory() {
        return OtherCategory;
    }

    public void setOtherCategory(String otherCategory) {
        OtherCategory = otherCategory;
    }

    public String getAddressEng() {
        return AddressEng;
    }

    public void setAddressEng(String addressEng) {
        AddressEng = addressEng;
    }


    public String getAddressArb() {
        return AddressArb;
    }

    public void setAddressArb(String addressArb) {
        AddressArb = addressArb;
    }

    public String getBusinessName() {
        return BusinessName;
    }

    public void setBusinessName(String businessName) {
        BusinessName = businessName;
    }

    public String getStatus() {
        return Status;
    }

    public void setStatus(String status) {
        Status = status;
    }

    public String getWorkingHours() {
        return WorkingHours;
    }

    public void setWorkingHours(String workingHours) {
        WorkingHours = workingHours;
    }

    public String getDistance() {
        return Distance;
    }

    public void setDistance(String distance) {
        Distance = distance;
    }

    public String getSearchTitle() {
        return SearchTitle;
    }

    public void setSearchTitle(String searchTitle) {
        SearchTitle = searchTitle;
    }

    /**
     * Returns UserId, which is distinct from the UserID returned by getUserID.
     */
    public String getUserId() {
        return UserId;
    }

    public void setUserId(String userId) {
        UserId = userId;
    }

    public String getRequestType() {
        return RequestType;
    }

    public void setRequestType(String requestType) {
        RequestType = requestType;
    }

    /**
     * Returns null until setUserLatitude runs, so assigning the result to a primitive double
     * before then throws NullPointerException.
     */
    public Double getUserLatitude() {
        return UserLatitude;
    }

    public void setUserLatitude(Double userLatitude) {
        UserLatitude = userLatitude;
    }

    public Double getUserLongitude() {
        return UserLongitude;
    }

    public void setUserLongitude(Double userLongitude) {
        UserLongitude = userLongitude;
    }

    public int getUserTypeID() {
        return UserTypeID;
    }

    public void setUserTypeID(int userTypeID) {
        UserTypeID = userTypeID;
    }

    public String getProviderId() {
        return ProviderId;
    }

    public void setProviderId(String providerId) {
        ProviderId = providerId;
    }

    /**
     * Returns the lowercase userid field, the third user ID slot.
     */
    public String getUserid() {
        return userid;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public String getUserNameEng() {
        return UserNameEng;
    }

    public void setUserNameEng(String userNameEng) {
        UserNameEng = userNameEng;
    }

    public String getUserNameArb() {
        return UserNameArb;
    }

    public void setUserNameArb(String userNameArb) {
        UserNameArb = userNameArb;
    }

    public String getProfilePicture() {
        return ProfilePicture;
    }

    public void setProfilePicture(String profilePicture) {
        ProfilePicture = profilePicture;
    }

    /**
     * Stores any int as given; nothing enforces a lower bound of zero.
     */
    public int getUnreadMessage() {
        return UnreadMessage;
    }

    public void setUnreadMessage(int unreadMessage) {
        UnreadMessage = unreadMessage;
    }

    /**
     * Returns null, not "", when setJobID has not been called.
     */
    public String getJobID() {
        return JobID;
    }

    public void setJobID(String jobID) {
        JobID = jobID;
    }

    /**
     * Starts as "" and holds whatever text the setter last received.
     */
    public String getLastMessage() {
        return LastMessage;
    }

    public void setLastMessage(String lastMessage) {
        LastMessage = lastMessage;
    }
}
