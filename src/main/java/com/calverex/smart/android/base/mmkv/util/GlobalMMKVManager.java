package com.calverex.smart.android.base.mmkv.util;

import com.calverex.smart.android.base.ThingSmartSdk;
import com.calverex.smart.android.base.mmkv.manager.MMKVManager;

/**
 * The app-wide key-value store, shared by all its users.
 */
public final class GlobalMMKVManager {

    private static volatile MMKVManager manager;

    private GlobalMMKVManager() {
    }

    public static MMKVManager getMMKVManager() {
        if (manager == null) {
            synchronized (GlobalMMKVManager.class) {
                if (manager == null) {
                    manager = new MMKVManager(ThingSmartSdk.getApplication(), "preferences_global_key");
                }
            }
        }
        return manager;
    }
}
