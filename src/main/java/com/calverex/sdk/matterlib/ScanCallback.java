/*
 * Receives each BLE scan result together with its network model, plus changes in scan status.
 */
package com.calverex.sdk.matterlib;

import com.calverex.sdk.blescan.ScanLeBean;

public interface ScanCallback {
    void onScanDevice(ScanLeBean bean, int netModel);

    void onScanStatus(int status);
}
