package com.calverex.smart.interior.device.bean;

/**
 * The ways the app reaches a device.
 */
public enum CommunicationEnum {
    /**
     * These numbers match CommunicationModuleT.type; hasCommunicationMode compares on them.
     */
    LAN(0),
    MQTT(1),
    BLE(2),
    THING_MATTER(3);

    private final int type;

    CommunicationEnum(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }

    /**
     * The way of that type, null for none.
     */
    public static CommunicationEnum getEnum(int type) {
        // Linear scan; an unknown type such as 4 gives null, so check before use.
        for (CommunicationEnum value : values()) {
            if (value.type == type) {
                return value;
            }
        }
        return null;
    }
}
