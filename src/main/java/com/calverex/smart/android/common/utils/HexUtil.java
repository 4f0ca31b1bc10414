package com.calverex.smart.android.common.utils;

/**
 * Bytes to lower-case hex text and back.
 */
public final class HexUtil {

    private HexUtil() {
    }

    public static String bytesToHexString(byte[] bytes) {
        if (bytes == null) {
            return null;
        }
        StringBuilder hex = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            // High nibble then low nibble, masked so a negative byte still gives two digits:
            // (byte) 0xA5 gives "a5".
            hex.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
        }
        return hex.toString();
    }

    /**
     * Null for null or empty text; an odd-length text is read as if it began with a 0.
     */
    public static byte[] hexStringToBytes(String hex) {
        if (hex == null || hex.isEmpty()) {
            return null;
        }
        String text = hex.length() % 2 == 0 ? hex : "0" + hex;
        byte[] bytes = new byte[text.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            // Throws NumberFormatException on a non-hex pair. "abc" is read as "0abc", giving
            // {0x0a, 0xbc}.
            bytes[i] = (byte) Integer.parseInt(text.substring(2 * i, 2 * i + 2), 16);
        }
        return bytes;
    }
}
