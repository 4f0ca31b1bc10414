/*
 * Static string get, set and remove calls over one private SharedPreferences file named NAME,
 * looked up on each call.
 */
package com.calverex.smart.android.base.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.calverex.smart.android.base.ThingSmartSdk;

/**
 * The SDK's own key-value settings, kept in the app's preferences.
 */
public final class PreferencesUtil {

    private static final String NAME = "thing_sdk_preferences";

    private PreferencesUtil() {
    }

    private static SharedPreferences preferences() {
        // Uses ThingSmartSdk's application, so calling any method here before init fails with a
        // NullPointerException.
        return ThingSmartSdk.getApplication().getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public static void set(String key, String value) {
        // apply updates memory at once and writes to disk in the background.
        preferences().edit().putString(key, value).apply();
    }

    public static String getString(String key) {
        // Returns null when the key is absent.
        return preferences().getString(key, null);
    }

    public static String getString(String key, String defaultValue) {
        return preferences().getString(key, defaultValue);
    }

    public static void remove(String key) {
        preferences().edit().remove(key).apply();
    }
}
