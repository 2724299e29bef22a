/*
 * Gathers in one flat class every field that any caller sends or reads, so each caller fills only
 * the fields its own request uses. Getters exist only for the identity, language, credential and
 * count fields that are read back; all the others can be set but are never read through this
 * class. Utility.GetUserModelData rebuilds one shared instance from the stored JSON and keeps it
 * until the stored text changes. Setting a field on that instance therefore changes what later
 * callers in the session see, without touching preferences.
 */
package com.dalralia.model;

/**
 * Request body for most services, the logged-in user kept in preferences (as Gson JSON under
 * "user model") and the row of the jobs/messages count reply. Gson uses the field names as JSON
 * keys, so each field is named exactly as its setter. Strings start empty rather than null.
 */
public class Model {
    /**
     * UserId and UserID are two separate fields (two JSON keys). Only UserId has a getter,
     * so the stored user model is read through UserId.
     */
    String UserId = "";
    /**
     * No getter reads UserID, so a value set here is only ever written out and is never read back
     * through this class.
     */
    String UserID = "";
    /**
     * Gson builds the object through the implicit no-argument constructor and overwrites only the
     * keys it finds. A key missing from the stored JSON therefore leaves Strings at "" and numbers
     * at 0.
     */
    int UserTypeID;
    /**
     * Sent by the message services instead of UserTypeID; nothing links the two.
     */
    int UserType;
    /**
     * Utility uses 1 for English and 2 for Arabic; a model that never had this set reports 0,
     * which matches neither.
     */
    int LanguageID;
    String EmailID = "";
    String Password = "";
    /**
     * OldPassword and NewPassword are separate from Password, so one object can carry both values
     * without changing Password.
     */
    String OldPassword = "";
    String NewPassword = "";
    /**
     * Name and UserName are separate: the login stores Name, Feedback sends UserName.
     */
    String Name = "";
    String UserName = "";
    String Message = "";
    String DeviceToken = "";
    String DeviceType = "";
    /**
     * Latitude and Longitude default to 0.0, itself a valid coordinate, so an unset position looks
     * the same as a real one at that point. IsLatLongPermanent defaults to false.
     */
    double Latitude;
    double Longitude;
    boolean IsLatLongPermanent;
    String ProfilePic = "";
    String ServiceID = "";
    String ValidUpto = "";
    String UserToken = "";
    /**
     * A missing key leaves TotalJobs or TotalMessages at 0, which looks the same as a real count
     * of zero.
     */
    int TotalJobs;
    int TotalMessages;
    /**
     * SenderID, ReceiverID and LastMessageDate have setters only, so nothing in this class reads
     * them back.
     */
    String SenderID = "";
    String ReceiverID = "";
    String LastMessageDate = "";
    /**
     * Bilingual text comes in Eng/Arb pairs with separate setters, so updating one language leaves
     * the other at whatever it held before.
     */
    String NameEng = "";
    String NameArb = "";
    String Phone = "";
    /**
     * Phone, PhoneNo1 and PhoneNo2 are independent fields; setting one leaves the others
     * unchanged.
     */
    String PhoneNo1 = "";
    String PhoneNo2 = "";
    String CategoryName = "";
    String CategoryId = "";
    String SubCategoryName = "";
    String SubCategoryId = "";
    String BusinessNameEng = "";
    String BusinessNameArb = "";
    String AddressEng = "";
    String AddressArb = "";
    String AboutMeEng = "";
    String AboutMeArb = "";
    String WorkingHours = "";
    /**
     * Base64 picture, or null (then left out of the JSON) when no new picture was chosen.
     */
    String ImageData = "";

    /**
     * Returns "" rather than null when the stored JSON had no UserId, so a caller must test for
     * empty, not only for null.
     */
    public String getUserId() {
        return UserId;
    }

    public void setUserId(String userId) {
        UserId = userId;
    }

    public void setUserID(String userID) {
        UserID = userID;
    }

    public int getUserTypeID() {
        return UserTypeID;
    }

    public void setUserTypeID(int userTypeID) {
        UserTypeID = userTypeID;
    }

    public void setUserType(int userType) {
        UserType = userType;
    }

    public int getLanguageID() {
        return LanguageID;
    }

    public void setLanguageID(int languageID) {
        LanguageID = languageID;
    }

    public String getEmailID() {
        return EmailID;
    }

    public void setEmailID(String emailID) {
        EmailID = emailID;
    }

    public String getPassword() {
        return Password;
    }

    public void setPassword(String password) {
        Password = password;
    }

    public void setOldPassword(String oldPassword) {
        OldPassword = oldPassword;
    }

    public void setNewPassword(String newPassword) {
        NewPassword = newPassword;
    }

    public String getName() {
        return Name;
    }

    public void setName(String name) {
        Name = name;
    }

    public void setUserName(String userName) {
        UserName = userName;
    }

    public void setMessage(String message) {
        Message = message;
    }

    public void setDeviceToken(String deviceToken) {
        DeviceToken = deviceToken;
    }

    public void setDeviceType(String deviceType) {
        DeviceType = deviceType;
    }

    public void setLatitude(double latitude) {
        Latitude = latitude;
    }

    public void setLongitude(double longitude) {
        Longitude = longitude;
    }

    public void setIsLatLongPermanent(boolean isLatLongPermanent) {
        IsLatLongPermanent = isLatLongPermanent;
    }

    public void setProfilePic(String profilePic) {
        ProfilePic = profilePic;
    }

    public void setServiceID(String serviceID) {
        ServiceID = serviceID;
    }

    public void setValidUpto(String validUpto) {
        ValidUpto = validUpto;
    }

    public void setUserToken(String userToken) {
        UserToken = userToken;
    }

    public int getTotalJobs() {
        return TotalJobs;
    }

    public void setTotalJobs(int totalJobs) {
        TotalJobs = totalJobs;
    }

    public int getTotalMessages() {
        return TotalMessages;
    }

    public void setTotalMessages(int totalMessages) {
        TotalMessages = totalMessages;
    }

    public void setSenderID(String senderID) {
        SenderID = senderID;
    }

    public void setReceiverID(String receiverID) {
        ReceiverID = receiverID;
    }

    public void setLastMessageDate(String lastMessageDate) {
        LastMessageDate = lastMessageDate;
    }

    public void setNameEng(String nameEng) {
        NameEng = nameEng;
    }

    public void setNameArb(String nameArb) {
        NameArb = nameArb;
    }

    public void setPhone(String phone) {
        Phone = phone;
    }

    public void setPhoneNo1(String phoneNo1) {
        PhoneNo1 = phoneNo1;
    }

    public void setPhoneNo2(String phoneNo2) {
        PhoneNo2 = phoneNo2;
    }

    public void setCategoryName(String categoryName) {
        CategoryName = categoryName;
    }

    public void setCategoryId(String categoryId) {
        CategoryId = categoryId;
    }

    public void setSubCategoryName(String subCategoryName) {
        SubCategoryName = subCategoryName;
    }

    public void setSubCategoryId(String subCategoryId) {
        SubCategoryId = subCategoryId;
    }

    public void setBusinessNameEng(String businessNameEng) {
        BusinessNameEng = businessNameEng;
    }

    public void setBusinessNameArb(String businessNameArb) {
        BusinessNameArb = businessNameArb;
    }

    public void setAddressEng(String addressEng) {
        AddressEng = addressEng;
    }

    public void setAddressArb(String addressArb) {
        AddressArb = addressArb;
    }

    public void setAboutMeEng(String aboutMeEng) {
        AboutMeEng = aboutMeEng;
    }

    public void setAboutMeArb(String aboutMeArb) {
        AboutMeArb = aboutMeArb;
    }

    public void setWorkingHours(String workingHours) {
        WorkingHours = workingHours;
    }

    public void setImageData(String imageData) {
        ImageData = imageData;
    }
}
