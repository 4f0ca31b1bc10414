package com.calverex.sdk.bluetooth;

import com.calverex.smart.android.common.utils.HexUtil;

/**
 * Byte helpers of the BLE replies.
 */
public final class BytesUtil {
    private BytesUtil() {
    }

    /**
     * Gives whatever form HexUtil writes.
     */
    public static String bytesToHexString(byte[] bytes) {
        return HexUtil.bytesToHexString(bytes);
    }
}
