package com.calverex.smart.home.sdk.bean;

/**
 * A device (type 6) or group (type 5) moved into a room, with its new display order there.
 */
public class UniversalBean {
    private String id;
    private int type;
    /**
     * Reads 0 when never set; an int cannot mark it as absent.
     */
    private int displayOrder;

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

    public int getDisplayOrder() {
        return displayOrder;
    }

    public void setDisplayOrder(int displayOrder) {
        this.displayOrder = displayOrder;
    }
}
