/*
 * Told a device id with its new online flag, for listeners registered through
 * IThingMatterDeviceConnectManager.
 */
package com.calverex.smart.sdk.api;

public interface MatterOnlineListener {
    void onChange(String devId, boolean isOnline);
}
