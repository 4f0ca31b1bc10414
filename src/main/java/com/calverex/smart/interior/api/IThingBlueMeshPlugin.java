package com.calverex.smart.interior.api;

import com.calverex.smart.android.blemesh.api.IThingBlueMeshDevice;
import com.calverex.smart.android.blemesh.ble.IBleMeshController;
import com.calverex.smart.android.blemesh.ble.IBleMeshManager;
import com.calverex.smart.sdk.api.IResultCallback;

/**
 * The BLE mesh plug-in, with the members the home and scene areas call: the mesh and sig mesh
 * managers, one mesh's devices, and raw sends to a node; and the BLE mesh's manager (create a mesh)
 * and controller (its nodes through the proxy).
 */
public interface IThingBlueMeshPlugin {
    /**
     * The manager and controller come from the BLE mesh package, apart from the mesh managers
     * below.
     */
    IBleMeshManager getBleMeshManager();

    IBleMeshController getBleMeshController();

    IThingBlueMeshManager getMeshInstance();

    IThingSigMeshManager getSigMeshInstance();

    /**
     * Pass an older-kind mesh id here, and a sig mesh id to newSigMeshDeviceInstance.
     */
    IThingBlueMeshDevice newBlueMeshDeviceInstance(String meshId);

    IThingBlueMeshDevice newSigMeshDeviceInstance(String meshId);

    /**
     * Sends raw bytes to a mesh node over the local (BLE) link.
     */
    void passThroughByLocal(String meshId, String nodeId, int opCode, int vendorId, byte[] data, IResultCallback callback);
}
