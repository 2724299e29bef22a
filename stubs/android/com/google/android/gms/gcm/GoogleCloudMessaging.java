/*
 * Stand-in for Google Play services' GoogleCloudMessaging (com.google.android.gms:play-services-gcm).
 * The real register() asks Google's GCM servers through Google Play services on the phone; neither
 * is here and the library is not served. This one gives the device its registration id locally: a
 * random id made on the first registration for a set of sender ids and kept in a private
 * preferences file, so the same id comes back every time. The id goes to no one else.
 */
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Base64;

import java.io.IOException;
import java.security.SecureRandom;

public class GoogleCloudMessaging {

    private static final String PREFERENCES = "com.google.android.gms.gcm";

    private final Context context;

    private GoogleCloudMessaging(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * Everything is kept in the preferences file, so a fresh instance serves as well as the real
     * singleton.
     */
    public static GoogleCloudMessaging getInstance(Context context) {
        return new GoogleCloudMessaging(context);
    }

    /**
     * Nothing here can fail; IOException is part of the real signature (the server unreachable).
     */
    public String register(String... senderIds) throws IOException {
        SharedPreferences preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
        String key = "registration_id:" + TextUtils.join(",", senderIds);
        synchronized (GoogleCloudMessaging.class) {
            String registrationId = preferences.getString(key, null);
            if (registrationId == null) {
                byte[] bytes = new byte[48];
                new SecureRandom().nextBytes(bytes);
                registrationId = Base64.encodeToString(bytes, Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
                preferences.edit().putString(key, registrationId).commit();
            }
            return registrationId;
        }
    }
}
