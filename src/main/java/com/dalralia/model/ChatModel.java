/*
 * Carries one chat message in both directions. A row that is read back exposes Messages, Image,
 * IsImage, CreatedOn and MessageSenderID through getters. A message being sent is built through
 * setters: Message for the text and ImageData for a picture. The sender and receiver fields have
 * setters only, so a reader of a row learns who sent it only through MessageSenderID.
 */
package com.dalralia.model;

/**
 * One chat message row, and the body of the SendMessage and MessageDelete requests.
 * Strings start empty.
 */
public class ChatModel {
    String MessageID = "";
    String SenderID = "";
    String SenderName = "";
    String SenderImage = "";
    String ReceiverID = "";
    String ReceiverName = "";
    String ReceiverImage = "";
    /**
     * Text of a received message. A sent message goes out as Message instead.
     */
    String Messages = "";
    String Message = "";
    String CreatedOn = "";
    String MessageSenderID = "";
    String Image = "";
    /**
     * Defaults to false when never set, so getIsImage reports a text message unless a true value
     * was stored.
     */
    boolean IsImage;
    int TotalMessage;
    /**
     * UserType and LanguageID are ints that default to 0. For LanguageID, Utility uses 1 for
     * English and 2 for Arabic, so 0 matches neither.
     */
    int UserType;
    int LanguageID;
    /**
     * Base64 picture of a sent image, or null (then left out of the JSON).
     */
    String ImageData = "";
    String UserId = "";

    public String getMessageID() {
        return MessageID;
    }

    public void setMessageID(String messageID) {
        MessageID = messageID;
    }

    public void setSenderID(String senderID) {
        SenderID = senderID;
    }

    public void setSenderName(String senderName) {
        SenderName = senderName;
    }

    public void setSenderImage(String senderImage) {
        SenderImage = senderImage;
    }

    public void setReceiverID(String receiverID) {
        ReceiverID = receiverID;
    }

    public void setReceiverName(String receiverName) {
        ReceiverName = receiverName;
    }

    public void setReceiverImage(String receiverImage) {
        ReceiverImage = receiverImage;
    }

    public String getMessages() {
        return Messages;
    }

    public void setMessages(String messages) {
        Messages = messages;
    }

    public void setMessage(String message) {
        Message = message;
    }

    /**
     * CreatedOn is kept as text and never parsed here. Utility.getDate writes the same dd MMM yyyy
     * hh:mm:ss pattern in English, so values from both sources can be read by one formatter.
     */
    public String getCreatedOn() {
        return CreatedOn;
    }

    public void setCreatedOn(String createdOn) {
        CreatedOn = createdOn;
    }

    public String getMessageSenderID() {
        return MessageSenderID;
    }

    public void setMessageSenderID(String messageSenderID) {
        MessageSenderID = messageSenderID;
    }

    public String getImage() {
        return Image;
    }

    public void setImage(String image) {
        Image = image;
    }

    public boolean getIsImage() {
        return IsImage;
    }

    public void setIsImage(boolean isImage) {
        IsImage = isImage;
    }

    public int getTotalMessage() {
        return TotalMessage;
    }

    public void setTotalMessage(int totalMessage) {
        TotalMessage = totalMessage;
    }

    public void setUserType(int userType) {
        UserType = userType;
    }

    public void setLanguageID(int languageID) {
        LanguageID = languageID;
    }

    /**
     * The default "" is not null, so a message that never calls this still carries an empty
     * ImageData; only an explicit null keeps the picture out.
     */
    public void setImageData(String imageData) {
        ImageData = imageData;
    }

    public void setUserId(String userId) {
        UserId = userId;
    }
}
