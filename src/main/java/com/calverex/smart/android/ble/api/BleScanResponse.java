package com.calverex.smart.android.ble.api;

/**
 * Hears the devices a BLE scan finds.
 */
public interface BleScanResponse {
    /**
     * Called once for each result the scan reports.
     */
    void onResult(ScanDeviceBean bean);
}
