package com.calverex.sdk.hardware.enums;

/**
 * The kinds of frame on a device's LAN connection.
 */
public enum FrameTypeEnum {
    /** Data points to the device: {"dps": {...}}, encrypted under its local key. */
    CONTROL(1),
    /** Data points the device reports, encrypted the same way. */
    STATUS(2),
    /** Keeps the connection alive; the device answers each one. */
    HEART_BEAT(3),
    /** Asks the device for its info, which it answers encrypted under its local key. */
    LAN_REQUEST_DEVICE_TYPE(4);

    /**
     * The value written to and read from a frame's type field. The devices use the same numbers,
     * so changing one breaks that frame kind.
     */
    private final int type;

    FrameTypeEnum(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
