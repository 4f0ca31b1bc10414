/*
 * Adapts the Boolean ActionResponse used by publishDpsObject to IResultCallback. Success ignores
 * the Boolean and calls onSuccess(). Errors are logged and passed on with the integer code turned
 * into a string.
 */
package com.calverex.sdk.ble.core.manager

import com.calverex.sdk.ble.core.protocol.api.ActionResponse
import com.calverex.smart.android.common.utils.L
import com.calverex.smart.sdk.api.IResultCallback

class PublishDpsCallback(private val callback: IResultCallback) : ActionResponse<Boolean> {
    override fun onSuccess(data: Boolean) {
        onPublishSuccess(data)
    }

    private fun onPublishSuccess(data: Boolean) {
            L.i(DirectConnectControl.LOG_TAG, "[publishDps] onSuccess")
            callback.onSuccess()
    }

    override fun onError(errorCode: Int, errorMessage: String) {
        L.e(DirectConnectControl.LOG_TAG, "[publishDps] code: $errorCode, msg: $errorMessage")
        callback.onError(errorCode.toString(), errorMessage)
    }
}
