package com.calverex.smart.scene.lib.service.action

import com.calverex.smart.android.network.Business
import com.calverex.smart.android.network.http.BusinessResponse
import com.calverex.smart.scene.api.IResultCallback
import com.calverex.smart.scene.model.action.ServiceInfo

/**
 * Turns the network listener into the scene callback, widening ArrayList to List; a null callback
 * ignores both outcomes.
 */
class GetAddServiceAllListener(
    private val callback: IResultCallback<List<ServiceInfo>>?
) : Business.ResultListener<ArrayList<ServiceInfo>> {
    override fun onFailure(p0: BusinessResponse?, p1: ArrayList<ServiceInfo>?, p2: String?) {
        // A missing response gives onError null for both code and message.
        callback?.onError(p0?.errorCode, p0?.errorMsg)
    }

    override fun onSuccess(p0: BusinessResponse?, p1: ArrayList<ServiceInfo>?, p2: String?) {
        callback?.onSuccess(p1)
    }
}
