/*
 * Data holder for one room: id, name, icon and background, display order, a selection flag, and
 * the devices and groups placed in it.
 */
package com.calverex.sdk.home.bean;

import com.calverex.smart.home.sdk.bean.DeviceAndGroupInRoomBean;

import java.util.List;

public class RoomResponseBean {


    private String background;
    private int displayOrder;
    private String iconUrl;
    private long id;
    /**
     * The devices and groups in the room; the getter returns this same list, so edits a caller
     * makes to it change the room's data.
     */
    private List<DeviceAndGroupInRoomBean> ids;
    private String name;
    /**
     * A selection flag that defaults to false and changes only through setSel.
     */
    private boolean sel;

    public String getBackground() {
        return background;
    }

    public int getDisplayOrder() {
        return displayOrder;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public long getId() {
        return id;
    }

    public List<DeviceAndGroupInRoomBean> getIds() {
        return ids;
    }

    public String getName() {
        return name;
    }

    public boolean isSel() {
        return sel;
    }

    public void setBackground(String background) {
        this.background = background;
    }

    public void setDisplayOrder(int displayOrder) {
        this.displayOrder = displayOrder;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setIds(List<DeviceAndGroupInRoomBean> ids) {
        this.ids = ids;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setSel(boolean sel) {
        this.sel = sel;
    }
}
