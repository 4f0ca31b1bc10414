/*
 * Adapter for the SMS remaining-count request that mirrors the mobile counterpart. Both outcomes
 * are dropped if no callback was given.
 */
package com.calverex.smart.scene.lib.service.action

import com.calverex.smart.android.network.Business
import com.calverex.smart.android.network.http.BusinessResponse
import com.calverex.smart.scene.api.IResultCallback
import com.calverex.smart.scene.model.action.ServiceLeftTime

class GetSMSLeftTimesListener(
    private val callback: IResultCallback<ServiceLeftTime>?
) : Business.ResultListener<ServiceLeftTime> {
    override fun onFailure(bizResponse: BusinessResponse?, bizResult: ServiceLeftTime?, apiName: String?) {
        // With no response object, the caller receives null for both the code and the message.
        callback?.onError(bizResponse?.errorCode, bizResponse?.errorMsg)
    }

    override fun onSuccess(bizResponse: BusinessResponse?, bizResult: ServiceLeftTime?, apiName: String?) {
        // The result is handed over without any check, so null is possible.
        callback?.onSuccess(bizResult)
    }
}
