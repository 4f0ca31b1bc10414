/*
 * Callbacks of a single-device scan: its start, its stop with a reason, and each device found.
 */
package com.calverex.sdk.ble.core.scan;

import com.calverex.sdk.ble.core.bean.BLEScanDevBean;

/**
 * Hears a single-device scan.
 */
public interface BlueScanResponse {
    void onScanStart();

    void onScanStop(String reason);

    void onResult(BLEScanDevBean bean);
}
