package com.calverex.smart.home.sdk.bean;

/**
 * A device (type 6) or group (type 5) in a room, by id.
 */
public class DeviceAndGroupInRoomBean {
    /**
     * An id means nothing without its type, so set the two together.
     */
    private String id;
    private int type;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
