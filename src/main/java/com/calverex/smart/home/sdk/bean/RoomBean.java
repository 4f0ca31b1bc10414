/*
 * Carries a room's id, name, display order and appearance fields, plus device and group lists that
 * stay null until set. Equality and hashing use roomId only.
 */
package com.calverex.smart.home.sdk.bean;

import com.calverex.smart.sdk.bean.DeviceBean;
import com.calverex.smart.sdk.bean.GroupBean;
import java.util.List;

/**
 * A room of a home, with its devices and groups once the home's relations are loaded.
 */
public class RoomBean {
    private long roomId;
    private String name;
    /**
     * Stays zero until set, and this class does no sorting by it.
     */
    private int displayOrder;
    private String background;
    private String iconUrl;
    private List<DeviceBean> deviceList;
    private List<GroupBean> groupList;

    public long getRoomId() {
        return roomId;
    }

    public void setRoomId(long roomId) {
        this.roomId = roomId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getDisplayOrder() {
        return displayOrder;
    }

    public void setDisplayOrder(int displayOrder) {
        this.displayOrder = displayOrder;
    }

    public String getBackground() {
        return background;
    }

    public void setBackground(String background) {
        this.background = background;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public List<DeviceBean> getDeviceList() {
        return deviceList;
    }

    /**
     * Keeps the caller's list itself, so later changes to that list show through getDeviceList.
     */
    public void setDeviceList(List<DeviceBean> deviceList) {
        this.deviceList = deviceList;
    }

    public List<GroupBean> getGroupList() {
        return groupList;
    }

    public void setGroupList(List<GroupBean> groupList) {
        this.groupList = groupList;
    }

    /**
     * Two beans are equal when their roomIds match, whatever their names or lists. For example,
     * room 7 named "Kitchen" equals room 7 named "Hall". Null or a non-RoomBean gives false.
     */
    @Override
    public boolean equals(Object o) {
        return o instanceof RoomBean && ((RoomBean) o).roomId == roomId;
    }

    @Override
    public int hashCode() {
        // Hashes the same field that equals compares, so equal rooms share a hash code as HashSet
        // and HashMap require. A set of rooms therefore keeps one entry per roomId.
        return Long.hashCode(roomId);
    }
}
