/*
 * Wraps one MMKV instance chosen by name, with typed get and put calls that pass straight to it.
 * Every manager made with the same name works on the same stored data.
 */
package com.calverex.smart.android.base.mmkv.manager;

import android.content.Context;

import com.tencent.mmkv.MMKV;

/**
 * A named key-value store that lasts across launches, kept in MMKV.
 */
public class MMKVManager {

    /**
     * Public, so callers can use MMKV calls that have no wrapper here.
     */
    public final MMKV mMMKV;

    public MMKVManager(Context context, String name) {
        mMMKV = MMKV.mmkvWithID(context, name);
    }

    /**
     * The multi-process flag is kept for the callers' form; the store is the same either way.
     */
    public MMKVManager(Context context, String name, boolean multiProcess) {
        this(context, name);
    }

    public String getString(String key, String defaultValue) {
        // Each getter returns its default when the key has no value.
        return mMMKV.decodeString(key, defaultValue);
    }

    public void putString(String key, String value) {
        mMMKV.encode(key, value);
    }

    public int getInt(String key, int defaultValue) {
        return mMMKV.decodeInt(key, defaultValue);
    }

    public void putInt(String key, int value) {
        mMMKV.encode(key, value);
    }

    public long getLong(String key, long defaultValue) {
        return mMMKV.decodeLong(key, defaultValue);
    }

    public void putLong(String key, long value) {
        mMMKV.encode(key, value);
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        return mMMKV.decodeBool(key, defaultValue);
    }

    public void putBoolean(String key, boolean value) {
        mMMKV.encode(key, value);
    }

    public void remove(String key) {
        mMMKV.removeValueForKey(key);
    }

    public void clear() {
        // Removes every key of this named store; stores under other names are untouched.
        mMMKV.clearAll();
    }
}
