package com.calverex.sdk.aistream

import com.calverex.sdk.aistream.audio.AudioPlayCallback
import com.calverex.sdk.aistream.bean.ThingAgentTokenInfo
import com.calverex.sdk.aistream.business.AgentTokenRequestParams
import com.calverex.sdk.aistream.helper.EventStartOptions
import com.calverex.smart.android.aistream.data.StreamAudio
import com.calverex.smart.android.aistream.data.StreamFile
import com.calverex.smart.android.aistream.data.StreamImage
import com.calverex.smart.android.aistream.data.StreamText
import com.calverex.smart.android.aistream.data.StreamVideo
import com.calverex.smart.android.aistream.data.UserDataAttribute
import com.calverex.smart.android.network.Business

/**
 * <p>
 * AI Stream Manager interface providing unified AI stream capabilities.
 * </p>
 */
interface IThingAiStream {

    /**
     * Client type of a connection
     */
    @Retention(AnnotationRetention.SOURCE)
    annotation class ClientType
    
    /**
     * <p>
     * Set the global stream event listener.
     * </p>
     *
     * @param listener The listener to receive all stream events (text/audio/image/etc.)
     */
    fun setStreamListener(listener: ThingAiStreamListener?)

    /**
     * <p>
     * Remove the global stream listener that was set by setStreamListener().
     * </p>
     */
    fun unsetStreamListener()

    /**
     * <p>
     * Request an agent token from the backend.
     * </p>
     *
     * @param requestParams Request parameters
     * @param listener Result listener invoked upon success or failure
     */
    fun requestAgentToken(
        requestParams: AgentTokenRequestParams, 
        listener: Business.ResultListener<ThingAgentTokenInfo>
    )

    /**
     * <p>
     * Initialize the audio recorder.
     * </p>
     *
     * @param callback Callback for initialization result
     */
    fun initAudioRecorder(callback: StreamResultCallback)
    
    /**
     * <p>
     * Create a session with the given agent token.
     * </p>
     *
     * @param bizTag Business tag, defaults to 0
     * @param agentToken Agent token information, must not be null
     * @param userDataAttributes Optional list of user data attributes that will be set during 
     *               session creation. Can be null or empty.
     * @param reuseDataChannel Whether to reuse the data channel
     * @param callback Callback for async session creation result (success or error)
     */
    fun createSession(
        bizTag: Long = 0,
        agentToken: ThingAgentTokenInfo,
        userDataAttributes: List<UserDataAttribute>?,
        reuseDataChannel: Boolean = false,
        callback: SessionCallback?
    )

    /**
     * <p>
     * Request an agent token and create a session with it.
     * </p>
     *
     * @param requestParams Agent token request parameters
     * @param userDataAttributes Optional list of user data attributes. Can be null or empty.
     * @param callback Callback for async session creation result (success or error)
     */
    fun createSession(
        requestParams: AgentTokenRequestParams,
        userDataAttributes: List<UserDataAttribute>?,
        callback: SessionCallback
    )
    
    /**
     * <p>
     * Send audio data to the remote service.
     * </p>
     *
     * @param sessionId Session ID
     * @param data Audio data
     * @param callback Result callback
     */
    fun sendAudioData(sessionId: String, data: StreamAudio, callback: StreamResultCallback?)
    
    /**
     * <p>
     * Send image data to the remote service.
     * </p>
     *
     * @param sessionId Session ID
     * @param data Image data
     * @param callback Result callback
     */
    fun sendImageData(sessionId: String, data: StreamImage, callback: StreamResultCallback?)

    /**
     * <p>
     * Send image data to the remote service.
     * </p>
     *
     * @param sessionId Session ID
     * @param filePath Image file path
     * @param userDataAttributes User data attributes. Can be null or empty.
     * @param callback Result callback
     */
    fun sendImageData(sessionId: String, filePath: String, userDataAttributes: List<UserDataAttribute>?, callback: StreamResultCallback?)

    /**
     * <p>
     * Send video data to the remote service.
     * </p>
     *
     * @param sessionId Session ID
     * @param data Video data
     * @param callback Result callback
     */
    fun sendVideoData(sessionId: String, data: StreamVideo, callback: StreamResultCallback?)
    
    /**
     * <p>
     * Send file data to the remote service.
     * </p>
     *
     * @param sessionId Session ID
     * @param data File data
     * @param callback Result callback
     */
    fun sendFileData(sessionId: String, data: StreamFile, callback: StreamResultCallback?)
    
    /**
     * <p>
     * Send text data to the remote service.
     * </p>
     *
     * @param sessionId Session ID
     * @param data Text data
     * @param callback Result callback
     */
    fun sendTextData(sessionId: String, data: StreamText, callback: StreamResultCallback?)
    
    /**
     * <p>
     * Send event start to the remote service.
     * </p>
     *
     * @param options Event start options
     * @param callback Result callback, returns eventId on success
     */
    fun sendEventStart(
        options: EventStartOptions,
        callback: EventStartCallback
    )
    
    /**
     * Send event start for the given session.
     *
     * @param sessionId Session ID
     * @param userDataAttributes List of user data attributes
     * @param callback Result callback, returns eventId on success
     */
    fun sendEventStart(
        sessionId: String,
        userDataAttributes: List<UserDataAttribute>?,
        callback: EventStartCallback
    )
    
    /**
     * <p>
     * Send event end to the remote service.
     * </p>
     *
     * @param eventId Event ID
     * @param sessionId Session ID
     * @param userDataAttributes List of user data attributes
     * @param callback Result callback
     */
    fun sendEventEnd(eventId: String, sessionId: String, userDataAttributes: List<UserDataAttribute>?, callback: StreamResultCallback?)
    
    /**
     * <p>
     * Send event payloads end to the remote service.
     * </p>
     *
     * @param eventId Event ID
     * @param sessionId Session ID
     * @param dataChannel Data channel name
     * @param userDataAttributes List of user data attributes
     * @param callback Result callback
     */
    fun sendEventPayloadsEnd(eventId: String, sessionId: String, dataChannel: String, userDataAttributes: List<UserDataAttribute>?, callback: StreamResultCallback?)

    /**
     * <p>
     * Send event chat break to the remote service.
     * </p>
     *
     * @param eventId Event ID
     * @param sessionId Session ID
     * @param userDataAttributes List of user data attributes
     * @param callback Result callback
     */
    fun sendEventChatBreak( eventId: String, sessionId: String, userDataAttributes: List<UserDataAttribute>?, callback: StreamResultCallback?)

    /**
     * <p>
     * Connect to the streaming service.
     * </p>
     *
     * @param clientType Client type
     * @param deviceId Device ID
     * @param connectInfo Connection information
     * @param callback Connection callback with result information
     */
    fun connect(
        @ClientType clientType: Int,
        deviceId: String?,
        connectInfo: String?,
        callback: ConnectCallback?
    )

    /**
     * <p>
     * Disconnect from the streaming service.
     * </p>
     *
     * @return Disconnect result code
     */
    fun disconnect(): Int

    /**
     * <p>
     * Get current connection state
     * </p>
     */
    fun getState(): Int

    /**
     * <p>
     * Connect as the app client.
     * </p>
     *
     * @param callback Connection callback with result information
     */
    fun connectWithApp(callback: ConnectCallback?)

    /**
     * <p>
     * Connect using the provided device ID.
     * </p>
     *
     * @param deviceId Device ID
     * @param callback Connection callback with result information
     */
    fun connectWithDevice(deviceId: String, callback: ConnectCallback?)

    /**
     * <p>
     * Retrieve the connection ID associated with the provided endpoint ID.
     * </p>
     *
     * @param endpointId Endpoint ID used to look up the connection ID
     * @return The connection ID corresponding to the provided endpoint ID
     */
    fun getConnectionId(endpointId: String): String

    /**
     * <p>
     * Check if connected to aistream with optional parameters.
     * </p>
     *
     * @param clientType Client type to check
     * @param deviceId Optional device ID. If specified, checks if connected with this device
     * @return true if connected (with optional filtering), false otherwise
     */
    fun isConnected(
        @ClientType clientType: Int,
        deviceId: String? = null
    ): Boolean
    
    /**
     * <p>
     * Start recording audio and sending it to the session.
     * </p>
     *
     * @param sessionId Session ID
     * @param dataChannel Data channel name. Can be null.
     * @param userDataAttributes  User data attributes. Usually not set. Can be null or empty.
     * @param callback Streaming result callback for success and error handling.
     */
    fun startRecordAndSendAudioData(sessionId: String, dataChannel: String? = null, userDataAttributes: List<UserDataAttribute>?, callback: StreamResultCallback?)

    /**
     * <p>
     * Stop recording audio and sending it to the session.
     * </p>
     *
     * @param sessionId Session ID
     * @param dataChannel Data channel name.
     * @param userData  User data attributes. Usually not set. Can be null or empty.
     * @param callback Streaming result callback for success and error handling.
     */
    fun stopRecordAndSendAudioData(sessionId: String, dataChannel: String? = null, userData: List<UserDataAttribute>?, callback: StreamResultCallback?)

    /**
     * <p>
     * Start playing audio data.
     * </p>
     *
     * @param audio Audio data to play
     * @param callback Audio play callback
     */
    fun startPlayAudio(audio: StreamAudio, callback: AudioPlayCallback)

    /**
     * <p>
     * Stop playing audio data.
     * </p>
     *
     * @return Stop result code
     */
    fun stopPlayAudio(): Int

    /**
     * Register a callback for recorded audio amplitudes
     * @param parts
     * @param callback
     */
    fun registerRecordAmplitudesCallback(
        parts: Int,
        callback: AudioAmplitudesCallback
    )

    /**
     * Unregister the recorded audio amplitudes callback
     */
    fun unregisterRecordAmplitudesCallback()
    
    /**
     * <p>
     * Destroy the AI stream manager and clean up all resources.
     * </p>
     */
    fun destroy()
    
    /**
     * <p>
     * Close a specific session.
     * </p>
     *
     * @param sessionId Session ID
     * @param callback Result callback
     */
    fun closeSession(sessionId: String, callback: StreamResultCallback?)
}
