/*
 * Holds a check result as a business code, an encrypted key string and a random string, each read
 * and written through plain accessors.
 */
package com.calverex.smart.android.ble.api;

public class CheckResultBean {
    /**
     * Stays 0 until setBusinessCode is called.
     */
    private int businessCode;
    private String encryptedKey;

    public int getBusinessCode() {
        return businessCode;
    }

    public String getEncryptedKey() {
        return encryptedKey;
    }

    public String getRandom() {
        return random;
    }

    private String random;

    public void setBusinessCode(int businessCode) {
        this.businessCode = businessCode;
    }

    public void setEncryptedKey(String encryptedKey) {
        this.encryptedKey = encryptedKey;
    }

    public void setRandom(String random) {
        this.random = random;
    }
}
