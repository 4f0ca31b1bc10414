/*
 * Relays the result of the add-service lookup from the network layer to an optional caller
 * callback. Nothing is cached or transformed.
 */
package com.calverex.smart.scene.lib.service.action

import com.calverex.smart.android.network.Business
import com.calverex.smart.android.network.http.BusinessResponse
import com.calverex.smart.scene.api.IResultCallback
import com.calverex.smart.scene.model.action.ServiceInfo

class GetAddServiceAllListener(
    private val callback: IResultCallback<List<ServiceInfo>>?
) : Business.ResultListener<ArrayList<ServiceInfo>> {
    override fun onFailure(bizResponse: BusinessResponse?, bizResult: ArrayList<ServiceInfo>?, apiName: String?) {
        // The code and message are read from the response. The onError arguments are null when no
        // response object exists.
        callback?.onError(bizResponse?.errorCode, bizResponse?.errorMsg)
    }

    override fun onSuccess(bizResponse: BusinessResponse?, bizResult: ArrayList<ServiceInfo>?, apiName: String?) {
        // The result is forwarded even when null, so callers must handle a null list.
        callback?.onSuccess(bizResult)
    }
}
