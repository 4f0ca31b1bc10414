package com.calverex.smart.interior.event;

/**
 * A device's state changed (mode: 5 online state), told on the SDK's event bus; subDevId names the
 * device behind a gateway when there is one.
 */
public class DevUpdateEventModel {
    /**
     * Only mode 5, online state, is named; other values aren't defined here.
     */
    private final int mode;
    private final String devId;
    /**
     * May be null when no device behind a gateway is meant.
     */
    private final String subDevId;

    public DevUpdateEventModel(int mode, String devId, String subDevId) {
        this.mode = mode;
        this.devId = devId;
        this.subDevId = subDevId;
    }

    public int getMode() {
        return mode;
    }

    public String getDevId() {
        return devId;
    }

    public String getSubDevId() {
        return subDevId;
    }
}
