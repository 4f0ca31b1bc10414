package com.calverex.sdk.ble.core.protocol.api.custom;

/**
 * 设备安全信息
 */
public interface IThingSecurityFlow {
    /**
     * 设备安全等级
     */
    int getDeviceSecurityLevel();

    /**
     * 设备安全标志
     */
    boolean getDeviceSecurityFlag();
}
