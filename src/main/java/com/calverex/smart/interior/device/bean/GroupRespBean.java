/*
 * Holds one group's cloud record as plain fields with getters and setters and no logic of its own.
 * Members are listed by device id in devIds, while the group's own state sits in dps and dpName.
 * Setters store the given lists and maps themselves, so later changes made through either side
 * show in both.
 */
package com.calverex.smart.interior.device.bean;

import java.util.List;
import java.util.Map;

/**
 * A group of devices as the cloud describes it: its product, members and state.
 */
public class GroupRespBean {
    /**
     * A long, the same type the group cache lookups take as groupId; it stays 0 when never set.
     */
    private long id;
    private String name;
    private String productId;
    private String productVer;
    private String category;
    private int groupType;
    /**
     * Null until set, and nothing here checks that the ids are distinct or name known devices.
     */
    private List<String> devIds;
    private String localId;
    private String meshId;
    private Map<String, Object> dps;
    private Map<String, String> dpName;
    private boolean share;
    private long resptime;
    private int displayOrder;
    /**
     * The two orders are kept apart and both default to 0, so groups that never had them set tie.
     */
    private int homeDisplayOrder;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getProductVer() {
        return productVer;
    }

    public void setProductVer(String productVer) {
        this.productVer = productVer;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public int getGroupType() {
        return groupType;
    }

    public void setGroupType(int groupType) {
        this.groupType = groupType;
    }

    public List<String> getDevIds() {
        return devIds;
    }

    public void setDevIds(List<String> devIds) {
        this.devIds = devIds;
    }

    public String getLocalId() {
        return localId;
    }

    public void setLocalId(String localId) {
        this.localId = localId;
    }

    public String getMeshId() {
        return meshId;
    }

    public void setMeshId(String meshId) {
        this.meshId = meshId;
    }

    public Map<String, Object> getDps() {
        return dps;
    }

    public void setDps(Map<String, Object> dps) {
        this.dps = dps;
    }

    public Map<String, String> getDpName() {
        return dpName;
    }

    public void setDpName(Map<String, String> dpName) {
        this.dpName = dpName;
    }

    public boolean isShare() {
        return share;
    }

    /**
     * Named setShare over a plain share field, while DeviceRespBean's setter for its share flag is
     * setIsShare.
     */
    public void setShare(boolean share) {
        this.share = share;
    }

    public long getResptime() {
        return resptime;
    }

    public void setResptime(long resptime) {
        this.resptime = resptime;
    }

    public int getDisplayOrder() {
        return displayOrder;
    }

    public void setDisplayOrder(int displayOrder) {
        this.displayOrder = displayOrder;
    }

    public int getHomeDisplayOrder() {
        return homeDisplayOrder;
    }

    public void setHomeDisplayOrder(int homeDisplayOrder) {
        this.homeDisplayOrder = homeDisplayOrder;
    }
}
