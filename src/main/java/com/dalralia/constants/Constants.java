package com.dalralia.constants;

public class Constants {

    /**
     * Key of the result code in every server reply ("0" success, "6" plan needed).
     */
    public static final String KEY_RESPONSECODE = "ResponseCode";

    /**
     * The "ResponseMessage" text of the last parsed reply. Parser assigns it, so it is not final.
     */
    public static String KEY_StatusMsg = "";
}
