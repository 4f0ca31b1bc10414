/*
 * Holds the inputs for creating a group: the home, the product, the name and the device ids. The
 * setters return nothing, so calls cannot be chained, and nothing checks the values. homeId reads
 * 0 until set, and devIds is kept as the list that was passed in.
 */
package com.calverex.smart.home.sdk.builder;

import java.util.List;

/**
 * What a new group is made of: its home, product, name and devices.
 */
public class GroupCreateBuilder {
    private long homeId;
    private String productId;
    private String groupName;
    private List<String> devIds;

    public long getHomeId() {
        return homeId;
    }

    public void setHomeId(long homeId) {
        this.homeId = homeId;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public List<String> getDevIds() {
        return devIds;
    }

    public void setDevIds(List<String> devIds) {
        this.devIds = devIds;
    }
}
