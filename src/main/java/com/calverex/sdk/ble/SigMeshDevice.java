package com.calverex.sdk.ble;

import com.calverex.sdk.sigmesh.parse.ThingSigMeshDpParser;
import com.calverex.sdk.sigmesh.parse.ThingSigMeshParser;
import com.calverex.smart.android.blemesh.api.IThingBlueMeshDevice;
import com.calverex.smart.android.blemesh.bean.DevSceneDataBean;
import com.calverex.smart.sdk.api.IResultCallback;
import com.calverex.smart.sdk.api.bluemesh.IMeshDevListener;

/**
 * One SIG mesh as the app sees it, with its dp parser (commands from data points, status messages
 * to reports merged into the device cache). The tree
 * holds no SIG mesh network layer (provisioning, proxy link), so every send answers that no proxy is
 * set ("220", as the BLE mesh does without one).
 */
class SigMeshDevice implements IThingBlueMeshDevice {
    static final String NO_PROXY = "220";
    private final String meshId;
    private final ThingSigMeshParser parser;
    private IMeshDevListener listener;

    SigMeshDevice(String meshId) {
        this.meshId = meshId;
        // One parser per mesh, created up front and shared through parser().
        this.parser = new ThingSigMeshDpParser(meshId);
    }

    ThingSigMeshParser parser() {
        return parser;
    }


    /**
     * With a null callback, every send does nothing at all.
     */
    private void noProxy(IResultCallback callback) {
        if (callback != null) {
            callback.onError(NO_PROXY, "BLE_MESH_ERROR_CODE_NO_PROXY: " + meshId);
        }
    }

    @Override
    public void publishDps(String nodeId, String pcc, String dps, IResultCallback callback) {
        noProxy(callback);
    }

    @Override
    public void multicastDps(String localId, String category, String dps, IResultCallback callback) {
        noProxy(callback);
    }

    @Override
    public void registerMeshDevListener(IMeshDevListener listener) {
        this.listener = listener;
    }

    @Override
    public void unRegisterMeshDevListener() {
        listener = null;
    }

    @Override
    public void startSceneDataTransfer(DevSceneDataBean bean, IResultCallback callback) {
        noProxy(callback);
    }

    /**
     * A raw send by opcode and vendor id; it fails the same way as every other send.
     */
    void passThrough(String nodeId, int opCode, int vendorId, byte[] data, IResultCallback callback) {
        noProxy(callback);
    }
}
