/*
 * Completes the IResultCallback of queryAllDps. Success ignores the Boolean and forwards without
 * logging; errors are logged and forwarded with the code turned into a string.
 */
package com.calverex.sdk.ble.core.manager

import com.calverex.sdk.ble.core.protocol.api.ActionResponse
import com.calverex.smart.android.common.utils.L
import com.calverex.smart.sdk.api.IResultCallback

class SyncDpCallback(private val callback: IResultCallback) : ActionResponse<Boolean> {
    override fun onSuccess(data: Boolean) {
        onSyncSuccess(data)
    }

    private fun onSyncSuccess(data: Boolean) {
        callback.onSuccess()
    }

    override fun onError(errorCode: Int, errorMessage: String) {
        L.e(
            DirectConnectControl.LOG_TAG,
            "[onError] syncAccessoriesDp, code: $errorCode, msg: $errorMessage"
        )
        callback.onError(errorCode.toString(), errorMessage)
    }
}
