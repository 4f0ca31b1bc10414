/*
 * Encrypts UTF-8 text with a Cipher built from algo, using the key from setKeyValue, and returns
 * the ciphertext as standard Base64. setKeyValue must be called first.
 */
package com.calverex.smart.android.common.utils;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts text with a given algorithm and key, giving Base64.
 */
public class AESUtil {

    private String algo = "AES";
    private byte[] keyValue;

    public void setALGO(String algo) {
        this.algo = algo;
    }

    public void setKeyValue(byte[] keyValue) {
        this.keyValue = keyValue;
    }

    public String encryptWithBase64(String data) throws Exception {
        Cipher cipher = Cipher.getInstance(algo);
        // The key is always typed as AES whatever algo names. AES needs 16, 24 or 32 bytes, or
        // init throws.
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(keyValue, "AES"));
        return java.util.Base64.getEncoder().encodeToString(cipher.doFinal(data.getBytes(StandardCharsets.UTF_8)));
    }
}
