/*
 * Static helpers that put one prefix in front of each tag and pass the tag and message straight to
 * L.i or L.e.
 */
package com.calverex.sdk.device;

import com.calverex.smart.android.common.utils.L;

/**
 * The device area's log, under one tag prefix.
 */
public final class DeviceLogger {

    private static final String PREFIX = "device_";

    private DeviceLogger() {
    }

    public static void i(String tag, String msg) {
        L.i(PREFIX + tag, msg);
    }

    public static void e(String tag, String msg) {
        L.e(PREFIX + tag, msg);
    }
}
