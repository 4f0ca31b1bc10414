package com.calverex.smart.android.device.enums;

/**
 * How a data point may be used: read only, read and write, or write only.
 */
public enum ModeEnum {
    RO("ro"),
    RW("rw"),
    WR("wr");

    /**
     * The lower-case text used in SchemaBean.mode.
     */
    private final String type;

    ModeEnum(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }
}
