/*
 * Opens the SDK-wide store named GLOBAL_NAME through the application that ThingBaseSdk gives.
 */
package com.calverex.smart.android.base.mmkv.util;

import com.calverex.smart.android.base.mmkv.manager.MMKVManager;
import com.calverex.smart.sdk.ThingBaseSdk;

/**
 * The store shared by the whole SDK.
 */
public final class GlobalMMKVManager {

    static final String GLOBAL_NAME = "preferences_global_key";

    private GlobalMMKVManager() {
    }

    public static MMKVManager getMMKVManager() {
        // Makes a new wrapper on each call, but all of them open the same named store.
        return new MMKVManager(ThingBaseSdk.getApplication(), GLOBAL_NAME);
    }
}
