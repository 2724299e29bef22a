/*
 * Stand-in for the GCM client library's GCMRegistrar (gcm.jar, com.google.android.gcm), which is
 * not served by any package registry. Only what the app calls.
 */
package com.google.android.gcm;

import android.content.Context;

public final class GCMRegistrar {

    private static final String PREFERENCES = "com.google.android.gcm";
    private static final String PROPERTY_ON_SERVER = "onServer";

    private GCMRegistrar() {
    }

    /**
     * Whether the app has told GCMRegistrar that its server knows this device, a flag kept in the
     * library's preferences. This app never sets it, so it reads false.
     */
    public static boolean isRegisteredOnServer(Context context) {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).getBoolean(PROPERTY_ON_SERVER, false);
    }
}
