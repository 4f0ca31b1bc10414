/*
 * Thin wrapper over the private SharedPreferences file named "prompt", reading and writing long
 * and string values by key.
 */
package com.calverex.security.prompt;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferencesManager {

    private final SharedPreferences sp;

    public PreferencesManager(Context context) {
        sp = context.getApplicationContext().getSharedPreferences("prompt", Context.MODE_PRIVATE);
    }

    public long getLong(String key, long defaultValue) {
        return sp.getLong(key, defaultValue);
    }

    public String getString(String key, String defaultValue) {
        return sp.getString(key, defaultValue);
    }

    public void putLong(String key, long value) {
        // apply() commits to memory at once and writes to disk asynchronously, so reads right
        // after a put see the new value.
        sp.edit().putLong(key, value).apply();
    }

    public void putString(String key, String value) {
        sp.edit().putString(key, value).apply();
    }
}
