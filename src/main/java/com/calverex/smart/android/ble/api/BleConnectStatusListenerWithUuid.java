/*
 * Adapts BleConnectStatusListener so subclasses get a uuid with each status change; the inherited
 * two-argument callback does nothing.
 */
package com.calverex.smart.android.ble.api;

public abstract class BleConnectStatusListenerWithUuid implements BleConnectStatusListener {
    @Override
    public void onConnectStatusChanged(String deviceId, String status) {

    }

    public abstract void onConnectStatusChanged(String uuid, String deviceId, String status);

    public abstract void onScanTimeout(String uuid,String deviceId);
}
