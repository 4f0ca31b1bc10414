/*
 * Stand-in for MMKV's native store (its Java class needs the native library): the members this SDK
 * calls, kept in the app's SharedPreferences under the store's id.
 */
package com.tencent.mmkv;

import android.content.Context;
import android.content.SharedPreferences;

public class MMKV {
    private final SharedPreferences preferences;

    private MMKV(SharedPreferences preferences) {
        this.preferences = preferences;
    }

    public static MMKV mmkvWithID(Context context, String mmapId) {
        // Needs no prior MMKV.initialize call and no native library, unlike MMKV, whose store
        // lookups throw until it is initialized.
        return new MMKV(context.getSharedPreferences(mmapId, Context.MODE_PRIVATE));
    }

    public String[] allKeys() {
        return preferences.getAll().keySet().toArray(new String[0]);
    }

    public String decodeString(String key, String defaultValue) {
        return preferences.getString(key, defaultValue);
    }

    public boolean decodeBool(String key, boolean defaultValue) {
        return preferences.getBoolean(key, defaultValue);
    }

    public int decodeInt(String key, int defaultValue) {
        return preferences.getInt(key, defaultValue);
    }

    public boolean encode(String key, int value) {
        return preferences.edit().putInt(key, value).commit();
    }

    public boolean encode(String key, String value) {
        return preferences.edit().putString(key, value).commit();
    }

    public long decodeLong(String key, long defaultValue) {
        return preferences.getLong(key, defaultValue);
    }

    public boolean encode(String key, long value) {
        return preferences.edit().putLong(key, value).commit();
    }

    public boolean encode(String key, boolean value) {
        return preferences.edit().putBoolean(key, value).commit();
    }

    public void removeValueForKey(String key) {
        preferences.edit().remove(key).commit();
    }

    public void clearAll() {
        preferences.edit().clear().commit();
    }
}
