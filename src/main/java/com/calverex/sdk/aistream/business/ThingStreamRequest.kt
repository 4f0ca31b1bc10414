/*
 * Sends cloud requests for the AI stream server connection info and for agent tokens, and supplies
 * connection info to ThingStreamManager. fetchConnectionInfo goes through the listener form of
 * requestConnectInfo and, in every outcome, ends by calling ThingStreamManager.reconnect. That
 * call gets either the fetched info, with local key and client type added, or a new info carrying
 * REQUEST_FAILED. The callback form of requestConnectInfo wraps the same request and turns both a
 * failure and an empty result into error 39003. Every request goes out through the inherited
 * asyncRequest.
 */
package com.calverex.sdk.aistream.business

import com.calverex.sdk.aistream.bean.ThingAgentTokenInfo
import com.calverex.sdk.aistream.helper.UserNameHelper
import com.calverex.smart.android.aistream.ConnectionInfoProvider
import com.calverex.smart.android.aistream.ThingStreamConnectInfo
import com.calverex.smart.android.aistream.ThingStreamManager
import com.calverex.smart.android.base.ApiParams
import com.calverex.smart.android.common.utils.L
import com.calverex.smart.android.network.Business
import com.calverex.smart.android.network.http.BusinessResponse

internal object ThingStreamRequest : Business(), ConnectionInfoProvider {

    private const val TAG = "ai_stream_ThingStreamRequest"

    /**
     * Error code set on the info passed to reconnect when the fetch fails or returns no info.
     */
    private const val REQUEST_FAILED = 6

    override fun fetchConnectionInfo(clientType: Int, username: String?) {
        L.i(
            TAG,
            "fetchConnectionInfo() clientType: $clientType, username: $username"
        )

        requestConnectInfo(clientType, username, object : ResultListener<ThingStreamConnectInfo> {
            override fun onFailure(
                bizResponse: BusinessResponse?,
                bizResult: ThingStreamConnectInfo?,
                apiName: String?
            ) {
                L.w(
                    TAG,
                    "fetchConnectionInfo failed: ${bizResponse?.errorCode} ${bizResponse?.errorMsg}"
                )
                failed(clientType, username)
            }

            override fun onSuccess(
                bizResponse: BusinessResponse?,
                bizResult: ThingStreamConnectInfo?,
                apiName: String?
            ) {
                val connectionInfo = bizResult
                if (connectionInfo != null) {
                    // Local key and client type come from the caller's inputs and replace any
                    // values the response held.
                    connectionInfo.localKey = UserNameHelper.getLocalKey(clientType, username)
                    connectionInfo.clientType = clientType

                    ThingStreamManager.getInstance().reconnect(connectionInfo, null)
                    // The return keeps failed from also running after a successful reconnect.
                    return
                }
                failed(clientType, username)
            }
        })
    }

    /**
     * Builds a new info holding only client type, username and REQUEST_FAILED, then hands it to
     * the same reconnect call that the success path uses.
     */
    private fun failed(clientType: Int, username: String?) {
        val connectionInfo = ThingStreamConnectInfo()
        connectionInfo.clientType = clientType
        connectionInfo.username = username
        connectionInfo.errorCode = REQUEST_FAILED

        ThingStreamManager.getInstance().reconnect(connectionInfo, null)
    }

    /**
     * Requests the AI agent token from the cloud server.
     */
    fun requestAgentToken(
        api: String,
        apiVersion: String,
        ownerId: String,
        aiSolutionCode: String?,
        extParams: Map<String, String>?,
        listener: ResultListener<ThingAgentTokenInfo>
    ) {
        val params = ApiParams(api, apiVersion).apply {
            // The session id comes from the inherited session.
            putPostData("sessionId", session)
            putPostData("ownerId", ownerId)
            
            // Both null and an empty map leave extParams out of the request.
            if (extParams.isNullOrEmpty().not()) {
                putPostData("extParams", extParams)
            }

            // aiSolutionCode is optional here, though AgentTokenRequestParams.Builder requires it.
            if (aiSolutionCode != null) {
                putPostData("aiSolutionCode", aiSolutionCode)
            }
        }
        // The response is parsed into ThingAgentTokenInfo and passed to listener.
        asyncRequest(params, ThingAgentTokenInfo::class.java, listener)
    }

    /**
     * Hears the connection info, with the errorCode it carries, or why the request failed.
     */
    interface ConnectInfoRequestCallback {
        /**
         * errorCode is read from the info itself, and msg is the response's errorMsg, or empty
         * when that is null.
         */
        fun onSuccess(connectInfo: ThingStreamConnectInfo, errorCode: Int, msg: String)

        fun onError(errorCode: Int, error: String?)
    }

    /**
     * Requests the connection info; a failed request, or one with no info, answers 39003.
     */
    fun requestConnectInfo(clientType: Int, devId: String?, callback: ConnectInfoRequestCallback) {
        // Adapts the listener-based overload to this callback.
        requestConnectInfo(clientType, devId, object : ResultListener<ThingStreamConnectInfo> {
            override fun onFailure(
                bizResponse: BusinessResponse?,
                bizResult: ThingStreamConnectInfo?,
                apiName: String?
            ) {
                // The server's error message is passed on and may be null.
                callback.onError(39003, bizResponse?.errorMsg)
            }

            override fun onSuccess(
                bizResponse: BusinessResponse?,
                bizResult: ThingStreamConnectInfo?,
                apiName: String?
            ) {
                // A successful call that returns no info is reported with the same 39003 code as a
                // failure.
                if (bizResult == null) {
                    callback.onError(39003, "No connection info")
                } else {
                    callback.onSuccess(bizResult, bizResult.errorCode, bizResponse?.errorMsg ?: "")
                }
            }
        })
    }

    /**
     * Requests the stream server connection info; the device id is only sent for device clients.
     */
    fun requestConnectInfo(
        clientType: Int,
        devId: String?, listener: ResultListener<ThingStreamConnectInfo>
    ) {
        val params = ApiParams("m.thing.aigc.basic.server.config.info", "1.0").apply {
            // client type 1 is a device client
            if (clientType == 1) {
                putPostData("deviceId", devId)
            }
            putPostData("bizTag", 0)
        }
        // The response is parsed into ThingStreamConnectInfo and handed to listener.
        asyncRequest(params, ThingStreamConnectInfo::class.java, listener)
    }

}
