package com.calverex.sdk.ble.core.protocol.entity;

/**
 * How to reach a device: its BLE address.
 */
public class ConnectOpt {
    /**
     * Fixed when the object is made.
     */
    private final String address;

    public ConnectOpt(String address) {
        this.address = address;
    }

    public String getAddress() {
        return address;
    }
}
