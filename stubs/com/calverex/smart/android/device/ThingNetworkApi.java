/*
 * Stand-in for the native network library's Java facade (the library itself is not served by any
 * registry). Only the members the SDK calls are here, doing their work in Java.
 */
package com.calverex.smart.android.device;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public final class ThingNetworkApi {

    private ThingNetworkApi() {
    }

    /**
     * Decrypts a protocol-3.3 payload: AES-128 (ECB, PKCS#5) under the 16-character local key.
     * Null when the key does not fit the data.
     */
    public static byte[] parseAesData(byte[] data, String localKey) {
        if (data == null || localKey == null) {
            return null;
        }
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(localKey.getBytes(StandardCharsets.UTF_8), "AES"));
            return cipher.doFinal(data);
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            return null;
        }
    }
}
