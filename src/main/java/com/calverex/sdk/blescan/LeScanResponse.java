package com.calverex.sdk.blescan;

/**
 * Hears a BLE scan: its start, each device, and its end (timed out or cancelled).
 */
public interface LeScanResponse {
    void onScanStart();

    void onDeviceFounded(ScanLeBean bean);

    void onScanStop();

    /**
     * Called on removal, on scan failure, or when no scanner is available.
     */
    void onScanCancel();
}
