/*
 * Declares how raw scan records (uuid, MAC, RSSI, bytes) are added, and how parsing or a sample
 * scan is started and stopped with a BleScanResponse.
 */
package com.calverex.smart.android.ble.api;

/**
 * Used to simulate the ScanStationManager
 */
public interface IScanInjectManager {

    public void addBleScanRecord(String uuid, String mac, int rssi, byte[] scanRecord);

    public void startScanParser(LeScanSetting leScanSetting,BleScanResponse response);

    public void stopScanParser();

    public void startSampleScan(BleScanResponse response);
}
