package com.calverex.smart.android.ble.bean;

import com.calverex.smart.sdk.bean.DeviceBean;

/**
 * Gateway device cache, keyed by device id.
 */
public interface IGwAddDevices {

    /**
     * Adds a device to the cache.
     */
    void addDeviceCache(String devId);

    /**
     * clear cache
     */
    void clearCache();

    /**
     * check success dev
     */
    DeviceBean checkGwSuccessDev(String deviceId);
}
