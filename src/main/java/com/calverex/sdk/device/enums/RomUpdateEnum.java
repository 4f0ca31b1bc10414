/*
 * Maps ROM upgrade states to integer codes 1, 2, 3, 4 and 7, so the codes 5 and 6 match no
 * constant.
 */
package com.calverex.sdk.device.enums;

/**
 *  ROM 升级状态枚举
 */
public enum RomUpdateEnum {
    /**
     * 准备升级
     */
    READY(1),
    /**
     * 升级中
     */
    UPDATING(2),
    /**
     * 升级完成
     */
    UPDATED(3),
    /**
     * 升级失败
     */
    ERROR(4),
    /**
     * 升级超时
     */
    TIMEOUT(7);

    public int type;


    RomUpdateEnum(int t) {
        this.type = t;
    }

    public int getType() {
        return type;
    }


    public void setType(int type) {
        this.type = type;
    }


    /**
     * Linear scan over values() that returns null for any unmatched code, e.g. to(5), so callers
     * must null-check.
     */
    public static RomUpdateEnum to(int t) {
        for (RomUpdateEnum r : values()) {
            if (r.type == t) {
                return r;
            }
        }
        return null;
    }

}
