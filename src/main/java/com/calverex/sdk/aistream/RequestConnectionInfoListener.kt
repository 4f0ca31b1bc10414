/*
 * Passes fetched connection info to ThingAiStream.handleConnectionWithInfo, together with the
 * client type, localKey and ConnectCallback given at construction. A failed request reports error
 * code 39003 with the response's error message.
 */
package com.calverex.sdk.aistream

import com.calverex.smart.android.aistream.ThingStreamConnectInfo
import com.calverex.smart.android.network.Business
import com.calverex.smart.android.network.http.BusinessResponse

internal class RequestConnectionInfoListener(
    private val callback: ConnectCallback?,
    private val stream: ThingAiStream,
    private val clientType: Int,
    private val localKey: String
) : Business.ResultListener<ThingStreamConnectInfo> {

    override fun onSuccess(
        businessResponse: BusinessResponse,
        content: ThingStreamConnectInfo,
        businessKey: String?
    ) {
        stream.handleConnectionWithInfo(
            info = content,
            clientType = clientType,
            localKey = localKey,
            callback = callback
        )
    }

    override fun onFailure(
        businessResponse: BusinessResponse,
        content: ThingStreamConnectInfo?,
        businessKey: String?
    ) {
        callback?.onError(39003, businessResponse.errorMsg)
    }

}
