package com.calverex.smart.interior.event;

import java.util.Map;

/**
 * Data points a device reported, with their times and where they came from, told on the SDK's event bus.
 */
public class DeviceDpsUpdateEventModel {
    private String devId;
    /**
     * A string here, unlike the dps maps in DeviceRespBean, so listeners parse it.
     */
    private String dps;
    private Map<String, Long> dpsTime;
    /**
     * The source of the update; DeviceOnlineStatusEventModel uses 1 for BLE, but no codes are
     * defined here.
     */
    private int from;

    public String getDevId() {
        return devId;
    }

    public void setDevId(String devId) {
        this.devId = devId;
    }

    public String getDps() {
        return dps;
    }

    public void setDps(String dps) {
        this.dps = dps;
    }

    public Map<String, Long> getDpsTime() {
        return dpsTime;
    }

    public void setDpsTime(Map<String, Long> dpsTime) {
        this.dpsTime = dpsTime;
    }

    public int getFrom() {
        return from;
    }

    public void setFrom(int from) {
        this.from = from;
    }
}
