/*
 * Plain holder for five strings tied to one device: beacon key, device ID, key11, local key and
 * secret key, each with a getter and setter and no checks.
 */
package com.calverex.sdk.config.bean;

public class BWPreActiveBean {

    /**
     * Fields have package access, so classes in this package can read or write them without the
     * accessors.
     */
    String beaconKey;

    String devId;

    //蓝牙密钥
    String key11;

    String localKey;

    String secretKey;

    public String getBeaconKey() {
        return beaconKey;
    }

    public String getDevId() {
        return devId;
    }

    public String getKey11() {
        return key11;
    }

    public String getLocalKey() {
        return localKey;
    }

    public String getSecretKey() {
        return secretKey;
    }

    public void setBeaconKey(String beaconKey) {
        this.beaconKey = beaconKey;
    }

    public void setDevId(String devId) {
        this.devId = devId;
    }

    public void setKey11(String key11) {
        this.key11 = key11;
    }

    public void setLocalKey(String localKey) {
        this.localKey = localKey;
    }

    public void setSecretKey(String secretKey) {
        this.secretKey = secretKey;
    }
}
