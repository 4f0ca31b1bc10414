/*
 * Describes one multi-control group by id, name, numeric type and member data points. The save
 * calls take this shape and report it back.
 */
package com.calverex.smart.android.device.bean;

import java.util.List;

/**
 * A multi-control group: data points of several devices that follow each other.
 */
public class MultiControlBean {
    /**
     * A primitive, so an id that was never set reads 0.
     */
    private long id;
    private String groupName;
    /**
     * A primitive int, so an unset type reads 0.
     */
    private int groupType;
    /**
     * Members are DeviceDpInfoBean entries; the list may be null.
     */
    private List<DeviceDpInfoBean> groupDetail;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public int getGroupType() {
        return groupType;
    }

    public void setGroupType(int groupType) {
        this.groupType = groupType;
    }

    public List<DeviceDpInfoBean> getGroupDetail() {
        return groupDetail;
    }

    public void setGroupDetail(List<DeviceDpInfoBean> groupDetail) {
        this.groupDetail = groupDetail;
    }
}
