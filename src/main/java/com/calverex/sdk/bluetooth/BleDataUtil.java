/*
 * Turns text into UTF-8 bytes and joins two arrays in order, which is how the reset command builds
 * its zero prefix plus JSON body.
 */
package com.calverex.sdk.bluetooth;

import java.nio.charset.StandardCharsets;

/**
 * Byte helpers of the BLE commands.
 */
public final class BleDataUtil {
    private BleDataUtil() {
    }

    public static byte[] stringToBytes(String text) {
        return text.getBytes(StandardCharsets.UTF_8);
    }

    public static byte[] concat(byte[] first, byte[] second) {
        // Neither array may be null; joining [1, 2] and [3] gives [1, 2, 3].
        byte[] out = new byte[first.length + second.length];
        System.arraycopy(first, 0, out, 0, first.length);
        System.arraycopy(second, 0, out, first.length, second.length);
        return out;
    }
}
