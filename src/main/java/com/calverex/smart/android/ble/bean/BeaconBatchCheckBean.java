/*
 * Mutable holder for one batch-check result: a success flag, an integer flag and type, an error
 * code, s2 and a MAC string, each with a plain getter and setter and no validation.
 */
package com.calverex.smart.android.ble.bean;

public class BeaconBatchCheckBean {

    /**
     * Fields keep Java defaults (false, 0, null) until their setters run.
     */
    private boolean success;
    private int flag;
    private int type;
    private String errorCode;

    private String s2;
    private String mac;

    public String getErrorCode() {
        return errorCode;
    }

    public int getFlag() {
        return flag;
    }

    public String getMac() {
        return mac;
    }

    public String getS2() {
        return s2;
    }

    public int getType() {
        return type;
    }

    public boolean isSuccess() {
        return success;
    }

    public void setErrorCode(String code) {
        this.errorCode = code;
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }


    public void setMac(String mac) {
        this.mac = mac;
    }

    public void setS2(String s2) {
        this.s2 = s2;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public void setType(int type) {
        this.type = type;
    }
}
