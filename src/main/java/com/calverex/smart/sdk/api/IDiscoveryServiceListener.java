package com.calverex.smart.sdk.api;

import com.calverex.smart.sdk.bean.DiscoveryResult;

/**
 * Hears the BLE connection to a device to commission: connected, or an error.
 */
public interface IDiscoveryServiceListener {
    void onError(String code, String message);

    /**
     * Gets only the BLE part of a discovery result, not a whole DiscoveryResult.
     */
    void onServiceConnected(DiscoveryResult.BleDiscoveryResult bleDiscoveryResult);
}
