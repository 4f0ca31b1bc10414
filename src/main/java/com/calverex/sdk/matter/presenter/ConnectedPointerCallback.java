/*
 * Receives the controller's answer to a request for a node's connected-device pointer, on behalf
 * of one ConnectedPointerTask. On success it records the node in the shared ConnectionStateManager
 * under its operational name, then passes the pointer to the task's callback. On failure it drops
 * any recorded node for that name and passes the error message on. The task's callback may be
 * null, in which case only the shared state changes.
 */
package com.calverex.sdk.matter.presenter;

import chip.devicecontroller.GetConnectedDeviceCallbackJni;

import com.calverex.sdk.matter.presenter.connect.bean.ConnectedNode;
import com.calverex.sdk.matterlib.ConnectionStateManager;
import com.calverex.smart.android.common.utils.L;

public class ConnectedPointerCallback implements GetConnectedDeviceCallbackJni.GetConnectedDeviceCallback {
    private final ConnectedPointerTask task;
    private final String operationalName;
    public ConnectedPointerCallback(ConnectedPointerTask task, String operationalName) {
        this.task = task;
        this.operationalName = operationalName;
    }

    @Override
    public void onConnectionFailure(long nodeId, Exception e) {
        L.w("onlineManager DeviceOnlineManager", "getConnectedDevicePointer onConnectionFailure fabricId=" + task.fabricId + " nodeId=" + task.nodeId, e);
        // Removing the entry means the next ConnectedPointerTask for this name finds no cached
        // node and asks the controller again.
        ConnectionStateManager.getInstance().removeConnectedNode(operationalName);

        if (task.callback != null) {
            task.callback.onConnectionFailure(nodeId, e.getMessage());
        }
    }

    @Override
    public void onDeviceConnected(long devicePointer) {
        L.d("onlineManager DeviceOnlineManager", "getConnectedDevicePointer onDeviceConnected fabricId=" + task.fabricId + " nodeId=" + task.nodeId);
        // The devId is null when the name was never added to the operational map; the task's cache
        // check skips nodes without a devId, so such an entry is never reused.
        String devId = (String) ThingMatterDeviceConnectManager.getOperationalDevicesOf(task.connectManager).get(operationalName);
        ConnectionStateManager.getInstance().addConnectedNode(operationalName, new ConnectedNode(task.fabricId, task.nodeId, devicePointer, operationalName, devId));

        if (task.callback != null) {
            task.callback.onDeviceConnected(devicePointer);
        }
    }
}
