/*
 * Hands the scan callback's result list to its listener; it is posted to the main thread when a
 * network scan fails.
 */
package com.calverex.sdk.matterlib;

class ErrorReplyRunnable implements Runnable {
    private final WiFiScanCallback scanCallback;

    public ErrorReplyRunnable(WiFiScanCallback wiFiScanCallback) {
        scanCallback = wiFiScanCallback;
    }

    @Override
    public void run() {
        scanCallback.iThingMatterAvailableWiFiListCallback.onMatterDeviceAvailableWiFiList(scanCallback.wiFiScanResults);
    }
}
