/*
 * Passes the outcome of the SMS-service info request to a nullable public callback. Nothing is
 * retained between calls.
 */
package com.calverex.smart.scene.lib.service.action

import com.calverex.smart.android.network.Business
import com.calverex.smart.android.network.http.BusinessResponse
import com.calverex.smart.scene.api.IResultCallback
import com.calverex.smart.scene.model.action.SMSServiceInfo

class GetSMSInfoListener(
    private val callback: IResultCallback<SMSServiceInfo>?
) : Business.ResultListener<SMSServiceInfo> {
    override fun onFailure(bizResponse: BusinessResponse?, bizResult: SMSServiceInfo?, apiName: String?) {
        // bizResult and apiName are not used on failure. Only the response's error fields are
        // forwarded.
        callback?.onError(bizResponse?.errorCode, bizResponse?.errorMsg)
    }

    override fun onSuccess(bizResponse: BusinessResponse?, bizResult: SMSServiceInfo?, apiName: String?) {
        // A null SMSServiceInfo reaches the caller as null.
        callback?.onSuccess(bizResult)
    }
}
