/*
 * Holds one scanned mesh device's MAC text and integer mesh address. Both are set and read through
 * plain accessors, and nothing is checked on set.
 */
package com.calverex.smart.android.blemesh.bean;

/**
 * A mesh device found by a scan.
 */
public class SearchDeviceBean {
    private String macAdress;
    private int meshAddress;

    public String getMacAdress() { return macAdress; }
    public void setMacAdress(String macAdress) { this.macAdress = macAdress; }
    public int getMeshAddress() { return meshAddress; }
    public void setMeshAddress(int meshAddress) { this.meshAddress = meshAddress; }
}
