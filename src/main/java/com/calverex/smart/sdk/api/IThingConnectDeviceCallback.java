package com.calverex.smart.sdk.api;

import com.calverex.smart.sdk.bean.ConnectResult;
import com.calverex.smart.sdk.enums.MatterDeviceTypeEnum;

/**
 * Hears a connection to a device to commission: found (and how it joins networks), connected, or failed.
 */
public interface IThingConnectDeviceCallback {
    /**
     * Tells, when the device is found, whether it is a Thing device and how it joins networks.
     */
    void onFound(boolean isThingDevice, MatterDeviceTypeEnum deviceType);

    void onConnected(ConnectResult result);

    void onError(String errorCode, String errorMessage);
}
