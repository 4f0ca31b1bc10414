package com.calverex.sdk.bluetooth;

import android.content.Context;

import com.calverex.smart.sdk.ThingBaseSdk;

/**
 * The application context for the BLE area's stores.
 */
public final class ContextHolder {
    private ContextHolder() {
    }

    /**
     * The BLE stores open with this context on every read.
     */
    public static Context getAppContext() {
        return ThingBaseSdk.getApplication();
    }
}
