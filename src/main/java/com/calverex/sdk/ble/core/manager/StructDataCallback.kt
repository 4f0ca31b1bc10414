/*
 * Wraps the optional response given to sendStructData. Success reports true whatever data arrives,
 * and errors pass through with the same code and message. With a null response, both outcomes are
 * only logged.
 */
package com.calverex.sdk.ble.core.manager

import com.calverex.sdk.ble.core.protocol.api.ActionResponse
import com.calverex.smart.android.common.utils.L

class StructDataCallback(private val response: ActionResponse<Boolean>?) :
    ActionResponse<Boolean> {
    override fun onSuccess(data: Boolean) {
        onStructSuccess(data)
    }

    private fun onStructSuccess(data: Boolean) {
        L.d(DirectConnectControl.LOG_TAG, "[sendStructData] onSuccess, data:$data")
        response?.onSuccess(true)
    }

    override fun onError(errorCode: Int, errorMessage: String) {
        L.e(
            DirectConnectControl.LOG_TAG,
            "[onError] syncAccessoriesDp, code: $errorCode, msg: $errorMessage"
        )
        response?.onError(errorCode, errorMessage)
    }
}
