/*
 * Holds one item's sort data with no logic of its own: an item id and type code, the room it
 * belongs to, and two integer ordering positions. The int fields default to 0 and the strings to
 * null when they are never set.
 */
package com.calverex.sdk.home.bean;

public class DeviceSortResponseBean {

    private String bizId;
    private String roomId;
    private int bizType;
    private int displayOrder;
    /**
     * Kept separate from displayOrder, so the same item can hold a different position in this
     * ordering.
     */
    private int homeDisplayOrder;

    public String getBizId() {
        return bizId;
    }

    public int getBizType() {
        return bizType;
    }

    public int getDisplayOrder() {
        return displayOrder;
    }

    public int getHomeDisplayOrder() {
        return homeDisplayOrder;
    }

    public String getRoomId() {
        return roomId;
    }

    public void setBizId(String bizId) {
        this.bizId = bizId;
    }

    public void setBizType(int bizType) {
        this.bizType = bizType;
    }

    public void setDisplayOrder(int displayOrder) {
        this.displayOrder = displayOrder;
    }

    public void setHomeDisplayOrder(int homeDisplayOrder) {
        this.homeDisplayOrder = homeDisplayOrder;
    }

    public void setRoomId(String roomId) {
        this.roomId = roomId;
    }
}
