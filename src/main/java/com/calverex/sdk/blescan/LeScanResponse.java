package com.calverex.sdk.blescan;

/**
 * Hears one scan request: its adverts, its start, its end by timeout, or its removal.
 */
public interface LeScanResponse {
    void onDeviceFounded(ScanLeBean leBean);

    void onScanCancel();

    void onScanStart();

    void onScanStop();
}
