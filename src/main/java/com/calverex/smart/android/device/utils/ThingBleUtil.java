package com.calverex.smart.android.device.utils;

import java.util.Locale;

/**
 * BLE address helpers.
 */
public final class ThingBleUtil {
    private ThingBleUtil() {
    }

    /** The address in lower case (null stays null). */
    public static String toLowMac(String mac) {
        return mac == null ? null : mac.toLowerCase(Locale.ROOT);
    }
}
