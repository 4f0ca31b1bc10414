package com.calverex.smart.android.device.utils;

/**
 * Bluetooth helpers for device records.
 */
public final class ThingBleUtil {

    private ThingBleUtil() {
    }

    /**
     * A MAC address in one form, lower case without separators ("AA:BB:CC:DD:EE:FF" becomes
     * "aabbccddeeff"); null for null.
     */
    public static String convertMac(String mac) {
        return mac == null ? null : mac.replace(":", "").replace("-", "").toLowerCase();
    }
}
