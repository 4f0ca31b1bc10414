package com.calverex.smart.sdk.bean;

import java.io.Serializable;

/**
 * Bit sets describing a Matter product. Every field starts at 0, so all bits read false until
 * assigned.
 */
public class MatterFeatureInfo implements Serializable {

    /**
     * for flag
     * bit0:   Thread
     * bit1:   WIFI
     * bit2:   Gateway
     * bit3:   BLE
     * bit7:   BLE activated
     */
    public int flag = 0;
    /**
     * for capability
     * bit 0 ： 支持5g判断
     */
    public int capability = 0;
    /**
     * for config
     * bit 0 ： 通过 Matter 获取 localKey
     * bit 1 ： BLE 网关
     */
    public int config = 0;
    public int msv = 0;


    /**
     * 表示该产品是 Thread 类型
     */
    public static final int FLAG_BIT_0_THREAD = 0;

    /**
     * 表示该产品是 WiFi
     */
    public static final int FLAG_BIT_1_WIFI = 1;

    /**
     * 表示当前产品为网关
     */
    public static final int FLAG_BIT_2_GW = 2;

    /**
     * 表示该产品是 BLE 类型.
     */
    public static final int FLAG_BIT_3_BLE = 3;

    public static final int FLAG_BIT_7_BLE_ACTIVATED = 7;


    // 支持5g判断
    public static final int CAPABILITY_BIT_0_SUPPORT_5G = 0;


    // 通过 Matter 获取 localKey
    public static final int CONFIG_FROM_MATTER_SUPPORT = 0;

    // BLE 网关
    public static final int CONFIG_BLE_GATEWAY = 1;

    /**
     * whether the given bit of the flag value is set
     */
    public boolean isFlagValueEnable(int bitIndex) {
        // bitIndex is a position, not a mask. For example, flag = 0b1010 gives true for
        // FLAG_BIT_1_WIFI (1) and FLAG_BIT_3_BLE (3).
        return ((flag >> bitIndex) & 1) > 0;
    }


    /**
     * whether the given bit of the capability value is set
     */
    public boolean isCapabilityValueEnable(int bitIndex) {
        // Same bit test as for flag. capability = 1 means CAPABILITY_BIT_0_SUPPORT_5G reads true.
        return ((capability >> bitIndex) & 1) > 0;
    }

    /**
     * whether the given bit of the config value is set
     */
    public boolean isConfigEnable(int bitIndex) {
        // Pass CONFIG_* positions here. config = 2 means CONFIG_BLE_GATEWAY (1) is set and
        // CONFIG_FROM_MATTER_SUPPORT (0) is not.
        return ((config >> bitIndex) & 1) > 0;
    }

    /**
     * Only sets bits; there is no matching clear. Calling it twice with the same index leaves
     * config unchanged. For example, 0 becomes 2 for index 1.
     */
    public void setConfigBitEnable(int bitIndex) {
        config |= 1 << bitIndex;
    }

    @Override
    public String toString() {
        return "Info{" +
                "flag=" + flag +
                ", capability=" + capability +
                ", msv=" + msv +
                ", config=" + config +
                '}';
    }
}
