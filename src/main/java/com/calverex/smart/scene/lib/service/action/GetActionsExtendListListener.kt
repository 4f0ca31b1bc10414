/*
 * Adapts the business listener for the extension-action list to the public callback. The callback
 * is nullable, so a null callback silently discards both outcomes.
 */
package com.calverex.smart.scene.lib.service.action

import com.calverex.smart.android.network.Business
import com.calverex.smart.android.network.http.BusinessResponse
import com.calverex.smart.scene.api.IResultCallback
import com.calverex.smart.scene.model.ext.ExtendItem

class GetActionsExtendListListener(
    private val callback: IResultCallback<List<ExtendItem>>?
) : Business.ResultListener<ArrayList<ExtendItem>> {
    override fun onFailure(
        bizResponse: BusinessResponse?,
        bizResult: ArrayList<ExtendItem>?,
        apiName: String?
    ) {
        // If bizResponse is null, both the error code and the message arrive as null. The partial
        // bizResult and apiName are ignored.
        callback?.onError(bizResponse?.errorCode, bizResponse?.errorMsg)
    }

    override fun onSuccess(
        bizResponse: BusinessResponse?,
        bizResult: ArrayList<ExtendItem>?,
        apiName: String?
    ) {
        // The ArrayList is handed over as a List without copying, and a null result is passed
        // through as null.
        callback?.onSuccess(bizResult)
    }
}
