package com.calverex.smart.sdk.api;

/**
 * Hears an operational Matter device appear on or leave the network.
 */
public interface IOperationalDeviceDiscoveryListener {
    /**
     * discovered is true when the device appears and false when it leaves.
     */
    void onChange(String devId, boolean discovered);
}
