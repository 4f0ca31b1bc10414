/*
 * Reports whether scene actions support security by relaying the network result to an optional
 * callback.
 */
package com.calverex.smart.scene.lib.service.action

import com.calverex.smart.android.network.Business
import com.calverex.smart.android.network.http.BusinessResponse
import com.calverex.smart.scene.api.IResultCallback

class GetSupportSecurityListener(
    private val callback: IResultCallback<Boolean>?
) : Business.ResultListener<Boolean> {
    override fun onFailure(bizResponse: BusinessResponse?, bizResult: Boolean?, apiName: String?) {
        // The error code and message are taken null-safely from the response.
        callback?.onError(bizResponse?.errorCode, bizResponse?.errorMsg)
    }

    override fun onSuccess(bizResponse: BusinessResponse?, bizResult: Boolean?, apiName: String?) {
        // The nullable Boolean is passed on as-is, so callers see three states: true, false, or
        // null.
        callback?.onSuccess(bizResult)
    }
}
