/*
 * Maps the strings "day", "week" and "month" to constants, and to() looks a constant up by its
 * string.
 */
package com.calverex.smart.android.device.enums;

import android.text.TextUtils;

@Deprecated
public enum DataPointTypeEnum {
    DAY("day"),
    WEEK("week"),
    MONTH("month");

    DataPointTypeEnum(String type) {
        this.type = type;
    }

    /**
     * the name of data point type.
     */
    private String type;

    /**
     * Scans values() in declaration order with TextUtils.equals, which compares content
     * case-sensitively. For example, "week" returns WEEK, while "Week" or null returns null.
     */
    public static DataPointTypeEnum to(String fromType) {
        if (fromType == null) {
            return null;
        }
        DataPointTypeEnum[] types = values();
        for (DataPointTypeEnum dtype : types) {
            if (TextUtils.equals(fromType, dtype.type)) {
                return dtype;
            }
        }
        return null;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
