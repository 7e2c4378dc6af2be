package com.misano.ebs.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.misano.ebs.activities.MainActivity;

/**
 * Reads and writes the MainActivity.MY_PREFS file that the other screens open directly. A missing
 * string reads as "", a missing boolean as false.
 */
public class PrefsUtils {

    private SharedPreferences mPrefs;

    public PrefsUtils(Context context) {
        mPrefs = context.getSharedPreferences(MainActivity.MY_PREFS, Context.MODE_PRIVATE);
    }

    public String getString(String key) {
        return mPrefs.getString(key, "");
    }

    public void putString(String key, String value) {
        mPrefs.edit().putString(key, value).apply();
    }

    public boolean getBoolean(String key) {
        return mPrefs.getBoolean(key, false);
    }

    public void putBoolean(String key, boolean value) {
        mPrefs.edit().putBoolean(key, value).apply();
    }

    public void putInt(String key, int value) {
        mPrefs.edit().putInt(key, value).apply();
    }
}
