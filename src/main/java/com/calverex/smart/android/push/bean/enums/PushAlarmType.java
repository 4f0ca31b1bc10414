/*
 * Maps an alarm type string to a constant, matching it exactly against each constant's stored
 * string.
 */
package com.calverex.smart.android.push.bean.enums;

public enum PushAlarmType {
    TYPE_SECURITY_MSG("securityMsg"),

    TYPE_SECURITY_DEFAULT("default");

    private String type;

    PushAlarmType(String type) {
        this.type = type;
    }

    /**
     * Unknown strings fall back to TYPE_SECURITY_DEFAULT; type must be non-null because equals is
     * called on it.
     */
    public static PushAlarmType to(String type) {
        for (PushAlarmType rt : values()) {
            if (type.equals(rt.type)) {
                return rt;
            }
        }

        return TYPE_SECURITY_DEFAULT;
    }

    public String getType() {
        return type;
    }
}
