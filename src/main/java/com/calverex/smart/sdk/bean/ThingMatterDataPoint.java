package com.calverex.smart.sdk.bean;

/**
 * One data point as the Matter DP engine takes and reports it: id, type (0 bool, 1 value, 2 string,
 * 3 enum, 4 bitmap, -1 raw) and the value under the field of its type.
 */
public class ThingMatterDataPoint {
    public int dpId;
    public int dpType;
    public Object dpValue;
    public Boolean dpBool;
    public String dpStr;
    public int dpEnum;
    public Object dpBitmap;
    public String dpRaw;

    public ThingMatterDataPoint() {
    }

    /**
     * Sets only id, type and dpValue; the per-type fields keep their defaults, null or 0 for
     * dpEnum.
     */
    public ThingMatterDataPoint(int dpId, int dpType, Object dpValue) {
        this.dpId = dpId;
        this.dpType = dpType;
        this.dpValue = dpValue;
    }
}
