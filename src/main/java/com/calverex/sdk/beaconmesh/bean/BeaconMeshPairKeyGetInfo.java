/*
 * Mutable holder that pairs a device MAC with a device random string and an encrypted value,
 * filled by the constructor and changeable through setters, with no checks on any field.
 */
package com.calverex.sdk.beaconmesh.bean;

public class BeaconMeshPairKeyGetInfo {

    private String deviceRandom;
    private String encryptValue;
    private String mac;

    public BeaconMeshPairKeyGetInfo(String mac, String deviceRandom, String encryptValue) {
        this.mac = mac;
        this.deviceRandom = deviceRandom;
        this.encryptValue = encryptValue;
    }

    public String getDeviceRandom() {
        return deviceRandom;
    }

    public String getEncryptValue() {
        return encryptValue;
    }

    public String getMac() {
        return mac;
    }

    public void setDeviceRandom(String deviceRandom) {
        this.deviceRandom = deviceRandom;
    }

    public void setEncryptValue(String encryptValue) {
        this.encryptValue = encryptValue;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    @Override
    public String toString() {
        // Prints all three fields in full, including encryptValue.
        return "BeaconMeshPairKeyGetInfo{" +
                "mac='" + mac + '\'' +
                ", deviceRandom='" + deviceRandom + '\'' +
                ", encryptValue='" + encryptValue + '\'' +
                '}';
    }
}
