package com.calverex.smart.interior.enums;

/**
 * A LAN gateway's activation state as its hardware beacon reports it.
 */
public enum ActiveEnum {
    /**
     * Codes 0 to 3 as the beacon sends them; nothing here looks one up by code.
     */
    UNACTIVE(0), LOCAL_UNACTIVE(1), ACTIVED(2), LOCAL_ACTIVED(3);

    private final int type;

    ActiveEnum(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
