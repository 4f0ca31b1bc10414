/*
 * Bridges the voice-service info request to the public callback. The callback may be null, in
 * which case the outcome is lost.
 */
package com.calverex.smart.scene.lib.service.action

import com.calverex.smart.android.network.Business
import com.calverex.smart.android.network.http.BusinessResponse
import com.calverex.smart.scene.api.IResultCallback
import com.calverex.smart.scene.model.action.VoiceServiceInfo

class GetMobileInfoListener(
    private val callback: IResultCallback<VoiceServiceInfo>?
) : Business.ResultListener<VoiceServiceInfo> {
    override fun onFailure(bizResponse: BusinessResponse?, bizResult: VoiceServiceInfo?, apiName: String?) {
        // Null-safe access means a missing response yields onError(null, null) rather than an
        // exception.
        callback?.onError(bizResponse?.errorCode, bizResponse?.errorMsg)
    }

    override fun onSuccess(bizResponse: BusinessResponse?, bizResult: VoiceServiceInfo?, apiName: String?) {
        // A null VoiceServiceInfo is delivered unchanged. Success does not guarantee a non-null
        // result.
        callback?.onSuccess(bizResult)
    }
}
