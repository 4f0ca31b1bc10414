/*
 * Wraps an audio packet send. Only the first packet's success reaches the caller. Every error is
 * posted to the caller on stream.mainHandler and then triggers stopHandler with code and a null
 * callback.
 */
package com.calverex.sdk.aistream

import com.calverex.smart.android.common.utils.L

internal class VoiceDataResultCallback(
    private val stream: ThingAiStream,
    private val isFirst: Boolean,
    private val callback: StreamResultCallback?,
    private val stopHandler: (String, StreamResultCallback?) -> Unit,
    private val code: String
) : StreamResultCallback {

    override fun onSuccess() {
        stream.mainHandler.post {
            if (isFirst) {
                L.i(ThingAiStreamConstant.TAG_PREFIX + "ThingAiStreamManager", "Audio data first packet sent successfully")
                callback?.onSuccess()
            }
        }
    }

    override fun onError(errorCode: Int, errorMessage: String) {
        L.e(ThingAiStreamConstant.TAG_PREFIX + "ThingAiStreamManager", "Audio data send error: $errorMessage")
        stream.mainHandler.post {
            callback?.onError(errorCode, errorMessage)
        }
        // This call is not posted, so the stop runs on whichever thread invoked onError.
        stopHandler(code, null)
    }
}
