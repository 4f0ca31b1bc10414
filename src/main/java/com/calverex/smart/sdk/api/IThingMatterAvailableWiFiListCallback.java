package com.calverex.smart.sdk.api;

import com.calverex.smart.sdk.bean.WiFiScanResult;

import java.util.List;

/**
 * Hears the Wi-Fi networks a Matter device sees (empty when the scan failed).
 */
public interface IThingMatterAvailableWiFiListCallback {
    /**
     * There is no error callback, so a failed scan looks the same as finding no networks.
     */
    void onMatterDeviceAvailableWiFiList(List<WiFiScanResult> wiFiScanResults);
}
