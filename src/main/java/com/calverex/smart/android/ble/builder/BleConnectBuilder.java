package com.calverex.smart.android.ble.builder;

/**
 * Which device to connect over BLE, and how hard to try.
 */
public class BleConnectBuilder {
    public enum Level {
        NORMAL, FORCE
    }

    private String devId;
    private Level level = Level.NORMAL;
    private boolean directConnect;

    public String getDevId() { return devId; }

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
