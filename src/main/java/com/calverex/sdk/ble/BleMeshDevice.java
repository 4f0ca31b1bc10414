/*
 * Bridges one BLE mesh to BleMeshControllerManager. Node commands resolve a node id to a cached
 * device of this mesh and publish by its device id, group commands multicast by local id, and
 * registering a listener subscribes this object to mesh responses. Data-point query responses are
 * mapped back to a node id from their source address, decoded against that node's device, and
 * forwarded as JSON.
 */
package com.calverex.sdk.ble;

import com.alibaba.fastjson.JSON;
import com.calverex.sdk.ble.core.blemesh.BleMeshControllerManager;
import com.calverex.sdk.bluetooth.BleAddressUtils;
import com.calverex.sdk.bluetooth.BleMeshDpQueryResponse;
import com.calverex.sdk.bluetooth.BleMeshDpReporter;
import com.calverex.sdk.core.PluginManager;
import com.calverex.smart.android.blemesh.api.IThingBlueMeshDevice;
import com.calverex.smart.android.blemesh.bean.DevSceneDataBean;
import com.calverex.smart.android.blemesh.ble.BleMeshResponse;
import com.calverex.smart.android.blemesh.ble.IBleMeshDataReceiver;
import com.calverex.smart.interior.api.IThingDevicePlugin;
import com.calverex.smart.sdk.api.IResultCallback;
import com.calverex.smart.sdk.api.bluemesh.IMeshDevListener;
import com.calverex.smart.sdk.bean.DeviceBean;

import java.util.List;
import java.util.Map;

/**
 * One BLE mesh as the app sees it: data points to a node (by node id) or a group go through the
 * mesh proxy; the nodes' data-point reports reach the registered listener decoded by their schema.
 */
class BleMeshDevice implements IThingBlueMeshDevice, IBleMeshDataReceiver {
    private final String meshId;
    private IMeshDevListener listener;

    BleMeshDevice(String meshId) {
        this.meshId = meshId;
    }

    /**
     * Scans the plugin's cached device list in order. Node ids match case-insensitively but the
     * mesh id must match exactly; a null node id or mesh id finds nothing.
     */
    private DeviceBean node(String nodeId) {
        List<DeviceBean> devices = PluginManager.service(IThingDevicePlugin.class).getDevListCacheManager().getDevList();
        for (DeviceBean device : devices) {
            if (device != null && meshId != null && meshId.equals(device.getMeshId())
                    && nodeId != null && nodeId.equalsIgnoreCase(device.getNodeId())) {
                return device;
            }
        }
        return null;
    }

    @Override
    public void publishDps(String nodeId, String pcc, String dps, IResultCallback callback) {
        DeviceBean device = node(nodeId);
        if (device == null) {
            // A node that is not in the cache for this mesh is rejected as an illegal parameter
            // with code 4097.
            callback.onError("4097", "BLE_MESH_PARAM_ILLEGAL");
            return;
        }
        BleMeshControllerManager.INSTANCE.publishDps(device.getDevId(), dps, callback);
    }

    @Override
    public void multicastDps(String localId, String category, String dps, IResultCallback callback) {
        // Only the local id addresses the group here.
        BleMeshControllerManager.INSTANCE.multicastDps(localId, dps, callback);
    }

    @Override
    public void registerMeshDevListener(IMeshDevListener listener) {
        this.listener = listener;
        // Only one listener is held, so a second registration replaces the first.
        BleMeshControllerManager.INSTANCE.addBleMeshDataReceiver(this);
    }

    @Override
    public void unRegisterMeshDevListener() {
        listener = null;
        BleMeshControllerManager.INSTANCE.removeBleMeshDataReceiver(this);
    }

    @Override
    public void startSceneDataTransfer(DevSceneDataBean bean, IResultCallback callback) {
        callback.onError("-1", "scene data transfer is a SIG mesh operation");
    }

    @Override
    public void onReceive(BleMeshResponse data) {
        // Copying the field into a local keeps the null check and the callback on the same
        // listener.
        IMeshDevListener heard = listener;
        if (heard == null || !(data instanceof BleMeshDpQueryResponse)) {
            return;
        }
        BleMeshDpQueryResponse report = (BleMeshDpQueryResponse) data;
        // The source address is formatted and then turned into a node id, which is both the lookup
        // key for node() and the id passed to the listener.
        String nodeId = BleAddressUtils.toNodeId(BleAddressUtils.formatAddress(report.getSrcAddress()));
        Map<String, Object> dps = BleMeshDpReporter.dps(node(nodeId), report);
        // Reports that decode to no data points are not forwarded.
        if (!dps.isEmpty()) {
            heard.onDpUpdate(nodeId, JSON.toJSONString(dps), true);
        }
    }
}
