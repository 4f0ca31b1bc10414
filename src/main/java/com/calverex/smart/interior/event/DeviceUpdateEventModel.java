package com.calverex.smart.interior.event;

/**
 * A device was added (mode 0) or removed (mode 1) from the home, told on the SDK's event bus.
 */
public class DeviceUpdateEventModel {
    /**
     * A public final field with no getter, read directly: 0 added, 1 removed.
     */
    public final int mode;
    private final String devId;
    private final String meshId;

    public DeviceUpdateEventModel(int mode, String devId, String meshId) {
        this.mode = mode;
        this.devId = devId;
        this.meshId = meshId;
    }

    public String getDevId() {
        return devId;
    }

    public String getMeshId() {
        return meshId;
    }
}
