/*
 * Plain mutable holder for one scan result. Every field starts at null, 0 or false and changes
 * only through its setter, with no checks and no links between fields.
 */
package com.calverex.smart.android.ble.api;

/**
 * A device a BLE scan found.
 */
public class ScanDeviceBean {
    private String id;
    private String name;
    private String providerName;
    /**
     * configType and providerName are plain strings; nothing here checks them against
     * BleConfigType.
     */
    private String configType;
    private int deviceType;
    private String address;
    private String uuid;
    /**
     * address and mac are separate fields; setting one does not change the other.
     */
    private String mac;
    /**
     * rssi is stored as given, with no range check.
     */
    private int rssi;
    private String productId;
    /**
     * pidRaw and productId are kept apart; setting one leaves the other as it was.
     */
    private byte[] pidRaw;
    private int flag;
    private boolean isbind;
    private byte[] raw;
    private boolean share;
    private boolean roam;

    public String getId() { return id; }
    public void setId(String id) { this.id = id; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getProviderName() { return providerName; }
    public void setProviderName(String providerName) { this.providerName = providerName; }
    public String getConfigType() { return configType; }
    public void setConfigType(String configType) { this.configType = configType; }
    public int getDeviceType() { return deviceType; }
    public void setDeviceType(int deviceType) { this.deviceType = deviceType; }
    public String getAddress() { return address; }
    public void setAddress(String address) { this.address = address; }
    public String getUuid() { return uuid; }
    public void setUuid(String uuid) { this.uuid = uuid; }
    public String getMac() { return mac; }
    public void setMac(String mac) { this.mac = mac; }
    public int getRssi() { return rssi; }
    public void setRssi(int rssi) { this.rssi = rssi; }
    public String getProductId() { return productId; }
    public void setProductId(String productId) { this.productId = productId; }
    /**
     * The byte-array getters and setters share the caller's array, not a copy, so changing that
     * array afterwards changes the bean.
     */
    public byte[] getPidRaw() { return pidRaw; }
    public void setPidRaw(byte[] pidRaw) { this.pidRaw = pidRaw; }
    public int getFlag() { return flag; }
    public void setFlag(int flag) { this.flag = flag; }
    public boolean isIsbind() { return isbind; }
    public void setIsbind(boolean isbind) { this.isbind = isbind; }
    public byte[] getRaw() { return raw; }
    public void setRaw(byte[] raw) { this.raw = raw; }
    public boolean isShare() { return share; }
    public void setShare(boolean share) { this.share = share; }
    public boolean isRoam() { return roam; }
    public void setRoam(boolean roam) { this.roam = roam; }
}
