package com.calverex.smart.interior.enums;

/**
 * The kinds of parent an item can hang under in a home's relations, with the type code the cloud
 * uses for each (also the keys of the relation JSON).
 */
public enum BizParentTypeEnum {
    /**
     * Codes skip 4; keep each as the cloud sends it, since relation JSON keys use them.
     */
    LOCATION(1),
    MESH(2),
    ROOM(3),
    GROUP(5),
    DEVICE(6);

    private final int type;

    BizParentTypeEnum(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
