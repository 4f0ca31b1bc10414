package com.calverex.smart.interior.enums;

/**
 * LAN frame types the Matter pipelines send and hear.
 */
public enum FrameTypeEnum {
    /**
     * 0x40 is 64; compare with IDeviceHardwareResponseListener's type.
     */
    FRM_LAN_EXT_STREAM(0x40);

    private final int type;

    FrameTypeEnum(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
