/*
 * Pairs two constants with int codes: DEVICE is 0 and GROUP is 1.
 */
package com.calverex.smart.android.device.enums;

public enum TimerDeviceTypeEnum {
    DEVICE(0),

    GROUP(1);

    public int type;

    TimerDeviceTypeEnum(int type) {
        this.type = type;
    }
}
