/*
 * Holds one request row as text, with a getter and setter for each field except UserId, which can
 * be set but not read back. Nothing is parsed or checked: date, time, distance and status stay
 * exactly as stored, so any arithmetic, sorting or matching on them is left to the caller.
 */
package com.dalralia.model;

/**
 * One row of the consumer's request list. Strings start empty because the list trims and
 * compares them unchecked.
 */
public class MyRequestsModel {
    String JobID = "";
    String ProviderNameEng = "";
    String ProviderNameArb = "";
    String Title = "";
    String PhoneNumber1 = "";
    String PhoneNumber2 = "";
    String ProfilePicture = "";
    /**
     * Date and Time are separate, unvalidated strings. A setter given null stores null, replacing
     * the "" default.
     */
    String Date = "";
    String Time = "";
    /**
     * Distance is text, so sorting by it needs parsing first; an unset row gives "".
     */
    String Distance = "";
    /**
     * Only a setter exists, so code outside the package cannot read this value back.
     */
    String UserId = "";
    String ProviderId = "";
    /**
     * Status is compared as text, so a match needs the exact stored string; an unset row holds "".
     */
    String Status = "";

    public String getJobID() {
        return JobID;
    }

    public void setJobID(String jobID) {
        JobID = jobID;
    }

    public String getProviderNameEng() {
        return ProviderNameEng;
    }

    public void setProviderNameEng(String providerNameEng) {
        ProviderNameEng = providerNameEng;
    }

    public String getProviderNameArb() {
        return ProviderNameArb;
    }

    public void setProviderNameArb(String providerNameArb) {
        ProviderNameArb = providerNameArb;
    }

    public String getTitle() {
        return Title;
    }

    public void setTitle(String title) {
        Title = title;
    }

    public String getPhoneNumber1() {
        return PhoneNumber1;
    }

    public void setPhoneNumber1(String phoneNumber1) {
        PhoneNumber1 = phoneNumber1;
    }

    public String getPhoneNumber2() {
        return PhoneNumber2;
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

    public String getDistance() {
        return Distance;
    }

    public void setDistance(String distance) {
        Distance = distance;
    }

    public void setUserId(String userId) {
        UserId = userId;
    }

    public String getProviderId() {
        return ProviderId;
    }

    public void setProviderId(String providerId) {
        ProviderId = providerId;
    }

    public String getStatus() {
        return Status;
    }

    public void setStatus(String status) {
        Status = status;
    }
}
