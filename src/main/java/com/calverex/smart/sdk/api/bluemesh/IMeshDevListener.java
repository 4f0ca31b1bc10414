package com.calverex.smart.sdk.api.bluemesh;

import java.util.List;

/**
 * Hears the devices of one BLE mesh: data points by node id, status, raw data.
 */
public interface IMeshDevListener {
    void onDpUpdate(String nodeId, String dps, boolean isFromLocal);

    /**
     * One call can report several nodes at once; fromGwId names the gateway that reported them.
     */
    void onStatusChanged(List<String> onlines, List<String> offlines, String fromGwId);

    void onNetworkStatusChanged(String meshId, boolean status);

    void onRawDataUpdate(byte[] rawData);

    void onDevInfoUpdate(String devId);

    void onRemoved(String devId);
}
