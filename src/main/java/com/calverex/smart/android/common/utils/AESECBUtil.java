package com.calverex.smart.android.common.utils;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

/**
 * A simple implementation of AESECB. Encryption and decryption use only
 * non-padding and pay attention to the length of the encrypted array.
 * <p>
 *  这是一个简单的 AESECB 的实现，加解密只用无填充方式，并且注意加密数组的长度。
 *
 */
public class AESECBUtil {
    /**
     * AESECB Validation decryption
     *
     * @param data encrypted data
     * @param key The AES key
     * @return Decrypted result
     */
    public static byte[] decrypt(byte[] data
            , byte[] key
    ) throws InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        // The key must be 16, 24 or 32 bytes long or init throws InvalidKeyException.
        SecretKeySpec keySpec = new SecretKeySpec(key, "AES");
        // With NoPadding, data must be a multiple of 16 bytes. For example, 32 bytes works, but 20
        // bytes makes doFinal throw IllegalBlockSizeException.
        Cipher cipher = Cipher.getInstance("AES/ECB/NoPadding");
        cipher.init(Cipher.DECRYPT_MODE, keySpec);
        return cipher.doFinal(data);
    }

    /**
     * AESECB Validation encryption
     *
     * @param data To be encrypted data
     * @param key The AES key
     * @return Encrypted result
     */
    public static byte[] encrypt(byte[] data
            , byte[] key
    ) throws InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        SecretKeySpec keySpec = new SecretKeySpec(key, "AES");
        Cipher cipher = Cipher.getInstance("AES/ECB/NoPadding");
        cipher.init(Cipher.ENCRYPT_MODE, keySpec);
        // Output has the same length as the input, and identical 16-byte input blocks give
        // identical output blocks.
        return cipher.doFinal(data);
    }
}
