package com.calverex.smart.interior.api;

import com.calverex.smart.android.blemesh.api.IThingBlueMeshDevice;
import com.calverex.smart.sdk.api.IResultCallback;

/**
 * The BLE mesh plug-in, with the members the scene area calls.
 */
public interface IThingBlueMeshPlugin {
    IThingBlueMeshDevice newBlueMeshDeviceInstance(String meshId);

    IThingBlueMeshDevice newSigMeshDeviceInstance(String meshId);

    /**
     * Sends raw bytes to a mesh node over the local (BLE) link.
     */
    void passThroughByLocal(String meshId, String nodeId, int opCode, int vendorId, byte[] data, IResultCallback callback);
}
