/*
 * Holds one profile in package-private fields with plain getters and setters, covering identity,
 * contact numbers, paired English and Arabic texts, category data, coordinates and a boolean
 * lat-long flag. Nothing is validated or derived: each getter returns the stored value and each
 * setter overwrites it. Keeping related fields consistent, such as a category ID and its names, is
 * up to the code that fills the object. Implementing Serializable lets the whole object travel as
 * a serialized value.
 */
package com.dalralia.model;

import java.io.Serializable;

/**
 * No field is transient, and every field type is String, Double or boolean, so Java serialization
 * writes all of them. The stream version ID is computed from the class shape, so adding or
 * renaming fields makes earlier serialized copies unreadable.
 */
public class ProfileModel implements Serializable{

    /**
     * Every String field starts as "", so a fresh object returns empty strings rather than null;
     * setters accept null, and the getters then return it.
     */
    String userId = "";
    String providerId = "";
    /**
     * English and Arabic variants are separate, unlinked fields; for example, setNameEng("A")
     * leaves NameArb at "".
     */
    String NameEng = "";
    String NameArb = "";
    String EmailID = "";
    String ProfilePic = "";
    /**
     * PhoneNumber, PhoneNo, PhoneNo1 and PhoneNo2 are four independent fields with separate
     * accessors; none is copied into another.
     */
    String PhoneNumber = "";
    String AboutMeEng = "";
    String AboutMeArb = "";
    /**
     * Stored as a String, whereas ServiceProviderModel uses an int, so comparisons here are
     * textual; for example, "1" does not equal "01".
     */
    String UserTypeID = "";
    /**
     * Raw text; nothing here parses or checks it.
     */
    String ValidUpTo = "";
    String CategoryId = "";
    String SubCategoryId = "";
    /**
     * Boxed Double defaulting to 0.0, so an unset profile reads as coordinates 0.0, 0.0. After
     * setLatitude(null) the getter returns null, and unboxing that value throws
     * NullPointerException.
     */
    Double Latitude = 0.0;
    Double Longitude = 0.0;
    String LanguageID = "";
    String ProvideNameEng = "";
    String ProvideNameArb = "";
    String BusinessNameArb = "";
    String BusinessNameEng = "";
    String PhoneNo = "";
    String LogoPicture = "";
    /**
     * Independent of userId and providerId; the class never derives one ID from another.
     */
    String UserProviderID = "";
    String CategoryNameEng = "";
    String CategoryNameArb = "";
    String SubCatNameEng = "";
    String SubCatNameArb = "";
    String PhoneNo1 = "";
    String PhoneNo2 = "";
    String OtherCategory = "";
    String AddressEng = "";
    String AddressArb = "";
    String WorkingHours = "";
    /**
     * Primitive boolean, false until setIsLatLongPermanent(true) runs.
     */
    boolean IsLatLongPermanent;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getProviderId() {
        return providerId;
    }

    public void setProviderId(String providerId) {
        this.providerId = providerId;
    }

    public String getNameEng() {
        return NameEng;
    }

    public void setNameEng(String nameEng) {
        NameEng = nameEng;
    }

    public String getNameArb() {
        return NameArb;
    }

    public void setNameArb(String nameArb) {
        NameArb = nameArb;
    }

    public String getEmailID() {
        return EmailID;
    }

    public void setEmailID(String emailID) {
        EmailID = emailID;
    }

    public String getProfilePic() {
        return ProfilePic;
    }

    public void setProfilePic(String profilePic) {
        ProfilePic = profilePic;
    }

    public String getPhoneNumber() {
        return PhoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        PhoneNumber = phoneNumber;
    }

    public String getAboutMeEng() {
        return AboutMeEng;
    }

    public void setAboutMeEng(String aboutMeEng) {
        AboutMeEng = aboutMeEng;
    }

    public String getAboutMeArb() {
        return AboutMeArb;
    }

    public void setAboutMeArb(String aboutMeArb) {
        AboutMeArb = aboutMeArb;
    }

    public String getUserTypeID() {
        return UserTypeID;
    }

    public void setUserTypeID(String userTypeID) {
        UserTypeID = userTypeID;
    }

    public String getValidUpTo() {
        return ValidUpTo;
    }

    public void setValidUpTo(String validUpTo) {
        ValidUpTo = validUpTo;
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

    public String getLanguageID() {
        return LanguageID;
    }

    public void setLanguageID(String languageID) {
        LanguageID = languageID;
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

    public String getPhoneNo() {
        return PhoneNo;
    }

    public void setPhoneNo(String phoneNo) {
        PhoneNo = phoneNo;
    }

    public String getLogoPicture() {
        return LogoPicture;
    }

    public void setLogoPicture(String logoPicture) {
        LogoPicture = logoPicture;
    }

    public String getUserProviderID() {
        return UserProviderID;
    }

    public void setUserProviderID(String userProviderID) {
        UserProviderID = userProviderID;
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

    public String getWorkingHours() {
        return WorkingHours;
    }

    public void setWorkingHours(String workingHours) {
        WorkingHours = workingHours;
    }

    public String getBusinessNameArb() {
        return BusinessNameArb;
    }

    public void setBusinessNameArb(String businessNameArb) {
        BusinessNameArb = businessNameArb;
    }

    public String getBusinessNameEng() {
        return BusinessNameEng;
    }

    public void setBusinessNameEng(String businessNameEng) {
        BusinessNameEng = businessNameEng;
    }

    /**
     * The getter is named isLatLongPermanent and the setter setIsLatLongPermanent; both touch the
     * same IsLatLongPermanent field.
     */
    public boolean isLatLongPermanent() {
        return IsLatLongPermanent;
    }

    public void setIsLatLongPermanent(boolean latLongPermanent) {
        IsLatLongPermanent = latLongPermanent;
    }
}
