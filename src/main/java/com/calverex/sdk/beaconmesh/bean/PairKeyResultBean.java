/*
 * Mutable result of a pair-key fetch holding the MAC, the key, an error code and a success flag,
 * all set independently through setters with nothing keeping them consistent.
 */
package com.calverex.sdk.beaconmesh.bean;

/**
 * 获取PairKey结果数据
 */
public class PairKeyResultBean {

    /**
     * mac地址
     */
    private String mac;

    private String pairKey;

    private String errorCode;

    /**
     * Defaults to false, so a bean whose setSuccess was never called reads as failed.
     */
    private boolean success;

    public String getErrorCode() {
        return errorCode;
    }

    public String getMac() {
        return mac;
    }

    public String getPairKey() {
        return pairKey;
    }

    public boolean isSuccess() {
        return success;
    }

    public void setErrorCode(String errorCode) {
        this.errorCode = errorCode;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public void setPairKey(String pairKey) {
        this.pairKey = pairKey;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    @Override
    public String toString() {
        // The output includes the pair key itself.
        return "PairKeyResultBean{" +
                "mac='" + mac + '\'' +
                ", pairKey='" + pairKey + '\'' +
                ", errorCode='" + errorCode + '\'' +
                ", success=" + success +
                '}';
    }
}
