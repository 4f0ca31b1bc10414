package com.calverex.sdk.ble.core.bean;

import java.util.List;

/**
 * The data points of one device report.
 */
public class BLEDpResponseBean {
    /**
     * Null until set; no empty list is made by default.
     */
    public List<BLEDpBean> dpList;

    public List<BLEDpBean> getDpList() { return dpList; }
    public void setDpList(List<BLEDpBean> dpList) { this.dpList = dpList; }
}
