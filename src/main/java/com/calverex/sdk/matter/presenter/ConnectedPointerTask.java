/*
 * Runnable that gets a connected-device pointer for one fabric id and node id pair. It finds the
 * controller for the fabric and builds the operational name from the compressed fabric id and the
 * node id. If ConnectionStateManager already holds a node with a devId and its session has not
 * expired, the cached pointer is returned at once. Otherwise a ConnectedPointerCallback is handed
 * to the controller, and that callback fills or clears the cache when the result arrives. The
 * fields are package-private so that the callback can read them, and
 * ThingMatterDeviceConnectManager runs these tasks on a single-thread executor.
 */
package com.calverex.sdk.matter.presenter;

import android.text.TextUtils;

import chip.devicecontroller.ChipDeviceController;

import com.calverex.sdk.matter.api.ConnectedDeviceCallback;
import com.calverex.sdk.matter.config.MatterErrorCode;
import com.calverex.sdk.matter.presenter.connect.bean.ConnectedNode;
import com.calverex.sdk.matterlib.ChipDeviceControllerManager;
import com.calverex.sdk.matterlib.ConnectionStateManager;
import com.calverex.sdk.matterlib.MatterCommonUtil;
import com.calverex.smart.android.common.utils.L;

class ConnectedPointerTask implements Runnable {

    final ThingMatterDeviceConnectManager connectManager;
    final long fabricId;
    final long nodeId;
    final ConnectedDeviceCallback callback;

    protected ConnectedPointerTask(ThingMatterDeviceConnectManager connectManager, long fabricId, long nodeId, ConnectedDeviceCallback callback) {
        this.connectManager = connectManager;
        this.fabricId = fabricId;
        this.nodeId = nodeId;
        this.callback = callback;
    }

    @Override
    public void run() {
        L.d("onlineManager DeviceOnlineManager", "getConnectedDevicePointer fabricId=" + fabricId + ", nodeId=" + nodeId);
        // This is null when no controller exists for the fabric; that case is reported below as an
        // uninitialized controller.
        ChipDeviceController chipDeviceController = ChipDeviceControllerManager.getInstance().getControllerByFabricId(fabricId);
        String operationalDeviceName = MatterCommonUtil.formatLongPair(ChipDeviceControllerManager.getInstance().getCompressedFabricId(fabricId), nodeId);

        // 首先读取缓存中的devicePointer
        if (chipDeviceController != null) {
            ConnectedNode connectedNode = ConnectionStateManager.getInstance().getConnectedNode(operationalDeviceName);
            // A node without a devId is treated as absent and goes on to a new request.
            if (connectedNode != null && !TextUtils.isEmpty(connectedNode.devId)) {
                L.v("onlineManager DeviceOnlineManager", "already has devicePointer: connectedNode=" + connectedNode);
                long devicePointer = connectedNode.devicePointer;
                boolean expired = ThingMatterCredentials.INSTANCE.sessionExpired(devicePointer);
                // When the callback is null the early return is skipped, so even a live cached
                // node falls through to a new controller request.
                if (!expired && callback != null) {
                    callback.onDeviceConnected(devicePointer);
                    return;
                }

                if (expired) {
                    L.i("onlineManager DeviceOnlineManager", "session expired, need to reconnect.");
                    // Only an expired entry is dropped; a live one kept because of a null callback
                    // stays in the cache.
                    ConnectionStateManager.getInstance().removeConnectedNode(operationalDeviceName);
                }
            }
        }

        // 没有缓存的devicePointer,则需要重新连接
        if (chipDeviceController != null) {
            try {
                // The result arrives later through ConnectedPointerCallback; the catch below sees
                // only exceptions thrown while the request is being made.
                chipDeviceController.getConnectedDevicePointer(nodeId, new ConnectedPointerCallback(this, operationalDeviceName));
            } catch (Exception e) {
                L.e("onlineManager DeviceOnlineManager", "getConnectedDevicePointer:", e);
                if (callback != null) {
                    // The error codes are kept as strings and parsed here to fit the long
                    // parameter of onConnectionFailure.
                    callback.onConnectionFailure(Long.parseLong(MatterErrorCode.ERROR_CODE_LOCAL_EXCEPTION), e.toString());
                }
            }
        } else {
            L.w("onlineManager DeviceOnlineManager", "getConnectedDevicePointer DeviceController not initialized.");
            if (callback != null) {
                callback.onConnectionFailure(Long.parseLong(MatterErrorCode.ERROR_CODE_DEVICE_CONTROLLER_UNINITIALIZED), "DeviceController not initialized.");
            }
        }
    }
}
