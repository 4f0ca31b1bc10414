/*
 * Hashes bytes, or UTF-8 text, with SHA-256, then renders the 32-byte digest as 64 lower-case hex
 * characters or 44 Base64 characters.
 */
package com.calverex.smart.android.common.utils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * SHA-256 digests as hex or Base64 text.
 */
public final class SHA256Util {

    private SHA256Util() {
    }

    private static byte[] digest(byte[] data) {
        try {
            return MessageDigest.getInstance("SHA-256").digest(data);
        } catch (NoSuchAlgorithmException e) {
            // Java platforms must provide SHA-256, so this is rethrown unchecked rather than
            // declared.
            throw new IllegalStateException(e);
        }
    }

    public static String sha256(byte[] data) {
        return HexUtil.bytesToHexString(digest(data));
    }

    public static String sha256(String text) {
        // A null text throws NullPointerException here.
        return sha256(text.getBytes(StandardCharsets.UTF_8));
    }

    public static String getBase64Hash(String text) {
        return new String(Base64.encodeBase64(digest(text.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
    }
}
