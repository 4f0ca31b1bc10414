package com.calverex.smart.android.common.utils;

/**
 * Standard Base64 over bytes; decoding skips characters outside the alphabet, such as line breaks.
 */
public final class Base64 {

    private Base64() {
    }

    public static byte[] encodeBase64(byte[] data) {
        // Standard alphabet with padding and no line breaks.
        return java.util.Base64.getEncoder().encode(data);
    }

    public static byte[] decodeBase64(byte[] data) {
        return java.util.Base64.getMimeDecoder().decode(data);
    }
}
