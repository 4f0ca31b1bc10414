package com.calverex.smart.android.device.utils;

import java.util.Locale;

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
        // Both ':' and '-' separators are dropped, so "AA-BB-CC-DD-EE-FF" also gives
        // "aabbccddeeff".
        return mac == null ? null : mac.replace(":", "").replace("-", "").toLowerCase();
    }

    /** The address in lower case (null stays null). */
    public static String toLowMac(String mac) {
        // Separators are kept and only the case changes: "AA:BB" gives "aa:bb".
        return mac == null ? null : mac.toLowerCase(Locale.ROOT);
    }

    /**
     * Whether bit {@code bit} (0 the lowest) is set in a Bluetooth capability map written as hex
     * digits; false for none or text that is not hex.
     */
    public static boolean parseBleDeviceCapability(String capability, int bit) {
        if (capability == null || capability.isEmpty()) {
            return false;
        }
        try {
            // BigInteger takes any length, so maps wider than 64 bits still work. Example: "0A" is
            // binary 1010, so bit 1 gives true and bit 0 gives false. A negative bit throws
            // ArithmeticException, which is not caught here.
            return new java.math.BigInteger(capability, 16).testBit(bit);
        } catch (NumberFormatException e) {
            return false;
        }
    }
}
