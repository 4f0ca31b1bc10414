package com.calverex.smart.sdk;

import com.calverex.sdk.bluetooth.BleDataUtil;

/**
 * Byte helpers of the raw BLE data; the work is BleDataUtil's.
 */
public final class ByteProcessingUtil {
    private ByteProcessingUtil() {
    }

    public static byte[] stringToByte(String text) {
        return BleDataUtil.stringToBytes(text);
    }

    public static byte[] mergeBytes(byte[] first, byte[] second) {
        return BleDataUtil.concat(first, second);
    }
}
