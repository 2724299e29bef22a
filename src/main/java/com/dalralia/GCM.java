/*
 * Gets a push-messaging registration id for the device. It reuses an id saved in shared
 * preferences when that id was stored under the current app version code, and otherwise requests a
 * new id on a background task. getRegistrationId and storeRegistrationId read and write the same
 * preference file under the same two keys, the id and the version code. doRegister sets gcm and
 * regid, and the background task then reads and overwrites both.
 */
package com.dalralia;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.IOException;
import java.util.concurrent.atomic.AtomicInteger;

public class GCM {

    GoogleCloudMessaging gcm;
    AtomicInteger msgId = new AtomicInteger();
    String regid;
    static final String TAG = "GCMDemo";
    public static final String EXTRA_MESSAGE = "message";
    private static final String PROPERTY_APP_VERSION = "appVersion";
    public static final String PROPERTY_REG_ID = "registration_id";
    private Context context;
    /**
     * Static, so every instance and static call shares whichever preferences object or editor was
     * opened most recently.
     */
    private static SharedPreferences mAppPreferences;
    private static SharedPreferences.Editor mAppEditor;
    private static String AppPref_Key = "";


    public GCM(Context context) {
        this.context = context;

    }

    /**
     * A non-empty stored id is kept. An empty result, meaning no id was saved or the version
     * changed, starts a background registration, so regid is only filled in later by that task.
     */
    public void doRegister() {
        gcm = GoogleCloudMessaging.getInstance(context);
        regid = getRegistrationId(context);
        if (regid.equals("")) {
            registerInBackground();
        } else {
            System.out.println("Device already registered->" + regid);
        }
    }

    /**
     * Returns the empty string both when nothing is stored and when the version is stale, so
     * callers treat both cases as not registered. The Integer.MIN_VALUE default makes an id saved
     * without a version count as stale.
     */
    public static String getRegistrationId(Context context) {
        mAppPreferences = context.getSharedPreferences(AppPref_Key,
                Context.MODE_PRIVATE);
        String registrationId = mAppPreferences.getString("registration_id", "");
        if (registrationId.equals("")) {
            Log.i(TAG, "Registration not found.");
            return "";
        }
        // An id stored by another version of the app may no longer be valid, so it registers again.
        if (mAppPreferences.getInt(PROPERTY_APP_VERSION, Integer.MIN_VALUE) != getAppVersion(context)) {
            Log.i(TAG, "App version changed.");
            return "";
        }

        return registrationId;
    }

    /**
     * Reads versionCode of this app's own package. A failed lookup becomes an unchecked exception
     * that propagates out of getRegistrationId and storeRegistrationId.
     */
    private static int getAppVersion(Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0);
            return packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            throw new RuntimeException("Could not get package name: " + e);
        }
    }

    /**
     * Runs the blocking register call off the calling thread. The returned message reaches no
     * callback here, so failures show only in the printed output.
     */
    private void registerInBackground() {

        new AsyncTask() {
            String msg = "";

            @Override
            protected Object doInBackground(Object... params) {

                try {

                    System.out.println("registering in background");

                    // doRegister normally sets gcm already; it is fetched here only if still null.
                    if (gcm == null) {
                        gcm = GoogleCloudMessaging.getInstance(context);
                    }
                    regid = gcm.register("YOUR_GCM_SENDER_ID");
                    msg = "Device registered, registration ID=" + regid;

                    sendRegistrationIdToBackend();

                    // The id is stored only after register succeeds. An IOException skips the
                    // backend step and the store, so the next doRegister tries again.
                    storeRegistrationId(context, regid);

                } catch (IOException ex) {
                    msg = "Error :" + ex.getMessage();
                    System.out.println("Error When creating :--" + ex.getMessage());
                }
                return msg;
            }
        }.execute();
    }

    private void sendRegistrationIdToBackend() {
    }

    /**
     * Saves the id together with the current version code so getRegistrationId can detect a later
     * upgrade. GCMIntentService.onRegistered also calls this. commit blocks until the write
     * finishes.
     */
    public static void storeRegistrationId(Context context, String regId) {
        final int appVersion = getAppVersion(context);
        Log.i(TAG, "Saving regId on app version " + appVersion);

        mAppEditor = context.getSharedPreferences(AppPref_Key, Context.MODE_PRIVATE).edit();
        Log.i(TAG, "Saving regId on app version " + appVersion + "registration id in storeRegistration is:" + regId);

        mAppEditor.putString(PROPERTY_REG_ID, regId);
        mAppEditor.putInt(PROPERTY_APP_VERSION, appVersion);
        mAppEditor.commit();

    }


}
