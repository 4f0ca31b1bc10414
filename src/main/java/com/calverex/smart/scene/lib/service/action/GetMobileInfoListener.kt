package com.calverex.smart.scene.lib.service.action

import com.calverex.smart.android.network.Business
import com.calverex.smart.android.network.http.BusinessResponse
import com.calverex.smart.scene.api.IResultCallback
import com.calverex.smart.scene.model.action.VoiceServiceInfo

/**
 * Relays the voice-service info request; with a null callback both success and failure are
 * silently dropped.
 */
class GetMobileInfoListener(
    private val callback: IResultCallback<VoiceServiceInfo>?
) : Business.ResultListener<VoiceServiceInfo> {
    override fun onFailure(p0: BusinessResponse?, p1: VoiceServiceInfo?, p2: String?) {
        // A null response reaches onError as a null code and a null message.
        callback?.onError(p0?.errorCode, p0?.errorMsg)
    }

    override fun onSuccess(p0: BusinessResponse?, p1: VoiceServiceInfo?, p2: String?) {
        callback?.onSuccess(p1)
    }
}
