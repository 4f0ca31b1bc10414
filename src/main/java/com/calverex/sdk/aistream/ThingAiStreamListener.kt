package com.calverex.sdk.aistream

import com.calverex.smart.android.aistream.data.StreamAudio
import com.calverex.smart.android.aistream.data.StreamEvent
import com.calverex.smart.android.aistream.data.StreamFile
import com.calverex.smart.android.aistream.data.StreamImage
import com.calverex.smart.android.aistream.data.StreamText
import com.calverex.smart.android.aistream.data.StreamVideo

/**
 * The listener of thing smart ai stream manager
 */
interface ThingAiStreamListener {

    /**
     * On session state changed.
     *
     * @param sessionId Session ID
     * @param state     The state of session
     * @param errorCode Error Code
     */
    fun onSessionStateChanged(
        sessionId: String,
        state: Int,
        errorCode: Int
    )

    /**
     * On connect state changed.
     *
     * @param connectionId Connection ID
     * @param state        The state of connection
     * @param errorCode    Error Code
     */
    fun onConnectStateChanged(
        connectionId: String,
        state: Int,
        errorCode: Int
    )

    /**
     * On audio received.
     *
     * @param data Audio data
     */
    fun onAudioReceived(data: StreamAudio?)

    /**
     * On image received
     *
     * @param data Image data
     */
    fun onImageReceived(data: StreamImage?)

    /**
     * On video received.
     *
     * @param data Video data
     */
    fun onVideoReceived(data: StreamVideo?)

    /**
     * On file received.
     *
     * @param data File data
     */
    fun onFileReceived(data: StreamFile?)

    /**
     * On text received
     *
     * @param data Text data
     */
    fun onTextReceived(data: StreamText?)

    /**
     * On event received
     *
     * @param event event data
     */
    fun onEventReceived(event: StreamEvent?)
}
