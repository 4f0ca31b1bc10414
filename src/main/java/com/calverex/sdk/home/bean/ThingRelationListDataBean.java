package com.calverex.sdk.home.bean;

import java.util.List;

/**
 * Pairs a list of device sort entries with a relation string, and holds them as given with no
 * processing.
 */
public class ThingRelationListDataBean {
    private List<DeviceSortResponseBean> deviceSortResponseBeanList;
    private String relation;

    public List<DeviceSortResponseBean> getDeviceSortResponseBeanList() {
        return deviceSortResponseBeanList;
    }

    public String getRelation() {
        return relation;
    }

    public void setDeviceSortResponseBeanList(List<DeviceSortResponseBean> deviceSortResponseBeanList) {
        this.deviceSortResponseBeanList = deviceSortResponseBeanList;
    }

    public void setRelation(String relation) {
        this.relation = relation;
    }
}
