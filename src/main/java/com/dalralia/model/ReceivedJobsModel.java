/*
 * Serves two roles. As a received-job row, it is read through getters for the job, the consumer's
 * id and name, contact details, address, request type, message, date, time and status. As a
 * request body, it also carries extra fields that have setters only. The request-side ids are
 * fields separate from the row-side ones, so copying a row into a request means calling the
 * request setters explicitly: the row's JobID does not fill JobId, and UserID does not fill
 * UserId.
 */
package com.dalralia.model;

/**
 * One received-job row, and the body of the accept/reject and complete/cancel requests.
 * Strings start empty because the lists trim and compare them unchecked.
 */
public class ReceivedJobsModel {
    String JobID = "";
    /**
     * Separate from JobID: accept/reject sends JobId, complete/cancel sends JobID.
     */
    String JobId = "";
    String UserID = "";
    /**
     * Separate from UserID (the consumer id of a received row); requests send UserId.
     */
    String UserId = "";
    String UserName = "";
    /**
     * PhoneNumber has a getter, while PhoneNumber1 and PhoneNumber2 are set-only. All three are
     * independent, so setting one leaves the others as they were.
     */
    String PhoneNumber = "";
    String PhoneNumber1 = "";
    String PhoneNumber2 = "";
    String ProfilePicture = "";
    String Address = "";
    /**
     * RequestType is text as stored; no mapping to named types is done here.
     */
    String RequestType = "";
    /**
     * The message is kept in two languages and this class never picks one.
     * Utility.getLanguageTypeText, for example, returns the Arabic text when the stored language
     * id is 2 and the English text otherwise.
     */
    String MessageEng = "";
    String MessageArb = "";
    String Date = "";
    String Time = "";
    /**
     * Status is text as stored and is not mapped to any state here; an unset row holds "".
     */
    String Status = "";
    /**
     * Defaults to 0 until set. Utility uses 1 for English and 2 for Arabic.
     */
    int LanguageID;
    /**
     * The provider position defaults to 0.0, 0.0 when never set. That is a valid coordinate, so an
     * unset position cannot be told apart from a real one at that point.
     */
    double ProviderLatitude;
    double ProviderLongitude;

    public String getJobID() {
        return JobID;
    }

    public void setJobID(String jobID) {
        JobID = jobID;
    }

    public void setJobId(String jobId) {
        JobId = jobId;
    }

    public String getUserID() {
        return UserID;
    }

    public void setUserID(String userID) {
        UserID = userID;
    }

    public void setUserId(String userId) {
        UserId = userId;
    }

    public String getUserName() {
        return UserName;
    }

    public void setUserName(String userName) {
        UserName = userName;
    }

    public String getPhoneNumber() {
        return PhoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        PhoneNumber = phoneNumber;
    }

    public void setPhoneNumber1(String phoneNumber1) {
        PhoneNumber1 = phoneNumber1;
    }

    public void setPhoneNumber2(String phoneNumber2) {
        PhoneNumber2 = phoneNumber2;
    }

    public String getProfilePicture() {
        return ProfilePicture;
    }

    public void setProfilePicture(String profilePicture) {
        ProfilePicture = profilePicture;
    }

    public String getAddress() {
        return Address;
    }

    public void setAddress(String address) {
        Address = address;
    }

    public String getRequestType() {
        return RequestType;
    }

    public void setRequestType(String requestType) {
        RequestType = requestType;
    }

    public String getMessageEng() {
        return MessageEng;
    }

    public void setMessageEng(String messageEng) {
        MessageEng = messageEng;
    }

    public String getMessageArb() {
        return MessageArb;
    }

    public void setMessageArb(String messageArb) {
        MessageArb = messageArb;
    }

    public String getDate() {
        return Date;
    }

    public void setDate(String date) {
        Date = date;
    }

    public String getTime() {
        return Time;
    }

    public void setTime(String time) {
        Time = time;
    }

    public String getStatus() {
        return Status;
    }

    public void setStatus(String status) {
        Status = status;
    }

    public void setLanguageID(int languageID) {
        LanguageID = languageID;
    }

    public void setProviderLatitude(double providerLatitude) {
        ProviderLatitude = providerLatitude;
    }

    public void setProviderLongitude(double providerLongitude) {
        ProviderLongitude = providerLongitude;
    }
}
