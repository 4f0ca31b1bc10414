/*
 * One entry of getMultiControlDeviceList, holding a device's id, display name, room name and icon
 * link as plain text.
 */
package com.calverex.smart.android.device.bean;

/**
 * A device of a home that supports multi-control.
 */
public class MultiControlDevInfoBean {
    /**
     * The id the per-device calls of IThingDeviceMultiControl take as devId.
     */
    private String devId;
    private String name;
    private String roomName;
    private String iconUrl;

    public String getDevId() {
        return devId;
    }

    public void setDevId(String devId) {
        this.devId = devId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getRoomName() {
        return roomName;
    }

    public void setRoomName(String roomName) {
        this.roomName = roomName;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }
}
