package com.calverex.smart.interior.event;

/**
 * Posted on the SDK's event bus when a device goes online or offline; from says which channel
 * told it (1: BLE).
 */
public class DeviceOnlineStatusEventModel {
    private String devId;
    private boolean online;
    /**
     * Only 1 (BLE) is named; 0, the default, is what a model holds when from is never set.
     */
    private int from;

    public String getDevId() { return devId; }
    public void setDevId(String devId) { this.devId = devId; }
    public boolean isOnline() { return online; }
    public void setOnline(boolean online) { this.online = online; }
    public int getFrom() { return from; }
    public void setFrom(int from) { this.from = from; }
}
