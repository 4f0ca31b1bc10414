/*
 * Takes the result of an agent token request and, if the token is usable, passes it to
 * ThingAiStream.handleAgentTokenForSession to create the session. The caller's SessionCallback and
 * user data attributes are carried through. A failed request, an empty agentToken or a null
 * bizConfig all end in onError with code 39003.
 */
package com.calverex.sdk.aistream

import com.calverex.sdk.aistream.bean.ThingAgentTokenInfo
import com.calverex.smart.android.aistream.data.UserDataAttribute
import com.calverex.smart.android.common.utils.L
import com.calverex.smart.android.network.Business
import com.calverex.smart.android.network.http.BusinessResponse

/**
 * <p>
 * Business listener for creating sessions after successful token request.
 * It passes the retrieved token to the handler within ThingAiStream.
 * </p>
 */
internal class CreateSessionListener(
    private val callback: SessionCallback?,
    private val manager: ThingAiStream,
    private val userDataAttributes: List<UserDataAttribute>?
) : Business.ResultListener<ThingAgentTokenInfo> {
    override fun onFailure(
        businessResponse: BusinessResponse,
        businessResult: ThingAgentTokenInfo?,
        businessKey: String?
    ) {
        callback?.onError(39003, businessResponse.errorMsg)
    }

    override fun onSuccess(
        businessResponse: BusinessResponse,
        content: ThingAgentTokenInfo,
        businessKey: String?
    ) {
        // Both fields are checked before the handoff, so handleAgentTokenForSession never receives
        // a token from this listener that lacks agentToken or bizConfig.
        if (content.agentToken.isNullOrEmpty() || content.bizConfig == null) {
            L.i(ThingAiStreamConstant.TAG_PREFIX + "ThingAiStreamManager", "Agent token is null or empty")
            callback?.onError(39003, "Agent token is null or empty")
            return
        }

        // The session is created with bizTag 0 and without reusing the data channel.
        manager.handleAgentTokenForSession(
            bizTag = 0,
            agentToken = content,
            userDataAttributes = userDataAttributes,
            reuseDataChannel = false,
            callback = callback
        )
    }
}
