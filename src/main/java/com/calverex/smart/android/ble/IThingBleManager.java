package com.calverex.smart.android.ble;

import com.calverex.smart.android.ble.api.OnBleDataTransferListener;
import com.calverex.smart.sdk.api.IResultCallback;

/**
 * The BLE device manager, with the members the Matter support calls.
 */
public interface IThingBleManager {
    boolean isBleLocalOnline(String devId);

    void connectBleDevice(java.util.List<com.calverex.smart.android.ble.builder.BleConnectBuilder> builders);

    void publishTransferData(String devId, byte[] data, IResultCallback callback);

    void registerDeviceConnectStatus(String devId, ConnectStatusListener listener);

    void unregisterDevcieConnectStatus(String devId);

    void registerTransferListener(String devId, OnBleDataTransferListener listener);

    void unregisterTransferListener(String devId, OnBleDataTransferListener listener);

    /** Hears a device's BLE connection state, e.g. "CONNECTED". */
    interface ConnectStatusListener {
        void onStatusChanged(String devId, String status);
    }
}
