/*
 * Adapts the Boolean ActionResponse used by publishDps to IResultCallback. Success ignores the
 * Boolean and calls onSuccess(). Errors are logged and forwarded with the integer code converted
 * to a string.
 */
package com.calverex.sdk.ble.core.manager

import com.calverex.sdk.ble.core.protocol.api.ActionResponse
import com.calverex.smart.android.common.utils.L
import com.calverex.smart.sdk.api.IResultCallback

class QueryDpsCallback(private val callback: IResultCallback) : ActionResponse<Boolean> {
    override fun onSuccess(data: Boolean) {
        onQuerySuccess(data)
    }

    private fun onQuerySuccess(data: Boolean) {
        L.i(DirectConnectControl.LOG_TAG, "[queryDps] onSuccess")
        callback.onSuccess()
    }

    override fun onError(errorCode: Int, errorMessage: String) {
        L.e(DirectConnectControl.LOG_TAG,"[queryDps] code: $errorCode, msg: $errorMessage")
        callback.onError(errorCode.toString(), errorMessage)
    }
}
