/*
 * Groups advertising data, flash data and a MAC taken from the org data into one package. This mac
 * is stored apart from BWAdvData's address, and nothing here keeps the two in step.
 */
package com.calverex.smart.sdk.bean;

public class BWFlashPackage {
    /**
     * 广播数据
     */
    private BWAdvData bWAdvData;
    /**
     * flash数据
     */
    private BWFlashData bWFlashData;
    /**
     * org数据中带的mac
     */
    private String mac;

    public BWAdvData getBWAdvData() {
        return bWAdvData;
    }

    public BWFlashData getBWFlashData() {
        return bWFlashData;
    }

    public String getMac() {
        return mac;
    }

    public void setBWAdvData(BWAdvData bWAdvData) {
        this.bWAdvData = bWAdvData;
    }

    public void setBWFlashData(BWFlashData bWFlashData) {
        this.bWFlashData = bWFlashData;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }
}
