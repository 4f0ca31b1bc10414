package com.calverex.smart.sdk.enums;

/**
 * The channel a data-point publish went out on; its number matches CommunicationEnum's type.
 */
public enum DPEventSrcEnum {
    LAN(0),
    MQTT(1),
    BLE(2),
    MATTER(3);

    /**
     * Stored apart from the ordinal, so reordering the constants keeps these numbers matching
     * CommunicationEnum.
     */
    private final int eventSrc;

    DPEventSrcEnum(int eventSrc) {
        this.eventSrc = eventSrc;
    }

    public int getEventSrc() {
        return eventSrc;
    }
}
