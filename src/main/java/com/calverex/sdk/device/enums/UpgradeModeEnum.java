/*
 * Maps the two device upgrade modes to integer codes: OTA is 0 and PID is 1.
 */
package com.calverex.sdk.device.enums;

/**
 * 设备升级模式
 */
public enum UpgradeModeEnum {
    /**
     * OTA 升级模式
     */
    OTA(0),

    /**
     * PID 升级模式
     */
    PID(1);

    public int mode;

    UpgradeModeEnum(int m) {
        this.mode = m;
    }

    public int getMode() {
        return mode;
    }


    public void setMode(int mode) {
        this.mode = mode;
    }


    /**
     * Scans values() for a matching mode, and any code other than 0 or 1 yields null.
     */
    public static UpgradeModeEnum to(int t) {
        for (UpgradeModeEnum r : values()) {
            if (r.mode == t) {
                return r;
            }
        }
        return null;
    }

}
