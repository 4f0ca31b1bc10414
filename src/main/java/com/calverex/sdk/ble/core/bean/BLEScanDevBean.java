/*
 * Holds what one scanned advert yields about a device. The constructor sets the identity fields,
 * and a single call to setBLEDevBeanInfo fills the rest, overwriting all twelve at once.
 */
package com.calverex.sdk.ble.core.bean;

/**
 * What an advert says about a device.
 */
public class BLEScanDevBean {
    public String name;
    public String address;
    /**
     * Signal strength of the advert, as the scan reported it.
     */
    public int rssi;
    public String devUuId;
    public boolean isBind;
    public boolean isShare;
    public int flag;
    public String productId;
    public byte[] productIdRaw;
    public byte[] scanRecord;
    public String mac;
    public String encryptedKey;
    public boolean isQRDevice;
    public boolean isRoam;
    public int category;
    public int deviceType;

    public BLEScanDevBean(String name, String address, int rssi, String devUuId) {
        this.name = name;
        this.address = address;
        this.rssi = rssi;
        this.devUuId = devUuId;
    }

    /**
     * The beacon parsers here always pass 400 as category. BeaconFrameParser passes the message
     * key as both mac and encryptedKey, with deviceType 500. BeaconAdvertParser leaves
     * productIdRaw, mac and encryptedKey null, with deviceType 0.
     */
    public void setBLEDevBeanInfo(boolean isBind, boolean isShare, int flag, String productId, byte[] productIdRaw,
                                  byte[] scanRecord, String mac, String encryptedKey, boolean isQRDevice, boolean isRoam,
                                  int category, int deviceType) {
        this.isBind = isBind;
        this.isShare = isShare;
        this.flag = flag;
        this.productId = productId;
        this.productIdRaw = productIdRaw;
        this.scanRecord = scanRecord;
        this.mac = mac;
        this.encryptedKey = encryptedKey;
        this.isQRDevice = isQRDevice;
        this.isRoam = isRoam;
        this.category = category;
        this.deviceType = deviceType;
    }
}
