package com.calverex.sdk.ble.core.bean;

import java.util.List;

/**
 * Data points encoded for BLE: their ids, type codes and value bytes, in order.
 */
public class DpsCombine {
    /**
     * The three lists run in parallel: index i of each describes the same data point.
     */
    public List<Integer> dpIdList;
    public List<Integer> dpTypeList;
    public List<RequestPackage> valueList;
}
