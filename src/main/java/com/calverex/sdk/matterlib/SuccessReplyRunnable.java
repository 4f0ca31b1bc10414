/*
 * Hands the scan callback's filled result list to its listener; it is posted to the main thread
 * after a successful network scan.
 */
package com.calverex.sdk.matterlib;

class SuccessReplyRunnable implements Runnable {
    private final WiFiScanCallback scanCallback;

    public SuccessReplyRunnable(WiFiScanCallback wiFiScanCallback) {
        scanCallback = wiFiScanCallback;
    }

    @Override
    public void run() {
        scanCallback.iThingMatterAvailableWiFiListCallback.onMatterDeviceAvailableWiFiList(scanCallback.wiFiScanResults);
    }
}
