/*
 * Static helpers that build byte payloads: a big-endian two-byte value, concatenation that skips
 * null parts, UTF-8 text, and hex text decoding.
 */
package com.calverex.smart.sdk;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

/**
 * Byte helpers of the BLE mesh payloads (big-endian) and the BLE raw data.
 */
public final class ByteProcessingUtil {
    private ByteProcessingUtil() {
    }

    public static byte[] intToByte2(int value) {
        // Keeps only the low 16 bits: 0x1234 gives {0x12, 0x34}, and 0x12345 gives {0x23, 0x45}.
        return new byte[]{(byte) (value >> 8), (byte) value};
    }

    public static byte[] mergeBytes(byte[]... parts) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (byte[] part : parts) {
            if (part != null) {
                out.write(part, 0, part.length);
            }
        }
        return out.toByteArray();
    }

    public static byte[] stringToByte(String text) {
        return text.getBytes(StandardCharsets.UTF_8);
    }

    public static byte[] hexStringToBytes(String hex) {
        if (hex == null) {
            return new byte[0];
        }
        // An odd length drops the last character, so "abc" yields the single byte 0xab; a non-hex
        // pair throws NumberFormatException.
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return bytes;
    }
}
