package com.calverex.sdk.ble.core.blemesh

import com.calverex.sdk.bluetooth.BleMeshDpReporter
import com.calverex.sdk.bluetooth.BleRouter
import com.calverex.smart.android.common.utils.L
import com.calverex.smart.home.sdk.callback.IThingResultCallback
import com.calverex.smart.sdk.bean.DeviceBean

class SetProxyCallback(
    val controller: BleMeshController,
    val nedddelete:DeviceBean,
    val devId: String?
) : IThingResultCallback<Int> {

    override fun onSuccess(result: Int?) {
        L.i("BleMeshControllerManager", "[set proxy] set targetBleMeshController success, result:$result")
        // Set before registering the listener so an offline event for this device clears the
        // controller just assigned.
        BleMeshControllerManager.targetBleMeshController = controller
        // The nodes' dp reports through this proxy reach the device cache.
        controller.addBleMeshDataReceiver(BleMeshDpReporter)
        BleMeshControllerManager.registerListener(nedddelete)
        BleMeshControllerManager.heartBeat(3000)
    }

    override fun onError(errorCode: String?, errorMessage: String?) {
        L.e("BleMeshControllerManager",
            "[set proxy] set targetBleMeshController error, errorCode:$errorCode, errorMessage:$errorMessage"
        )

        // The failed controller stops hearing the BLE data, or each attempt would leave one more
        // decoding every packet.
        BleRouter.getInstance().removeDeviceListener(controller)
        // A null or empty devId is not recorded, so such a device can be retried on the next scan.
        if (!devId.isNullOrEmpty()) {
            BleMeshControllerManager.failProxyDeviceBean[devId] = nedddelete
        }
        BleMeshControllerManager.heartBeat(3000)
        // Cleared after scheduling; the check runs later on the main looper, so it still sees
        // null.
        BleMeshControllerManager.targetBleMeshController = null
    }
}
