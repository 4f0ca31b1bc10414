package com.calverex.smart.sdk.api;

import com.calverex.smart.sdk.bean.DiscoveryResult;
import com.calverex.smart.sdk.enums.MatterDeviceTypeEnum;

/**
 * Hears the discovery of a device to commission: found (and how it joins networks), ready, or failed.
 */
public interface MatterDiscoveryCallback {
    /**
     * Tells whether it is a Thing device and how it joins networks, before the full result is
     * ready.
     */
    void onFound(boolean isThingDevice, MatterDeviceTypeEnum deviceType);

    void onDiscovered(DiscoveryResult result);

    void onError(String errorCode, String errorMessage);
}
