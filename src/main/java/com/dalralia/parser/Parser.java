/*
 * Turns one JSON reply from the server into the app's model lists or a success flag, with one
 * public method per kind of reply. Each method first copies ResponseMessage into the static
 * KEY_StatusMsg, then reads the status under the KEY_RESPONSECODE key: "0" means read
 * ResponsePacket, "6" hands control to the OnReceiveCode6 callback, and any other code is a
 * failure, often after a dialog showing KEY_StatusMsg. List methods return null on failure or on
 * any exception, and boolean methods return false. The login and plan-purchase parsers also store
 * values through the app's SharedPreferences wrapper, and the location parser writes coordinates
 * into the Utility singleton.
 */
package com.dalralia.parser;

import android.content.Context;

import com.dalralia.R;
import com.dalralia.constants.SharedPreferences;
import com.dalralia.interfaces.OnReceiveCode6;
import com.dalralia.model.AllPlans_Model;
import com.dalralia.model.CategoriesModel;
import com.dalralia.model.ChatModel;
import com.dalralia.model.Model;
import com.dalralia.model.MyRequestsModel;
import com.dalralia.model.ProfileModel;
import com.dalralia.model.ReceivedJobsModel;
import com.dalralia.model.ServiceProviderModel;
import com.dalralia.utils.Utility;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import static com.dalralia.constants.Constants.KEY_RESPONSECODE;
import static com.dalralia.constants.Constants.KEY_StatusMsg;

/**
 * Holds one reply and the context and callback needed to react to it; the only state shared beyond
 * an instance is KEY_StatusMsg, a static that every parse method overwrites, so the last parsed
 * reply decides the message later code and dialogs see.
 */
public class Parser {

    /**
     * Log tag used only by the debug lines in parseLoginResponse.
     */
    private String TAG = "Parser";
    /**
     * The whole reply being parsed; no method changes it, so one instance can be parsed more than
     * once, but a null here makes the first has() call throw inside each try, giving the null or
     * false result.
     */
    private JSONObject jobj;
    /**
     * Used for the error dialog's title string and for building SharedPreferences; a null context
     * only fails on those paths, where the exception inside try turns into a null list or false.
     */
    private Context mContext;
    /**
     * Called on response code "6"; because every call to it sits inside a try, a null callback
     * makes that branch throw and end in the catch, so the method returns null or false instead of
     * the empty list or false.
     */
    private OnReceiveCode6 mReceiveCode6;

    /**
     * No checks are made here; each argument is only used later by the parse methods, and calling
     * two parse methods on the same instance repeats their side effects such as dialogs, callbacks
     * and the KEY_StatusMsg write.
     */
    public Parser(JSONObject jsonObj, Context context, OnReceiveCode6 receiveCode6) {
        mContext = context;
        jobj = jsonObj;
        mReceiveCode6 = receiveCode6;
    }

    /**
     * Builds one AllPlans_Model per ResponsePacket entry. Code "0" without a packet, code "6", and
     * a reply with no response code at all each return an empty list, while any other code or any
     * parse exception returns null; unlike most methods here it shows no dialog on a failure code.
     */
    public ArrayList<AllPlans_Model> parse_AllPlansResponse() {

        ArrayList<AllPlans_Model> mModelArrayList = new ArrayList<AllPlans_Model>();
        try {
            if (jobj.has("ResponseMessage")) {
                // Writes the static message before the code is checked, so it is updated even for
                // successful replies; a reply without ResponseMessage leaves the previous reply's
                // text in place.
                KEY_StatusMsg = jobj.getString("ResponseMessage");
            }
            // With no response code the method skips every branch and returns the still-empty
            // list, which callers cannot tell apart from a successful reply with no plans.
            if (jobj.has(KEY_RESPONSECODE)) {
                String str_Error = jobj.getString(KEY_RESPONSECODE);
                // Android's org.json getString turns a numeric value into text, so a code sent as
                // the number 0 also matches "0" here.
                if (str_Error.equalsIgnoreCase("0")) {
                    if (jobj.has("ResponsePacket")) {
                        // getJSONArray throws if ResponsePacket is present but not an array, and
                        // getJSONObject below throws for a non-object entry; both end in the
                        // catch, returning null.
                        JSONArray jarr = jobj.getJSONArray("ResponsePacket");

                        for (int i = 0; i < jarr.length(); i++) {
                            JSONObject jobjResult = jarr.getJSONObject(i);
                            AllPlans_Model mModel = new AllPlans_Model();

                            // A missing key leaves the model's default value; a key whose value is
                            // JSON null still passes has(), and getString then passes the text
                            // "null" to the setter.
                            if (jobjResult.has("PlanNameArb")) {
                                mModel.setPlanNameArb(jobjResult.getString("PlanNameArb"));
                            }
                            if (jobjResult.has("PlanID")) {
                                // getInt accepts a number or a numeric string, so "12" becomes 12,
                                // but a value such as "abc" throws and the whole list becomes
                                // null, not just this entry.
                                mModel.setPlanID(jobjResult.getInt("PlanID"));
                            }
                            if (jobjResult.has("Validity")) {
                                mModel.setValidity(jobjResult.getString("Validity"));
                            }
                            if (jobjResult.has("PlanPrice")) {
                                mModel.setPlanPrice(jobjResult.getString("PlanPrice"));
                            }
                            if (jobjResult.has("PlanNameEng")) {
                                mModel.setPlanNameEng(jobjResult.getString("PlanNameEng"));
                            }
                            if (jobjResult.has("AndroidKey")) {
                                mModel.setAndroidKey(jobjResult.getString("AndroidKey"));
                            }
                            mModelArrayList.add(mModel);
                        }
                    }
                } else if (str_Error.equalsIgnoreCase("6")) {
                    // After the callback the method still returns the list, which is empty at this
                    // point, so callers receive an empty list, not null, for code "6".
                    mReceiveCode6.OnReceiveCode6();
                } else {
                    // For a code such as "3" the caller gets null and must show KEY_StatusMsg
                    // itself if it wants to, since this method shows nothing.
                    mModelArrayList = null;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Entries already built before the exception are discarded with the list, so a failure
            // in the third entry loses the first two as well.
            mModelArrayList = null;
        }
        return mModelArrayList;
    }

    /**
     * Copies Latitude and Longitude from the reply into Utility's othersCurrentLat and
     * othersCurrentLng. It returns true only for code "0" with a ResponsePacket present, and false
     * for every other outcome, including code "6" and a missing response code.
     */
    public boolean parseLocationResponse() {
        boolean isSuccess = false;
        try {
            if (jobj.has("ResponseMessage")) {
                KEY_StatusMsg = jobj.getString("ResponseMessage");
            }
            if (jobj.has(KEY_RESPONSECODE)) {
                String str_Error = jobj.getString(KEY_RESPONSECODE);
                if (str_Error.equalsIgnoreCase("0")) {
                    if (jobj.has("ResponsePacket")) {
                        JSONArray jarr = jobj.getJSONArray("ResponsePacket");
                        for (int i = 0; i < jarr.length(); i++) {
                            JSONObject jobjResult = jarr.getJSONObject(i);
                            if (jobjResult.has("Latitude")) {
                                // Every entry overwrites the same two singleton fields, so with
                                // two entries the second entry's coordinates are the ones left; an
                                // entry lacking one key leaves that field at the value from an
                                // earlier entry or earlier call.
                                Utility.getInstance().othersCurrentLat = jobjResult.getDouble("Latitude");
                            }
                            if (jobjResult.has("Longitude")) {
                                Utility.getInstance().othersCurrentLng = jobjResult.getDouble("Longitude");
                            }
                        }
                        // Set after the loop, so an empty ResponsePacket array still counts as
                        // success while leaving both coordinates untouched.
                        isSuccess = true;
                    }
                } else if (str_Error.equalsIgnoreCase("6")) {
                    mReceiveCode6.OnReceiveCode6();
                } else {
                    // Shows the app name as title and KEY_StatusMsg as text; if the reply had no
                    // ResponseMessage, the text is whatever an earlier reply stored.
                    Utility.getInstance().showDialog(mContext, mContext.getResources().getString(R.string.app_name), KEY_StatusMsg).show();
                }
            }
        } catch (Exception e) {
            // The fields are written one at a time, so if Latitude parses and Longitude holds
            // "abc", the latitude is already updated when false is returned.
            e.printStackTrace();
        }
        return isSuccess;
    }

    /**
     * Reads counters into one Model per ResponsePacket entry; on a failure code it shows the
     * status dialog and returns null, while code "6" or a missing code returns the empty list.
     */
    public ArrayList<Model> parseCountResponse() {
        ArrayList<Model> countArrayList = new ArrayList<Model>();
        try {
            if (jobj.has("ResponseMessage")) {
                KEY_StatusMsg = jobj.getString("ResponseMessage");
            }
            if (jobj.has(KEY_RESPONSECODE)) {
                String str_Error = jobj.getString(KEY_RESPONSECODE);
                if (str_Error.equalsIgnoreCase("0")) {
                    if (jobj.has("ResponsePacket")) {
                        JSONArray jarr = jobj.getJSONArray("ResponsePacket");
                        for (int i = 0; i < jarr.length(); i++) {
                            JSONObject jobjResult = jarr.getJSONObject(i);

                            Model model = new Model();

                            if (jobjResult.has("TotalJobs")) {
                                // TotalJobs and TotalMessages go through getInt, so non-numeric
                                // text in either fails the whole reply into null.
                                model.setTotalJobs(jobjResult.getInt("TotalJobs"));
                            }
                            if (jobjResult.has("TotalMessages")) {
                                model.setTotalMessages(jobjResult.getInt("TotalMessages"));
                            }
                            countArrayList.add(model);
                        }
                    }
                } else if (str_Error.equalsIgnoreCase("6")) {
                    mReceiveCode6.OnReceiveCode6();
                } else {
                    // The dialog is shown before the list is cleared, and the caller then sees
                    // null for this reply.
                    Utility.getInstance().showDialog(mContext, mContext.getResources().getString(R.string.app_name), KEY_StatusMsg).show();
                    countArrayList = null;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            countArrayList = null;
        }
        return countArrayList;
    }

    /**
     * Builds one ChatModel per message entry; failure codes return null without a dialog, code "6"
     * and a missing code return the empty list, and any exception returns null.
     */
    public ArrayList<ChatModel> parse_ChatListResponse() {

        ArrayList<ChatModel> mChatModelArrayList = new ArrayList<ChatModel>();
        try {
            if (jobj.has("ResponseMessage")) {
                KEY_StatusMsg = jobj.getString("ResponseMessage");
            }
            if (jobj.has(KEY_RESPONSECODE)) {
                String str_Error = jobj.getString(KEY_RESPONSECODE);
                if (str_Error.equalsIgnoreCase("0")) {
                    if (jobj.has("ResponsePacket")) {
                        JSONArray jarr = jobj.getJSONArray("ResponsePacket");
                        for (int i = 0; i < jarr.length(); i++) {
                            JSONObject jobjResult = jarr.getJSONObject(i);
                            ChatModel mModel = new ChatModel();

                            if (jobjResult.has("MessageID")) {
                                mModel.setMessageID(jobjResult.getString("MessageID"));
                            }
                            if (jobjResult.has("SenderID")) {
                                mModel.setSenderID(jobjResult.getString("SenderID"));
                            }
                            if (jobjResult.has("SenderName")) {
                                mModel.setSenderName(jobjResult.getString("SenderName"));
                            }
                            if (jobjResult.has("SenderImage")) {
                                mModel.setSenderImage(jobjResult.getString("SenderImage"));
                            }
                            if (jobjResult.has("ReceiverID")) {
                                mModel.setReceiverID(jobjResult.getString("ReceiverID"));
                            }
                            if (jobjResult.has("ReceiverName")) {
                                mModel.setReceiverName(jobjResult.getString("ReceiverName"));
                            }
                            if (jobjResult.has("ReceiverImage")) {
                                mModel.setReceiverImage(jobjResult.getString("ReceiverImage"));
                            }
                            if (jobjResult.has("Messages")) {
                                mModel.setMessages(jobjResult.getString("Messages"));
                            }
                            // fall back to CreatedOn when NewCreatedOn is missing or null
                            if (jobjResult.optString("NewCreatedOn", "null").equalsIgnoreCase("null")) {
                                if (jobjResult.has("CreatedOn")) {
                                    mModel.setCreatedOn(jobjResult.getString("CreatedOn"));
                                }
                            } else {
                                // This branch is reached only when optString found a real value,
                                // so the has() check always passes here.
                                if (jobjResult.has("NewCreatedOn")) {
                                    mModel.setCreatedOn(jobjResult.getString("NewCreatedOn"));
                                }
                            }

                            if (jobjResult.has("MessageSenderID")) {
                                mModel.setMessageSenderID(jobjResult.getString("MessageSenderID"));
                            }
                            if (jobjResult.has("Image")) {
                                mModel.setImage(jobjResult.getString("Image"));
                            }
                            if (jobjResult.has("IsImage")) {
                                // Android's getBoolean accepts a JSON boolean or the strings
                                // "true" and "false" in any case; anything else, such as 1, throws
                                // and makes the whole list null.
                                mModel.setIsImage(jobjResult.getBoolean("IsImage"));
                            }
                            if (jobjResult.has("TotalMessage")) {
                                // TotalMessage is parsed with getInt, so "5" and 5 both give 5,
                                // but a non-numeric value fails the whole reply.
                                mModel.setTotalMessage(jobjResult.getInt("TotalMessage"));
                            }

                            mChatModelArrayList.add(mModel);
                        }
                    }
                } else if (str_Error.equalsIgnoreCase("6")) {
                    mReceiveCode6.OnReceiveCode6();
                } else {
                    // As in the plans parser, failure codes give null without a dialog, leaving
                    // any message display to the caller.
                    mChatModelArrayList = null;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            mChatModelArrayList = null;
        }
        return mChatModelArrayList;
    }

    /**
     * Reads a list of chat partners into ServiceProviderModel objects, one per entry, with unread
     * count and last message; a failure code shows the status dialog and returns null.
     */
    public ArrayList<ServiceProviderModel> parse_MessageListResponse() {
        ArrayList<ServiceProviderModel> messagesModelsArrayList = new ArrayList<ServiceProviderModel>();
        try {
            if (jobj.has("ResponseMessage")) {
                KEY_StatusMsg = jobj.getString("ResponseMessage");
            }
            if (jobj.has(KEY_RESPONSECODE)) {
                String str_Error = jobj.getString(KEY_RESPONSECODE);
                if (str_Error.equalsIgnoreCase("0")) {
                    if (jobj.has("ResponsePacket")) {
                        JSONArray jarr = jobj.getJSONArray("ResponsePacket");
                        for (int i = 0; i < jarr.length(); i++) {
                            JSONObject jobjResult = jarr.getJSONObject(i);
                            ServiceProviderModel mModel = new ServiceProviderModel();

                            if (jobjResult.has("UserId")) {
                                mModel.setUserId(jobjResult.getString("UserId"));
                            }
                            if (jobjResult.has("UserNameEng")) {
                                mModel.setUserNameEng(jobjResult.getString("UserNameEng"));
                            }
                            if (jobjResult.has("UserNameArb")) {
                                mModel.setUserNameArb(jobjResult.getString("UserNameArb"));
                            }
                            if (jobjResult.has("ProfilePicture")) {
                                mModel.setProfilePicture(jobjResult.getString("ProfilePicture"));
                            }
                            if (jobjResult.has("UnreadMessage")) {
                                // UnreadMessage is the only numeric field here; a non-numeric
                                // value throws and turns the result into null.
                                mModel.setUnreadMessage(jobjResult.getInt("UnreadMessage"));
                            }
                            if (jobjResult.has("LastMessage")) {
                                mModel.setLastMessage(jobjResult.getString("LastMessage"));
                            }
                            messagesModelsArrayList.add(mModel);
                        }
                    }
                } else if (str_Error.equalsIgnoreCase("6")) {
                    mReceiveCode6.OnReceiveCode6();
                } else {
                    Utility.getInstance().showDialog(mContext, mContext.getResources().getString(R.string.app_name), KEY_StatusMsg).show();
                    messagesModelsArrayList = null;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            messagesModelsArrayList = null;
        }
        return messagesModelsArrayList;
    }

    /**
     * Builds one ReceivedJobsModel per job entry; on a failure code the status dialog is shown and
     * null is returned, code "6" or a missing code gives the empty list.
     */
    public ArrayList<ReceivedJobsModel> parse_ReceivedJobsResponse() {
        ArrayList<ReceivedJobsModel> mReceivedJobsModelArrayList = new ArrayList<ReceivedJobsModel>();
        try {
            if (jobj.has("ResponseMessage")) {
                KEY_StatusMsg = jobj.getString("ResponseMessage");
            }
            if (jobj.has(KEY_RESPONSECODE)) {
                String str_Error = jobj.getString(KEY_RESPONSECODE);
                if (str_Error.equalsIgnoreCase("0")) {
                    if (jobj.has("ResponsePacket")) {
                        JSONArray jarr = jobj.getJSONArray("ResponsePacket");
                        for (int i = 0; i < jarr.length(); i++) {
                            JSONObject jobjResult = jarr.getJSONObject(i);
                            ReceivedJobsModel mReceivedJobsModel = new ReceivedJobsModel();
                            if (jobjResult.has("JobID")) {
                                // JobID and UserID are kept as strings even when sent as numbers,
                                // since getString converts them.
                                mReceivedJobsModel.setJobID(jobjResult.getString("JobID"));
                            }
                            if (jobjResult.has("UserID")) {
                                mReceivedJobsModel.setUserID(jobjResult.getString("UserID"));
                            }
                            if (jobjResult.has("UserName")) {
                                mReceivedJobsModel.setUserName(jobjResult.getString("UserName"));
                            }
                            if (jobjResult.has("PhoneNumber")) {
                                mReceivedJobsModel.setPhoneNumber(jobjResult.getString("PhoneNumber"));
                            }
                            if (jobjResult.has("PhoneNumber1")) {
                                mReceivedJobsModel.setPhoneNumber1(jobjResult.getString("PhoneNumber1"));
                            }
                            if (jobjResult.has("PhoneNumber2")) {
                                mReceivedJobsModel.setPhoneNumber2(jobjResult.getString("PhoneNumber2"));
                            }
                            if (jobjResult.has("ProfilePicture")) {
                                mReceivedJobsModel.setProfilePicture(jobjResult.getString("ProfilePicture"));
                            }
                            if (jobjResult.has("Address")) {
                                mReceivedJobsModel.setAddress(jobjResult.getString("Address"));
                            }
                            if (jobjResult.has("RequestType")) {
                                mReceivedJobsModel.setRequestType(jobjResult.getString("RequestType"));
                            }
                            if (jobjResult.has("MessageEng")) {
                                mReceivedJobsModel.setMessageEng(jobjResult.getString("MessageEng"));
                            }
                            if (jobjResult.has("MessageArb")) {
                                mReceivedJobsModel.setMessageArb(jobjResult.getString("MessageArb"));
                            }
                            // AboutMeArb stands in only for a row that has no MessageArb.
                            if (jobjResult.has("AboutMeArb") && !jobjResult.has("MessageArb")) {
                                mReceivedJobsModel.setMessageArb(jobjResult.getString("AboutMeArb"));
                            }
                            if (jobjResult.has("Date")) {
                                mReceivedJobsModel.setDate(jobjResult.getString("Date"));
                            }
                            if (jobjResult.has("Time")) {
                                mReceivedJobsModel.setTime(jobjResult.getString("Time"));
                            }
                            if (jobjResult.has("Status")) {
                                // Status is stored as text as sent; no value is checked or mapped
                                // here.
                                mReceivedJobsModel.setStatus(jobjResult.getString("Status"));
                            }

                            mReceivedJobsModelArrayList.add(mReceivedJobsModel);
                        }
                    }
                } else if (str_Error.equalsIgnoreCase("6")) {
                    mReceiveCode6.OnReceiveCode6();
                } else {
                    // Shows the dialog with the possibly stale KEY_StatusMsg, then discards the
                    // list.
                    Utility.getInstance().showDialog(mContext, mContext.getResources().getString(R.string.app_name), KEY_StatusMsg).show();
                    mReceivedJobsModelArrayList = null;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            mReceivedJobsModelArrayList = null;
        }
        return mReceivedJobsModelArrayList;
    }

    /**
     * Maps each profile entry into a ProfileModel, reading both user and provider names, contact
     * numbers, category data and location; the result is a list even though the fields suggest one
     * profile, so callers pick the entry they need. Failure codes show the dialog and return null.
     */
    public ArrayList<ProfileModel> parseSP_ProfileResponse() {
        ArrayList<ProfileModel> mProfileArraylist = new ArrayList<ProfileModel>();
        try {
            if (jobj.has("ResponseMessage")) {
                KEY_StatusMsg = jobj.getString("ResponseMessage");
            }
            if (jobj.has(KEY_RESPONSECODE)) {
                String str_Error = jobj.getString(KEY_RESPONSECODE);
                if (str_Error.equalsIgnoreCase("0")) {
                    if (jobj.has("ResponsePacket")) {
                        JSONArray jarr = jobj.getJSONArray("ResponsePacket");
                        for (int i = 0; i < jarr.length(); i++) {
                            JSONObject jobjResult = jarr.getJSONObject(i);
                            ProfileModel mProfileModel = new ProfileModel();

                            // Keys here are case-sensitive, so userId and providerId start
                            // lowercase while most other keys start uppercase; a reply using
                            // UserId would leave this field unset.
                            if (jobjResult.has("userId")) {
                                mProfileModel.setUserId(jobjResult.getString("userId"));
                            }
                            if (jobjResult.has("providerId")) {
                                mProfileModel.setProviderId(jobjResult.getString("providerId"));
                            }
                            if (jobjResult.has("NameEng")) {
                                mProfileModel.setNameEng(jobjResult.getString("NameEng"));
                            }
                            if (jobjResult.has("ProvideNameEng")) {
                                mProfileModel.setProvideNameEng(jobjResult.getString("ProvideNameEng"));
                            }
                            if (jobjResult.has("NameArb")) {
                                mProfileModel.setNameArb(jobjResult.getString("NameArb"));
                            }
                            if (jobjResult.has("ProvideNameArb")) {
                                mProfileModel.setProvideNameArb(jobjResult.getString("ProvideNameArb"));
                            }
                            if (jobjResult.has("EmailID")) {
                                mProfileModel.setEmailID(jobjResult.getString("EmailID"));
                            }
                            if (jobjResult.has("ProfilePic")) {
                                mProfileModel.setProfilePic(jobjResult.getString("ProfilePic"));
                            }
                            if (jobjResult.has("PhoneNumber")) {
                                mProfileModel.setPhoneNumber(jobjResult.getString("PhoneNumber"));
                            }
                            if (jobjResult.has("AboutMeEng")) {
                                mProfileModel.setAboutMeEng(jobjResult.getString("AboutMeEng"));
                            }
                            if (jobjResult.has("AboutMeArb")) {
                                mProfileModel.setAboutMeArb(jobjResult.getString("AboutMeArb"));
                            }
                            if (jobjResult.has("UserTypeID")) {
                                mProfileModel.setUserTypeID(jobjResult.getString("UserTypeID"));
                            }
                            if (jobjResult.has("ValidUptoDt")) {
                                // The reply key is ValidUptoDt, not ValidUpto as in the login and
                                // plan replies, and it fills the model's ValidUpTo field.
                                mProfileModel.setValidUpTo(jobjResult.getString("ValidUptoDt"));
                            }
                            if (jobjResult.has("CategoryId")) {
                                mProfileModel.setCategoryId(jobjResult.getString("CategoryId"));
                            }
                            if (jobjResult.has("SubCategoryId")) {
                                mProfileModel.setSubCategoryId(jobjResult.getString("SubCategoryId"));
                            }
                            if (jobjResult.has("Latitude")) {
                                // Latitude and Longitude go through getDouble, which accepts
                                // numbers or numeric strings such as "24.7"; anything else fails
                                // the whole reply.
                                mProfileModel.setLatitude(jobjResult.getDouble("Latitude"));
                            }
                            if (jobjResult.has("Longitude")) {
                                mProfileModel.setLongitude(jobjResult.getDouble("Longitude"));
                            }
                            if (jobjResult.has("LanguageID")) {
                                // LanguageID is read as a string here, while
                                // parseServiceProviderResponse and parseCategoriesResponse read
                                // the same key with getInt.
                                mProfileModel.setLanguageID(jobjResult.getString("LanguageID"));
                            }
                            if (jobjResult.has("ProvideNameEng")) {
                                mProfileModel.setProvideNameEng(jobjResult.getString("ProvideNameEng"));
                            }
                            if (jobjResult.has("ProvideNameArb")) {
                                mProfileModel.setProvideNameArb(jobjResult.getString("ProvideNameArb"));
                            }
                            if (jobjResult.has("BusinessNameEng")) {
                                mProfileModel.setBusinessNameEng(jobjResult.getString("BusinessNameEng"));
                            }
                            if (jobjResult.has("BusinessNameArb")) {
                                mProfileModel.setBusinessNameArb(jobjResult.getString("BusinessNameArb"));
                            }

                            if (jobjResult.has("PhoneNo")) {
                                mProfileModel.setPhoneNo(jobjResult.getString("PhoneNo"));
                            }
                            if (jobjResult.has("LogoPicture")) {
                                mProfileModel.setLogoPicture(jobjResult.getString("LogoPicture"));
                            }
                            if (jobjResult.has("UserProviderID")) {
                                mProfileModel.setUserProviderID(jobjResult.getString("UserProviderID"));
                            }
                            if (jobjResult.has("CategoryNameEng")) {
                                mProfileModel.setCategoryNameEng(jobjResult.getString("CategoryNameEng"));
                            }
                            if (jobjResult.has("CategoryNameArb")) {
                                mProfileModel.setCategoryNameArb(jobjResult.getString("CategoryNameArb"));
                            }
                            if (jobjResult.has("SubCatNameEng")) {
                                mProfileModel.setSubCatNameEng(jobjResult.getString("SubCatNameEng"));
                            }
                            if (jobjResult.has("SubCatNameArb")) {
                                mProfileModel.setSubCatNameArb(jobjResult.getString("SubCatNameArb"));
                            }
                            if (jobjResult.has("PhoneNo1")) {
                                mProfileModel.setPhoneNo1(jobjResult.getString("PhoneNo1"));
                            }
                            if (jobjResult.has("PhoneNo2")) {
                                mProfileModel.setPhoneNo2(jobjResult.getString("PhoneNo2"));
                            }
                            if (jobjResult.has("OtherCategory")) {
                                mProfileModel.setOtherCategory(jobjResult.getString("OtherCategory"));
                            }
                            if (jobjResult.has("AddressEng")) {
                                mProfileModel.setAddressEng(jobjResult.getString("AddressEng"));
                            }
                            if (jobjResult.has("AddressArb")) {
                                mProfileModel.setAddressArb(jobjResult.getString("AddressArb"));
                            }

                            if (jobjResult.has("WorkingHours")) {
                                mProfileModel.setWorkingHours(jobjResult.getString("WorkingHours"));
                            }
                            if (jobjResult.has("IsLatLongPermanent")) {
                                // Needs a JSON boolean or the text "true" or "false", as in the
                                // login parser.
                                mProfileModel.setIsLatLongPermanent(jobjResult.getBoolean("IsLatLongPermanent"));
                            }
                            mProfileArraylist.add(mProfileModel);
                        }
                    }
                } else if (str_Error.equalsIgnoreCase("6")) {
                    mReceiveCode6.OnReceiveCode6();
                } else {
                    // Same failure path as the other list parsers: dialog first, then null to the
                    // caller.
                    Utility.getInstance().showDialog(mContext, mContext.getResources().getString(R.string.app_name), KEY_StatusMsg).show();
                    mProfileArraylist = null;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            mProfileArraylist = null;
        }
        return mProfileArraylist;
    }

    /**
     * Builds one MyRequestsModel per request entry, all fields as strings; on a failure code it
     * shows the dialog and returns null, while code "6" or a missing code gives the empty list.
     */
    public ArrayList<MyRequestsModel> parseMyRrequestsResponse() {
        ArrayList<MyRequestsModel> mMyRequestsModelArrayList = new ArrayList<MyRequestsModel>();
        try {
            if (jobj.has("ResponseMessage")) {
                KEY_StatusMsg = jobj.getString("ResponseMessage");
            }
            if (jobj.has(KEY_RESPONSECODE)) {
                String str_Error = jobj.getString(KEY_RESPONSECODE);
                if (str_Error.equalsIgnoreCase("0")) {
                    if (jobj.has("ResponsePacket")) {
                        JSONArray jarr = jobj.getJSONArray("ResponsePacket");
                        for (int i = 0; i < jarr.length(); i++) {
                            JSONObject jobjResult = jarr.getJSONObject(i);
                            MyRequestsModel myRequestsModel = new MyRequestsModel();

                            if (jobjResult.has("JobID")) {
                                myRequestsModel.setJobID(jobjResult.getString("JobID"));
                            }
                            if (jobjResult.has("ProviderNameEng")) {
                                myRequestsModel.setProviderNameEng(jobjResult.getString("ProviderNameEng"));
                            }
                            if (jobjResult.has("ProviderNameArb")) {
                                myRequestsModel.setProviderNameArb(jobjResult.getString("ProviderNameArb"));
                            }
                            if (jobjResult.has("Title")) {
                                myRequestsModel.setTitle(jobjResult.getString("Title"));
                            }
                            if (jobjResult.has("PhoneNumber1")) {
                                myRequestsModel.setPhoneNumber1(jobjResult.getString("PhoneNumber1"));
                            }
                            if (jobjResult.has("PhoneNumber2")) {
                                myRequestsModel.setPhoneNumber2(jobjResult.getString("PhoneNumber2"));
                            }
                            if (jobjResult.has("ProfilePicture")) {
                                myRequestsModel.setProfilePicture(jobjResult.getString("ProfilePicture"));
                            }
                            if (jobjResult.has("Date")) {
                                myRequestsModel.setDate(jobjResult.getString("Date"));
                            }
                            if (jobjResult.has("Time")) {
                                myRequestsModel.setTime(jobjResult.getString("Time"));
                            }
                            if (jobjResult.has("Distance")) {
                                // Distance is kept as the sent text, so a number such as 3.5
                                // becomes "3.5" through getString.
                                myRequestsModel.setDistance(jobjResult.getString("Distance"));
                            }
                            if (jobjResult.has("UserId")) {
                                myRequestsModel.setUserId(jobjResult.getString("UserId"));
                            }
                            if (jobjResult.has("ProviderId")) {
                                myRequestsModel.setProviderId(jobjResult.getString("ProviderId"));
                            }
                            if (jobjResult.has("Status")) {
                                // Status is copied as text with no check of its value.
                                myRequestsModel.setStatus(jobjResult.getString("Status"));
                            }
                            mMyRequestsModelArrayList.add(myRequestsModel);
                        }
                    }
                } else if (str_Error.equalsIgnoreCase("6")) {
                    mReceiveCode6.OnReceiveCode6();
                } else {
                    Utility.getInstance().showDialog(mContext, mContext.getResources().getString(R.string.app_name), KEY_StatusMsg).show();
                    mMyRequestsModelArrayList = null;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            mMyRequestsModelArrayList = null;
        }
        return mMyRequestsModelArrayList;
    }

    /**
     * Builds one ServiceProviderModel per provider entry with category, contact, location and
     * address data; failure codes return null without a dialog, and code "6" or a missing code
     * return the empty list.
     */
    public ArrayList<ServiceProviderModel> parseServiceProviderResponse() {
        ArrayList<ServiceProviderModel> mServiceProviderArrayList = new ArrayList<ServiceProviderModel>();
        try {
            if (jobj.has("ResponseMessage")) {
                KEY_StatusMsg = jobj.getString("ResponseMessage");
            }
            if (jobj.has(KEY_RESPONSECODE)) {
                String str_Error = jobj.getString(KEY_RESPONSECODE);
                if (str_Error.equalsIgnoreCase("0")) {
                    if (jobj.has("ResponsePacket")) {
                        JSONArray jarr = jobj.getJSONArray("ResponsePacket");
                        for (int i = 0; i < jarr.length(); i++) {
                            JSONObject jobjResult = jarr.getJSONObject(i);
                            ServiceProviderModel mServiceProviderModel = new ServiceProviderModel();

                            if (jobjResult.has("ID")) {
                                mServiceProviderModel.setID(jobjResult.getString("ID"));
                            }
                            if (jobjResult.has("UserID")) {
                                mServiceProviderModel.setUserID(jobjResult.getString("UserID"));
                            }
                            if (jobjResult.has("CategoryId")) {
                                mServiceProviderModel.setCategoryId(jobjResult.getString("CategoryId"));
                            }
                            if (jobjResult.has("SubCategoryId")) {
                                mServiceProviderModel.setSubCategoryId(jobjResult.getString("SubCategoryId"));
                            }
                            if (jobjResult.has("CategoryNameEng")) {
                                mServiceProviderModel.setCategoryNameEng(jobjResult.getString("CategoryNameEng"));
                            }
                            if (jobjResult.has("CategoryNameArb")) {
                                mServiceProviderModel.setCategoryNameArb(jobjResult.getString("CategoryNameArb"));
                            }
                            if (jobjResult.has("SubCatNameEng")) {
                                mServiceProviderModel.setSubCatNameEng(jobjResult.getString("SubCatNameEng"));
                            }
                            if (jobjResult.has("SubCatNameArb")) {
                                mServiceProviderModel.setSubCatNameArb(jobjResult.getString("SubCatNameArb"));
                            }
                            if (jobjResult.has("ProvideNameEng")) {
                                mServiceProviderModel.setProvideNameEng(jobjResult.getString("ProvideNameEng"));
                            }
                            if (jobjResult.has("ProvideNameArb")) {
                                mServiceProviderModel.setProvideNameArb(jobjResult.getString("ProvideNameArb"));
                            }
                            if (jobjResult.has("EmailID")) {
                                mServiceProviderModel.setEmailID(jobjResult.getString("EmailID"));
                            }
                            if (jobjResult.has("AboutUsEng")) {
                                mServiceProviderModel.setAboutUsEng(jobjResult.getString("AboutUsEng"));
                            }
                            if (jobjResult.has("AboutUsArb")) {
                                mServiceProviderModel.setAboutUsArb(jobjResult.getString("AboutUsArb"));
                            }

                            if (jobjResult.has("PhoneNo")) {
                                mServiceProviderModel.setPhoneNo(jobjResult.getString("PhoneNo"));
                            }
                            if (jobjResult.has("PhoneNo1")) {
                                mServiceProviderModel.setPhoneNo1(jobjResult.getString("PhoneNo1"));
                            }
                            if (jobjResult.has("PhoneNo2")) {
                                mServiceProviderModel.setPhoneNo2(jobjResult.getString("PhoneNo2"));
                            }
                            if (jobjResult.has("LogoPicture")) {
                                mServiceProviderModel.setLogoPicture(jobjResult.getString("LogoPicture"));
                            }
                            if (jobjResult.has("Latitude")) {
                                // getDouble fails the whole reply for a non-numeric coordinate,
                                // not just this provider.
                                mServiceProviderModel.setLatitude(jobjResult.getDouble("Latitude"));
                            }
                            if (jobjResult.has("Longitude")) {
                                mServiceProviderModel.setLongitude(jobjResult.getDouble("Longitude"));
                            }
                            if (jobjResult.has("LanguageID")) {
                                // getInt here means a LanguageID such as "2" works but a
                                // non-numeric one fails the whole list.
                                mServiceProviderModel.setLanguageID(jobjResult.getInt("LanguageID"));
                            }
                            if (jobjResult.has("OtherCategory")) {
                                mServiceProviderModel.setOtherCategory(jobjResult.getString("OtherCategory"));
                            }
                            if (jobjResult.has("AddressEng")) {
                                mServiceProviderModel.setAddressEng(jobjResult.getString("AddressEng"));
                            }
                            if (jobjResult.has("AddressArb")) {
                                mServiceProviderModel.setAddressArb(jobjResult.getString("AddressArb"));
                            }
                            if (jobjResult.has("BusinessName")) {
                                mServiceProviderModel.setBusinessName(jobjResult.getString("BusinessName"));
                            }
                            if (jobjResult.has("Status")) {
                                mServiceProviderModel.setStatus(jobjResult.getString("Status"));
                            }
                            if (jobjResult.has("WorkingHours")) {
                                mServiceProviderModel.setWorkingHours(jobjResult.getString("WorkingHours"));
                            }
                            if (jobjResult.has("LocationStatus")) {
                                // The LocationStatus value is what fills the model's distance
                                // field; this parser reads no Distance key.
                                mServiceProviderModel.setDistance(jobjResult.getString("LocationStatus"));
                            }
                            mServiceProviderArrayList.add(mServiceProviderModel);
                        }
                    }
                } else if (str_Error.equalsIgnoreCase("6")) {
                    mReceiveCode6.OnReceiveCode6();
                } else {
                    // No dialog is shown, so the caller must handle the null and any message
                    // itself.
                    mServiceProviderArrayList = null;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            mServiceProviderArrayList = null;
        }
        return mServiceProviderArrayList;
    }

    /**
     * Fills one CategoriesModel per entry; it reads both category keys and subcategory keys such
     * as CategoryId and SubCategoryIcon into the same model type. A failure code shows the status
     * dialog and returns null.
     */
    public ArrayList<CategoriesModel> parseCategoriesResponse() {
        ArrayList<CategoriesModel> mCategoriesArrayList = new ArrayList<CategoriesModel>();
        try {
            if (jobj.has("ResponseMessage")) {
                KEY_StatusMsg = jobj.getString("ResponseMessage");
            }
            if (jobj.has(KEY_RESPONSECODE)) {
                String str_Error = jobj.getString(KEY_RESPONSECODE);
                if (str_Error.equalsIgnoreCase("0")) {
                    if (jobj.has("ResponsePacket")) {
                        JSONArray jarr = jobj.getJSONArray("ResponsePacket");
                        for (int i = 0; i < jarr.length(); i++) {
                            JSONObject jobjResult = jarr.getJSONObject(i);
                            CategoriesModel mCategoriesModel = new CategoriesModel();

                            if (jobjResult.has("ID")) {
                                mCategoriesModel.setID(jobjResult.getString("ID"));
                            }
                            if (jobjResult.has("TitleEng")) {
                                mCategoriesModel.setTitleEng(jobjResult.getString("TitleEng"));
                            }
                            if (jobjResult.has("TitleArb")) {
                                mCategoriesModel.setTitleArb(jobjResult.getString("TitleArb"));
                            }
                            if (jobjResult.has("IsActive")) {
                                // IsActive, IsDeleted, DisplayOrder and ISPlanActive are all kept
                                // as strings, so a JSON true arrives as "true" and a number 3 as
                                // "3".
                                mCategoriesModel.setIsActive(jobjResult.getString("IsActive"));
                            }
                            if (jobjResult.has("IsDeleted")) {
                                mCategoriesModel.setIsDeleted(jobjResult.getString("IsDeleted"));
                            }
                            if (jobjResult.has("DisplayOrder")) {
                                mCategoriesModel.setDisplayOrder(jobjResult.getString("DisplayOrder"));
                            }
                            if (jobjResult.has("DescriptionEng")) {
                                mCategoriesModel.setDescriptionEng(jobjResult.getString("DescriptionEng"));
                            }
                            if (jobjResult.has("DescriptionArb")) {
                                mCategoriesModel.setDescriptionArb(jobjResult.getString("DescriptionArb"));
                            }
                            if (jobjResult.has("CreatedOn")) {
                                mCategoriesModel.setCreatedOn(jobjResult.getString("CreatedOn"));
                            }
                            if (jobjResult.has("UpdateOn")) {
                                mCategoriesModel.setUpdateOn(jobjResult.getString("UpdateOn"));
                            }
                            if (jobjResult.has("LanguageID")) {
                                // LanguageID is the only integer field here; a non-numeric value
                                // throws and the caller gets null.
                                mCategoriesModel.setLanguageID(jobjResult.getInt("LanguageID"));
                            }

                            if (jobjResult.has("CategoryIcon")) {
                                mCategoriesModel.setCategoryIcon(jobjResult.getString("CategoryIcon"));
                            }
                            if (jobjResult.has("ISPlanActive")) {
                                mCategoriesModel.setISPlanActive(jobjResult.getString("ISPlanActive"));
                            }
                            if (jobjResult.has("CategoryId")) {
                                mCategoriesModel.setCategoryId(jobjResult.getString("CategoryId"));
                            }
                            if (jobjResult.has("CategoryNameEng")) {
                                mCategoriesModel.setCategoryNameEng(jobjResult.getString("CategoryNameEng"));
                            }
                            if (jobjResult.has("CategoryNameArb")) {
                                mCategoriesModel.setCategoryNameArb(jobjResult.getString("CategoryNameArb"));
                            }
                            if (jobjResult.has("SubCategoryIcon")) {
                                mCategoriesModel.setSubCategoryIcon(jobjResult.getString("SubCategoryIcon"));
                            }
                            mCategoriesArrayList.add(mCategoriesModel);
                        }
                    }
                } else if (str_Error.equalsIgnoreCase("6")) {
                    mReceiveCode6.OnReceiveCode6();
                } else {
                    // Dialog first, then null, as in the other list parsers.
                    Utility.getInstance().showDialog(mContext, mContext.getResources().getString(R.string.app_name), KEY_StatusMsg).show();
                    mCategoriesArrayList = null;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            mCategoriesArrayList = null;
        }
        return mCategoriesArrayList;
    }

    /**
     * Only checks the response code and ignores any ResponsePacket; it returns true only for code
     * "0".
     */
    public boolean parseSignUpResponse() {
        boolean isSuccess = false;
        try {
            if (jobj.has("ResponseMessage")) {
                KEY_StatusMsg = jobj.getString("ResponseMessage");
            }
            if (jobj.has(KEY_RESPONSECODE)) {
                String str_Error = jobj.getString(KEY_RESPONSECODE);
                if (str_Error.equalsIgnoreCase("0")) {
                    isSuccess = true;
                } else if (str_Error.equalsIgnoreCase("6")) {
                    mReceiveCode6.OnReceiveCode6();
                } else {
                    // On a failure code the dialog shows KEY_StatusMsg and false is returned; code
                    // "6" returns false without a dialog.
                    Utility.getInstance().showDialog(mContext, mContext.getResources().getString(R.string.app_name), KEY_StatusMsg).show();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isSuccess;
    }

    /**
     * Reads the login entry, stores selected fields through SharedPreferences and returns true
     * only for code "0" with a ResponsePacket present. Each stored value is written as soon as its
     * key is read, so later entries overwrite earlier ones under the same keys.
     */
    public boolean parseLoginResponse() {
        boolean isSuccess = false;
        // Created outside the try, so this line runs before any parsing and its own failures are
        // not caught by this method.
        SharedPreferences mPreferences = new SharedPreferences(mContext, null);
        try {
            if (jobj.has("ResponseMessage")) {
                KEY_StatusMsg = jobj.getString("ResponseMessage");
            }
            if (jobj.has(KEY_RESPONSECODE)) {
                String str_Error = jobj.getString(KEY_RESPONSECODE);
                if (str_Error.equalsIgnoreCase("0")) {
                    if (jobj.has("ResponsePacket")) {
                        JSONArray jarr = jobj.getJSONArray("ResponsePacket");
                        for (int i = 0; i < jarr.length(); i++) {
                            JSONObject jobjResult = jarr.getJSONObject(i);
                            Model loginResponseModel = new Model();

                            if (jobjResult.has("userId")) {
                                final String str_UserID = jobjResult.getString("userId");
                                Utility.debug(1, TAG, "user id is:" + str_UserID);
                                // Written immediately, so a later exception still leaves this
                                // userId stored even though the method then returns false.
                                mPreferences.putStringValue("userId", str_UserID);
                                loginResponseModel.setUserId(str_UserID);
                            }
                            if (jobjResult.has("userName")) {
                                final String str_USERNAME = jobjResult.getString("userName");
                                Utility.debug(1, TAG, "user email is:" + str_USERNAME);
                                mPreferences.putStringValue("userName", str_USERNAME);
                                loginResponseModel.setEmailID(str_USERNAME);
                                // The same userName value is stored under both "userName" and
                                // "name".
                                mPreferences.putStringValue("name", str_USERNAME);
                            }
                            if (jobjResult.has("userToken")) {
                                final String str_USERTOKEN = jobjResult.getString("userToken");
                                loginResponseModel.setUserToken(str_USERTOKEN);
                            }
                            if (jobjResult.has("UserTypeID")) {
                                // A non-numeric UserTypeID throws here after userId and userName
                                // may already be stored, so the stored values and the false result
                                // can disagree.
                                loginResponseModel.setUserTypeID(jobjResult.getInt("UserTypeID"));
                            }
                            if (jobjResult.has("ProfilePicture")) {
                                mPreferences.putStringValue("ProfilePicture", jobjResult.getString("ProfilePicture"));
                                loginResponseModel.setProfilePic(jobjResult.getString("ProfilePicture"));
                            }
                            if (jobjResult.has("ServiceID")) {
                                mPreferences.putStringValue("ServiceID", jobjResult.getString("ServiceID"));
                                loginResponseModel.setServiceID(jobjResult.getString("ServiceID"));
                            }
                            if (jobjResult.has("IsLatLongPermanent")) {
                                // getBoolean is called twice on the same key; the first call
                                // decides whether an exception occurs, since both read the same
                                // value.
                                mPreferences.putBooleanValue("IsLatLongPermanent", jobjResult.getBoolean("IsLatLongPermanent"));
                                loginResponseModel.setIsLatLongPermanent(jobjResult.getBoolean("IsLatLongPermanent"));
                            }
                            if (jobjResult.has("ValidUpto")) {
                                mPreferences.putStringValue("ValidUpto", jobjResult.getString("ValidUpto"));
                                loginResponseModel.setValidUpto(jobjResult.getString("ValidUpto"));
                            }
                        }
                        // Set after the loop, so an empty ResponsePacket still gives true while
                        // storing nothing; without ResponsePacket the result stays false.
                        isSuccess = true;
                    }
                } else if (str_Error.equalsIgnoreCase("6")) {
                    mReceiveCode6.OnReceiveCode6();
                } else {
                    Utility.getInstance().showDialog(mContext, mContext.getResources().getString(R.string.app_name), KEY_StatusMsg).show();
                    // Already false at this point; this only restates the failure result after the
                    // dialog.
                    isSuccess = false;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Preferences written before the exception are not rolled back, so a partly stored
            // login can remain after false is returned.
            isSuccess = false;
        }
        return isSuccess;
    }

    /**
     * Checks the purchase reply and stores any ValidUpto values sent back; it returns true for
     * code "0" and false for code "6", any other code, a missing code or an exception.
     */
    public boolean parseplanPurchaseResponse() {
        boolean isSuccess = false;
        try {
            if (jobj.has("ResponseMessage")) {
                KEY_StatusMsg = jobj.getString("ResponseMessage");
            }
            if (jobj.has(KEY_RESPONSECODE)) {
                String str_Error = jobj.getString(KEY_RESPONSECODE);
                if (str_Error.equalsIgnoreCase("0")) {
                    if (jobj.has("ResponsePacket")) {
                        JSONArray jarr = jobj.getJSONArray("ResponsePacket");
                        for (int i = 0; i < jarr.length(); i++) {
                            JSONObject jobjResult = jarr.getJSONObject(i);
                            if (jobjResult.has("ValidUpto")) {
                                // A new SharedPreferences wrapper is built for each entry that has
                                // ValidUpto, and with several such entries the last one's value is
                                // the one left stored.
                                SharedPreferences mSharedPreferences = new SharedPreferences(mContext, null);
                                mSharedPreferences.putStringValue("ValidUpto", jobjResult.getString("ValidUpto"));
                            }
                        }
                    }
                    // Unlike the login parser, success does not depend on ResponsePacket, so code
                    // "0" with no packet returns true and stores nothing.
                    isSuccess = true;
                } else if (str_Error.equalsIgnoreCase("6")) {
                    mReceiveCode6.OnReceiveCode6();
                } else {
                    // Shows the dialog with KEY_StatusMsg and returns false.
                    Utility.getInstance().showDialog(mContext, mContext.getResources().getString(R.string.app_name), KEY_StatusMsg).show();
                }
            }
        } catch (Exception e) {
            // Any exception returns false, but a ValidUpto stored by an earlier entry stays
            // stored.
            e.printStackTrace();
        }
        return isSuccess;
    }
}
