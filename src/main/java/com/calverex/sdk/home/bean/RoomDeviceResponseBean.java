package com.calverex.sdk.home.bean;

/**
 * A device (type 6) or group (type 5) in a room, with its display order there.
 */
public class RoomDeviceResponseBean {
    /**
     * 5 for a group, 6 for a device; these are the codes in
     * ThingHomeRelationCacheManager.HomeDataType.
     */
    private int type;
    private String id;
    private int displayOrder;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getDisplayOrder() {
        return displayOrder;
    }

    public void setDisplayOrder(int displayOrder) {
        this.displayOrder = displayOrder;
    }
}
