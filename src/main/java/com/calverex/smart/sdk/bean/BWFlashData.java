package com.calverex.smart.sdk.bean;

/**
 * A beacon Wi-Fi device's flash data from the cloud: its MAC, uuid and key.
 */
public class BWFlashData {
    /**
     * All fields start null, and the setters store whatever they are given without checks.
     */
    private String mac;
    private String uuid;
    private String key;

    public String getMac() { return mac; }
    public void setMac(String mac) { this.mac = mac; }
    public String getUuid() { return uuid; }
    public void setUuid(String uuid) { this.uuid = uuid; }
    public String getKey() { return key; }
    public void setKey(String key) { this.key = key; }
}
