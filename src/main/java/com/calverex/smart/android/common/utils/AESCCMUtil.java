package com.calverex.smart.android.common.utils;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AESCCM encryption and decryption is available only when the device supports or
 * implements the corresponding algorithm.
 *
 * AES-CCM 加解密，只有设备支持或者实现相应的算法才可以。
 *
 */
public class AESCCMUtil {

    /**
     * AESCCM authentication encryption
     *
     * @param plainText The text to encrypt
     * @param key The AES key
     * @param iv The nonce used for the operation
     * @param aad Additional authenticated data (AAD), may be null
     * @param tagLength Indicates the tag length in bits
     * @return Encrypted result
     */
    public static ResultBean encrypt(byte[] plainText
                                     , byte[] key
                                     , byte[] iv
                                     , byte[] aad
                                     , int tagLength
    ) throws InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        SecretKeySpec secretKey = getSecretKeyFromBytes(key);
        Cipher cipher = Cipher.getInstance("AES/CCM/NoPadding");
        // CCM takes its tag length in bits and its nonce through GCMParameterSpec. If the provider
        // rejects either value, init throws InvalidAlgorithmParameterException.
        GCMParameterSpec parameterSpec = new GCMParameterSpec(tagLength, iv);
        cipher.init(Cipher.ENCRYPT_MODE, secretKey, parameterSpec);

        // AAD must be given before doFinal, and decrypt must be passed the same AAD or the tag
        // check fails.
        if (null != aad) {
            cipher.updateAAD(aad);
        }

        // Encrypt data and get encrypted data
        byte[] cipherText = cipher.doFinal(plainText);

        // Example: tagLength 128 gives 16 bytes, so a 20-byte plaintext yields 36 bytes, split
        // into 20 bytes of ciphertext and a 16-byte mic.
        int tagByteLength = tagLength / 8;
        // Ciphertext without the trailing tag
        byte[] authenTag = Arrays.copyOfRange(cipherText, 0, cipherText.length - tagByteLength);

        // Get mic, the last tagLength / 8 bytes of cipherText
        byte[] mic = Arrays.copyOfRange(cipherText, authenTag.length, cipherText.length);

        // The iv array is kept by reference, not copied.
        return new ResultBean(authenTag, mic, iv);
    }

    /**
     * AESCCM Validation decryption
     *
     * @param resultBean Ciphertext Abstract Data Structure
     * @param key The AES key
     * @param aad Additional authenticated data (AAD), may be null
     * @param tagLength Indicates the tag length in bits
     * @return Decrypted result
     */
    public static byte[] decrypt(ResultBean resultBean
            , byte[] key
            , byte[] aad, int tagLength
    ) throws InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        SecretKeySpec secretKey = getSecretKeyFromBytes(key);
        Cipher cipher = Cipher.getInstance("AES/CCM/NoPadding");
        // tagLength must match the value used to encrypt, which is the mic length times 8.
        GCMParameterSpec parameterSpec = new GCMParameterSpec(tagLength, resultBean.getNonce());
        cipher.init(Cipher.DECRYPT_MODE, secretKey, parameterSpec);

        if (null != aad)
            cipher.updateAAD(aad);

        // Rebuilds the ciphertext followed by tag layout that doFinal expects, so the two copies
        // must stay in this order.
        byte[] cipherText = new byte[resultBean.getCiphertext().length + resultBean.getMic().length];
        System.arraycopy(resultBean.getCiphertext(), 0, cipherText, 0, resultBean.getCiphertext().length);
        System.arraycopy(resultBean.getMic(), 0, cipherText, resultBean.getCiphertext().length, resultBean.getMic().length);

        // doFinal checks the tag first. A wrong key, nonce, AAD or tag length throws an exception
        // instead of returning plaintext.
        return cipher.doFinal(cipherText);
    }

    /**
     * Generate a key
     *
     * @return key
     */
    public static SecretKeySpec getSecretKeyFromBytes(byte[] key) {
        return new SecretKeySpec(key, "AES");
    }

    /**
     * Ciphertext Encapsulation Object
     *
     * Inside a package is the result of an AESCCM encryption operation
     *
     * The ciphertext is divided into two parts: the MIC and the remaining ciphertext.
     * For decryption the two parts are spliced together again and then decrypted for validation.
     *
     */
    public static class ResultBean {
        // This is the actual ciphertext
        private byte[] ciphertext;

        // The authentication tag, a byte array of m/8 bytes, where m is the length of the incoming tag
        private byte[] mic;

        // A random number, which is required for the operation of AES - CCM
        private byte[] nonce;

        /**
         * Ciphertext Encapsulation Object
         *
         * @param ciphertext aes ccm ciphertext
         * @param mic authentication tag
         * @param nonce random number
         */
        public ResultBean(byte[] ciphertext, byte[] mic, byte[] nonce) {
            // Arrays are stored by reference, so later changes to the caller's arrays show up
            // here.
            this.ciphertext = ciphertext;
            this.mic = mic;
            this.nonce = nonce;
        }

        public String bytesToHex(byte[] bytes) {
            StringBuilder hexString = new StringBuilder();
            for (byte b : bytes) {
                // Each byte becomes two lowercase hex digits, for example -1 gives "ff". A null
                // array throws NullPointerException.
                hexString.append(String.format("%02x", b));
            }
            return hexString.toString();
        }

        public byte[] getCiphertext() {
            return ciphertext;
        }

        public byte[] getMic() {
            return mic;
        }

        public byte[] getNonce() {
            return nonce;
        }

        public void setCiphertext(byte[] ciphertext) {
            this.ciphertext = ciphertext;
        }

        public void setMic(byte[] mac) {
            this.mic = mac;
        }

        public void setNonce(byte[] nonce) {
            this.nonce = nonce;
        }

        @Override
        public String toString() {
            // Every field is passed to bytesToHex, so a null field makes toString throw.
            return "Ciphertext: " + bytesToHex(ciphertext) + "\n" +
                    "MIC: " + bytesToHex(mic) + "\n" +
                    "Nonce: " + bytesToHex(nonce);
        }
    }

}
