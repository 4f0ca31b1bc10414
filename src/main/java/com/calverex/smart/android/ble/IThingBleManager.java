package com.calverex.smart.android.ble;

import com.calverex.smart.android.ble.api.BleConnectStatusListener;
import com.calverex.smart.android.ble.api.DataChannelListener;
import com.calverex.smart.android.ble.api.OnBleDataTransferListener;
import com.calverex.smart.android.ble.api.OnBleRespListener;
import com.calverex.smart.android.ble.api.OnBleSendChannelListener;
import com.calverex.smart.android.ble.builder.BleConnectBuilder;
import com.calverex.smart.home.sdk.callback.IThingResultCallback;
import com.calverex.smart.sdk.api.IResultCallback;

import java.util.List;
import java.util.Map;

/**
 * The BLE device manager: connecting, data points, and raw data.
 */
public interface IThingBleManager {
    /** Whether the device is reachable over BLE now (connected, or a sub-device its BLE gateway reports online). */
    boolean isBleLocalOnline(String devId);

    void connectBleDevice(List<BleConnectBuilder> builders);

    void publishDps(String devId, String dps, IResultCallback callback);

    void publishTransferData(String devId, byte[] data, IResultCallback callback);

    /** The listener hears the device's BLE connection state, e.g. "CONNECTED". */
    void registerDeviceConnectStatus(String devId, BleConnectStatusListener listener);

    /**
     * Removes whatever registerDeviceConnectStatus set for this devId.
     */
    void unregisterDevcieConnectStatus(String devId);

    void registerTransferListener(String devId, OnBleDataTransferListener listener);

    void unregisterTransferListener(String devId, OnBleDataTransferListener listener);

    /**
     * Reports through OnBleSendChannelListener, with a command number. The overload below reports
     * through IThingResultCallback instead.
     */
    void publishTransparentData(int cmd, String devId, byte[] data, OnBleSendChannelListener listener);

    void publishTransparentData(String devId, byte[] data, boolean wait, IThingResultCallback<?> callback);

    /**
     * Takes no devId: one listener hears every device's answers, each tagged with its devId.
     */
    void registerBleRespListener(OnBleRespListener listener);

    /**
     * The data channel: {"devId", "command": "start" or "stop", "type", "filePath"}. Start sends the
     * file to the device; a DataCustomChannelSpeedListener also hears progress and speed.
     */
    void postDataChannel(Map<String, Object> args, DataChannelListener listener);
}
