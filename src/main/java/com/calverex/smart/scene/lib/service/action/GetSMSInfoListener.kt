package com.calverex.smart.scene.lib.service.action

import com.calverex.smart.android.network.Business
import com.calverex.smart.android.network.http.BusinessResponse
import com.calverex.smart.scene.api.IResultCallback
import com.calverex.smart.scene.model.action.SMSServiceInfo

/**
 * Relays the SMS-service info request; both outcomes are dropped when the callback is null.
 */
class GetSMSInfoListener(
    private val callback: IResultCallback<SMSServiceInfo>?
) : Business.ResultListener<SMSServiceInfo> {
    override fun onFailure(p0: BusinessResponse?, p1: SMSServiceInfo?, p2: String?) {
        // A null response reaches onError as a null code and a null message.
        callback?.onError(p0?.errorCode, p0?.errorMsg)
    }

    override fun onSuccess(p0: BusinessResponse?, p1: SMSServiceInfo?, p2: String?) {
        callback?.onSuccess(p1)
    }
}
