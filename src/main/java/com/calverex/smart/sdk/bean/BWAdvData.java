/*
 * Extends BWAuthData with the device's advertised MAC address and a pskLevel; both are plain
 * fields, null and 0 until set.
 */
package com.calverex.smart.sdk.bean;

public class BWAdvData extends BWAuthData {
    /**
     * 设备广播mac
     */
    private String address;
    /**
     * pskLevel
     */
    private int   pskLevel;

    public String getAddress() {
        return address;
    }

    public int getPskLevel() {
        return pskLevel;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setPskLevel(int pskLevel) {
        this.pskLevel = pskLevel;
    }
}
