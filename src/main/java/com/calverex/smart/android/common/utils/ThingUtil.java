package com.calverex.smart.android.common.utils;

import android.app.Application;

import com.calverex.smart.android.base.ThingSmartSdk;

/**
 * Helpers over the app and the device.
 */
public final class ThingUtil {

    private ThingUtil() {
    }

    public static Application getSystemApp() {
        return ThingSmartSdk.getApplication();
    }
}
