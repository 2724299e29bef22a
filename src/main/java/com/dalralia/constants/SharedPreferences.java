package com.dalralia.constants;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * Wrapper over the app's preferences. A null name means the one app-wide default file, so every
 * instance reads what another has just written. Every write is committed at once.
 */
public class SharedPreferences {

    private android.content.SharedPreferences mPreferences;

    public SharedPreferences(Context context, String name) {
        if (name == null)
            mPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        else
            mPreferences = context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public void putStringValue(String key, String value) {
        mPreferences.edit().putString(key, value).commit();
    }

    public String getStringValue(String key, String defValue) {
        return mPreferences.getString(key, defValue);
    }

    public void putBooleanValue(String key, boolean value) {
        mPreferences.edit().putBoolean(key, value).commit();
    }

    public boolean getBooleanValue(String key, boolean defValue) {
        return mPreferences.getBoolean(key, defValue);
    }

    public void putIntValue(String key, int value) {
        mPreferences.edit().putInt(key, value).commit();
    }

    public int getIntValue(String key, int defValue) {
        return mPreferences.getInt(key, defValue);
    }
}
