package com.calverex.smart.android.ble.builder;

/**
 * A BLE connection wanted: the device, how insistently, and whether to connect directly.
 */
public class BleConnectBuilder {
    public enum Level { NORMAL, FORCE }

    public String devId;
    /**
     * NORMAL unless setLevel is called; setLevel(null) leaves the level null.
     */
    public Level level = Level.NORMAL;
    public boolean directConnect;

    /**
     * Each setter returns this so calls chain. The fields are public and may also be set directly.
     */
    public BleConnectBuilder setDevId(String devId) {
        this.devId = devId;
        return this;
    }

    public BleConnectBuilder setLevel(Level level) {
        this.level = level;
        return this;
    }

    public BleConnectBuilder setDirectConnect(boolean directConnect) {
        this.directConnect = directConnect;
        return this;
    }
}
