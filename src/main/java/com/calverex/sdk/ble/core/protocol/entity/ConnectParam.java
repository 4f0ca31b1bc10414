package com.calverex.sdk.ble.core.protocol.entity;

/**
 * Who a device is: its uuid.
 */
public class ConnectParam {
    /**
     * Public and mutable, unlike ConnectOpt's address.
     */
    public String uuid;

    public ConnectParam(String uuid) {
        this.uuid = uuid;
    }
}
