/*
 * Callback for the delayed send in querySubDeviceState. Both outcomes only log, since sub-device
 * online states are applied by the 0x0040 handler in DirectConnectControl, not here.
 */
package com.calverex.sdk.ble.core.manager

import com.calverex.sdk.ble.core.protocol.api.ActionResponse
import com.calverex.smart.android.common.utils.L

class SubDeviceStateCallback : ActionResponse<Boolean> {
    override fun onSuccess(data: Boolean) {
        onSubDeviceStateSuccess(data)
    }

    private fun onSubDeviceStateSuccess(data: Boolean) {
        L.i(DirectConnectControl.LOG_TAG, "[querySubDeviceState] onSuccess:$data")
    }

    override fun onError(errorCode: Int, errorMessage: String) {
        L.e(
            DirectConnectControl.LOG_TAG,
            "[onError] syncAccessoriesDp, code: $errorCode, msg: $errorMessage"
        )
    }
}
