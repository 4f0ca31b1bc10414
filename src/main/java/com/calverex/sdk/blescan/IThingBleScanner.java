package com.calverex.sdk.blescan;

/**
 * Runs BLE scans for the requests added.
 */
public interface IThingBleScanner {
    /**
     * ThingBleScanner restarts a request that is already running.
     */
    void addScanRequest(ScanRequest request);

    void removeScanRequest(ScanRequest request);
}
