/*
 * Carries one user's ID, English and Arabic names, picture reference and unread count in
 * package-private fields with plain accessors.
 */
package com.dalralia.model;

public class MessagesModel {
    /**
     * Strings start as "", so getters return "" until a setter stores null; code in the same
     * package can also write the fields directly.
     */
    String UserId = "";
    String UserNameEng = "";
    String UserNameArb = "";
    String ProfilePicture = "";
    /**
     * Defaults to 0 and accepts any int.
     */
    int UnreadMessage;

    public String getUserId() {
        return UserId;
    }

    public void setUserId(String userId) {
        UserId = userId;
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

    public int getUnreadMessage() {
        return UnreadMessage;
    }

    public void setUnreadMessage(int unreadMessage) {
        UnreadMessage = unreadMessage;
    }
}
