package com.calverex.smart.android.base.mmkv.manager;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * A named key-value store that lasts across launches, kept in the app's preferences.
 */
public class MMKVManager {

    private final SharedPreferences preferences;

    public MMKVManager(Context context, String name) {
        preferences = context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public String getString(String key, String defaultValue) {
        return preferences.getString(key, defaultValue);
    }

    public void putString(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }

    public int getInt(String key, int defaultValue) {
        return preferences.getInt(key, defaultValue);
    }

    public void putInt(String key, int value) {
        preferences.edit().putInt(key, value).apply();
    }
}
