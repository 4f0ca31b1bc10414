package com.calverex.smart.android.base.mmkv.util;

import com.calverex.smart.android.base.ThingSmartSdk;
import com.calverex.smart.android.base.mmkv.manager.MMKVManager;

/**
 * The store shared by all users of the app (not switched with the signed-in user).
 */
public final class GlobalMMKVManager {
    private static final String NAME = "preferences_global_key";
    private static volatile MMKVManager manager;

    private GlobalMMKVManager() {
    }

    public static MMKVManager getMMKVManager() {
        if (manager == null) {
            synchronized (GlobalMMKVManager.class) {
                if (manager == null) {
                    manager = new MMKVManager(ThingSmartSdk.getApplication(), NAME);
                }
            }
        }
        return manager;
    }
}
