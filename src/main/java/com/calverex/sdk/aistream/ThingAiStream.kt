/*
 * Wraps one ThingStreamManager connection behind the IThingAiStream API: connecting from supplied
 * JSON connect info or from a network request, creating sessions whose channel names map to
 * numeric data ids, sending events and text, image, video, audio and file payloads, and streaming
 * microphone audio as it is recorded. Inbound traffic enters through innerStreamListener, which
 * drops items that belong to no session of this instance, stamps each item's channel name, and
 * reposts it to the app listener on the main looper. The shared state is mConnectInfo, whose
 * username keys every stream manager call, plus the two session maps. Callers must set a listener
 * before connect, connect before createSession, and create a session before sending to it. The
 * event calls and the text, video and audio sends reconnect with the stored connect info when the
 * link is down.
 */
package com.calverex.sdk.aistream

import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import com.alibaba.fastjson.JSON
import com.calverex.sdk.aistream.audio.AudioDetectManager
import com.calverex.sdk.aistream.audio.AudioPlayCallback
import com.calverex.sdk.aistream.audio.StreamPlayManager
import com.calverex.sdk.aistream.bean.ThingAgentTokenInfo
import com.calverex.sdk.aistream.business.AgentTokenRequestParams
import com.calverex.sdk.aistream.business.ThingStreamRequest
import com.calverex.sdk.aistream.helper.ChatMetricsHelper
import com.calverex.sdk.aistream.helper.ClearResourceHelper
import com.calverex.sdk.aistream.helper.ConnectMetricsHelper
import com.calverex.sdk.aistream.helper.DataChannelHelper
import com.calverex.sdk.aistream.helper.EventStartOptions
import com.calverex.sdk.aistream.helper.ImageUtils
import com.calverex.sdk.aistream.helper.UserNameHelper
import com.calverex.smart.android.aistream.ThingStreamConnectInfo
import com.calverex.smart.android.aistream.ThingStreamListener
import com.calverex.smart.android.aistream.ThingStreamManager
import com.calverex.smart.android.aistream.data.StreamAudio
import com.calverex.smart.android.aistream.data.StreamEvent
import com.calverex.smart.android.aistream.data.StreamFile
import com.calverex.smart.android.aistream.data.StreamImage
import com.calverex.smart.android.aistream.data.StreamText
import com.calverex.smart.android.aistream.data.StreamVideo
import com.calverex.smart.android.aistream.data.UserDataAttribute
import com.calverex.smart.android.common.task.ThingExecutor
import com.calverex.smart.android.common.utils.L
import com.calverex.smart.android.network.Business
import com.calverex.smart.android.network.ThingSmartNetWork
import com.calverex.smart.android.network.http.BusinessResponse
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicInteger

/**
 * The constructor is private, so instances come only from newInstance, which also registers each
 * one with ClearResourceHelper.
 */
class ThingAiStream private constructor() : IThingAiStream {

    /**
     * Results that arrive on stream manager, network or recorder threads are posted through this
     * handler, so app listeners and callbacks run on the main thread. It is internal, so other
     * classes in the module can reach it.
     */
    internal val mainHandler = Handler(Looper.getMainLooper())

    /**
     * Set by handleConnectionWithInfo, or adopted from the stream manager in
     * isConnected(clientType, deviceId). While it is null, getState returns 0 and isConnected()
     * returns false. Most send paths dereference it with !! once they have checked the connection
     * state.
     */
    private var mConnectInfo: ThingStreamConnectInfo? = null
    /**
     * Maps each session id created here to the solution code that was current when the session was
     * created. Key membership decides whether inbound data and events belong to this instance. The
     * value feeds ChatMetricsHelper.startClientEvent. Entries leave only in destroy.
     */
    private var sessionSolutionMap = ConcurrentHashMap<String, String>()
    /**
     * Maps each session id to its send map of channel name to data id. An entry is added before
     * the session is created, removed when onSessionClosed reports that session, and cleared in
     * destroy. Every send looks its session up here and fails with 39005 when the entry is
     * missing.
     */
    private var sendDataChannelsSessionMap = ConcurrentHashMap<String, Map<String, Int>>()

    /**
     * Overwritten by each requestAgentToken call. A session therefore records the code from the
     * most recent token request on this instance, or "default" if there was none.
     */
    private var solutionCode: String = "default"
    /**
     * When this is null, connect is refused (39002, but only when a callback is given) and
     * innerStreamListener drops all inbound data.
     */
    private var streamListener: ThingAiStreamListener? = null

    /**
     * Volatile because it is written by start, stop and destroy but read inside onVoiceData, which
     * AudioDetectManager invokes. Once it is false, any packet that still arrives is discarded
     * instead of sent.
     */
    @Volatile
    private var isRecording: Boolean = false;

    /**
     * A fresh helper is created for each connect attempt that is not already connected. It is
     * nulled only after a successful socket connect, so reconnects started by send methods record
     * socket metrics only while a failed attempt's helper remains.
     */
    private var connectMetricsHelper: ConnectMetricsHelper? = null

    /**
     * The number of frequency bands that handleAudioAmplitudes asks for. It stays 10 until
     * registerRecordAmplitudesCallback stores a positive count.
     */
    private var audioAmplitudesParts = 10

    private var audioAmplitudesCallback: AudioAmplitudesCallback? = null

    /**
     * The counter is appended after the millisecond time, so two ids made in the same millisecond
     * still differ: <millis>_1, then <millis>_2.
     */
    private val eventIdGenerator = AtomicInteger(1)

    /**
     * ThingStreamRequest is used as a singleton object. It fetches connect info and agent tokens,
     * and setupAndConnect also hands it to the stream manager as the connection info provider.
     */
    private val streamRequest: ThingStreamRequest = ThingStreamRequest
    private val streamManager: ThingStreamManager = ThingStreamManager.getInstance()

    /**
     * Set by startPlayAudio. destroy tears down StreamPlayManager only when this instance has
     * played audio.
     */
    private var isPlayed = false

    /**
     * There is one listener object per instance. It is passed to streamManager.connect and is
     * added again by handleConnectionWithInfo and isConnected(clientType, deviceId). Each callback
     * filters and reposts, and reads streamListener at run time, so a listener unset after posting
     * receives nothing.
     */
    private val innerStreamListener = object : ThingStreamListener {
        // The channel name is stamped before StreamPlayManager or the app sees the packet.
        // Playback handling runs synchronously on the delivering thread, while the app callback is
        // posted. Metrics count the payload bytes, or 0 when there is no payload.
        override fun onAudioReceived(audioData: StreamAudio) {
            L.d(TAG, "onAudioReceived: ${audioData.dataId}")
            // A dropped packet reaches neither playback nor the app nor metrics; nothing is
            // reported for it.
            if (streamListener != null && mConnectInfo != null && hasValidSession(audioData.sessionIdList)) {
                audioData.dataChannel = DataChannelHelper.getDataChannel(audioData.dataId)
                StreamPlayManager.handleReceivedAudio(audioData)
                mainHandler.post {
                    streamListener?.onAudioReceived(audioData)
                }
                ChatMetricsHelper.audioReceive(audioData.sessionIdList, audioData.payload?.size ?: 0)
            }
        }

        // Also called directly by handleConnectionWithInfo when the manager is already connected.
        // getState() is read when the posted runnable runs, not when the event arrives.
        override fun onConnected(connectionId: String) {
            L.i(TAG, "onConnected connectionId: $connectionId")
            if (streamListener != null && mConnectInfo != null) {
                mainHandler.post {
                    streamListener?.onConnectStateChanged(connectionId, getState(), 0)
                }
            }
        }

        // The connection id is looked up from mConnectInfo's username when the runnable runs. Chat
        // metrics are cleared even when no listener is set.
        override fun onDisconnected(errorCode: Int) {
            L.i(TAG, "onDisconnected errorCode: $errorCode")
            if (streamListener != null && mConnectInfo != null) {
                mainHandler.post {
                    streamListener?.onConnectStateChanged(getConnectionId(mConnectInfo!!.username), getState(), errorCode)
                }
            }
            ChatMetricsHelper.clearAllMetrics()
        }

        // Unlike data callbacks, events need an exact sessionID match. An event with no session id
        // is dropped, whereas data with no session ids passes hasValidSession.
        override fun onEventReceived(event: StreamEvent) {
            val eventId = event.eventId
            L.d(TAG, "onEventReceived: $eventId#${event.sessionID}")
            if (streamListener != null && mConnectInfo != null && sessionSolutionMap.containsKey(event.sessionID)) {
                mainHandler.post {
                    streamListener?.onEventReceived(event)
                }
                // Metrics bookkeeping by server event type
                when (event.eventType) {
                    // Event types other than 0, 2, 4 and 6 are forwarded to the app but leave
                    // metrics untouched.
                    0 -> ChatMetricsHelper.serverEventStart(eventId)
                    2 -> ChatMetricsHelper.serverEventEnd(eventId)
                    4, 6 -> ChatMetricsHelper.removeMetrics(eventId)
                }
            }
        }

        // Uses the same filter and channel stamping as audio, but there is no playback and no
        // metrics.
        override fun onFileReceived(fileData: StreamFile) {
            L.d(TAG, "onFileReceived: ${fileData.dataId}")
            if (streamListener != null && mConnectInfo != null && hasValidSession(fileData.sessionIdList)) {
                fileData.dataChannel = DataChannelHelper.getDataChannel(fileData.dataId)
                mainHandler.post {
                    streamListener?.onFileReceived(fileData)
                }
            }
        }

        // Uses the same filter and stamping as file data; the image is only forwarded.
        override fun onImageReceived(imageData: StreamImage) {
            L.d(TAG, "onImageReceived: ${imageData.dataId}")
            if (streamListener != null && mConnectInfo != null && hasValidSession(imageData.sessionIdList)) {
                imageData.dataChannel = DataChannelHelper.getDataChannel(imageData.dataId)
                mainHandler.post {
                    streamListener?.onImageReceived(imageData)
                }
            }
        }

        // The send map entry is removed before the listener check, so later sends to this session
        // fail with 39005 even when no listener is set. The id stays in sessionSolutionMap, so
        // inbound data that still carries it keeps passing the filter.
        override fun onSessionClosed(sessionId: String, code: Int) {
            L.i(TAG, "onSessionClosed sessionId: $sessionId, code: $code")
            sendDataChannelsSessionMap.remove(sessionId)
            if (streamListener != null && mConnectInfo != null) {
                mainHandler.post {
                    // Code 1001 is reported as state 3, every other close as state 2
                    if (code == 1001) {
                        streamListener?.onSessionStateChanged(sessionId, 3, code)
                    } else {
                        streamListener?.onSessionStateChanged(sessionId, 2, code)
                    }
                }
            }
            ChatMetricsHelper.removeMetricsBySessionId(sessionId)
        }

        // Text metrics are recorded only for non-empty text. An empty chunk is still forwarded to
        // the app.
        override fun onTextReceived(textData: StreamText) {
            L.d(TAG, "onTextReceived: ${textData.dataId}")
            if (streamListener != null && mConnectInfo != null && hasValidSession(textData.sessionIdList)) {
                textData.dataChannel = DataChannelHelper.getDataChannel(textData.dataId)
                mainHandler.post {
                    streamListener?.onTextReceived(textData)
                }
                if (!TextUtils.isEmpty(textData.text)) {
                    ChatMetricsHelper.textReceive(textData.sessionIdList, textData.text)
                }
            }
        }

        // Video uses the same filter and stamping as file and image data.
        override fun onVideoReceived(videoData: StreamVideo) {
            L.d(TAG, "onVideoReceived: ${videoData.dataId}")
            if (streamListener != null && mConnectInfo != null && hasValidSession(videoData.sessionIdList)) {
                videoData.dataChannel = DataChannelHelper.getDataChannel(videoData.dataId)
                mainHandler.post {
                    streamListener?.onVideoReceived(videoData)
                }
            }
        }
    }

    /**
     * Reset to true by each startAudioRecording. The first onVoiceData packet after that flips it,
     * so streamFlag 1 goes only on the first packet of each recording.
     */
    @Volatile
    private var isFirstAudioPacket: Boolean = true

    // Data without session ids is accepted; otherwise one of them must belong to this instance
    private fun hasValidSession(sessionIdList: List<String>?): Boolean {
        if (sessionIdList.isNullOrEmpty()) {
            return true
        }
        // A single match is enough. For ["x", "s1"], where only s1 was created here, the result is
        // true.
        for (sessionId in sessionIdList) {
            if (sessionSolutionMap.containsKey(sessionId)) {
                return true
            }
        }
        return false
    }

    /**
     * Posted runnables read the field when they run, so replacing the listener also redirects
     * deliveries that are already queued.
     */
    override fun setStreamListener(listener: ThingAiStreamListener?) {
        L.i(TAG, "setStreamListener")
        streamListener = listener
    }

    override fun unsetStreamListener() {
        L.i(TAG, "unsetStreamListener")
        streamListener = null
    }

    /**
     * Checks the listener and device id, resolves the local key, then skips work when the stored
     * connection is at state 3. Otherwise it parses the supplied JSON and connects with it. A null
     * parse result or an exception falls through to requestConnectionInfo. In the
     * already-connected case the callback fires synchronously on the calling thread, with no new
     * metrics.
     */
    override fun connect(clientType: Int, deviceId: String?, connectInfo: String?, callback: ConnectCallback?) {
        L.i(TAG, "connect clientType: $clientType, deviceId: $deviceId, hasConnectInfo: ${!connectInfo.isNullOrEmpty()}")
        if (!validateConnectionPrerequisites(clientType, deviceId, callback)) {
            return
        }
        // An empty local key is reported as 39001 before any connection state changes.
        val localKey = UserNameHelper.getLocalKey(clientType, deviceId)
        if (TextUtils.isEmpty(localKey)) {
            callback?.onError(39001, "Invalid login status")
            return
        }
        // Connects anew unless both a stored connect info exists and its state is 3. Stored info
        // at any other state still leads to a new connection attempt with fresh info.
        if (mConnectInfo == null || getState() != 3) {
            connectMetricsHelper = ConnectMetricsHelper()
            connectMetricsHelper?.connectStart()
            if (!connectInfo.isNullOrEmpty()) {
                try {
                    val info = JSON.parseObject(connectInfo, ThingStreamConnectInfo::class.java)
                    if (info != null) {
                        handleConnectionWithInfo(info, clientType, localKey, callback)
                        return
                    }
                } catch (e: Exception) {
                    // The parse failure is only logged; the code below then requests connect info
                    // from the server.
                    L.e(TAG, "Failed to parse connectInfo: ${e.message}")
                }
            }
            requestConnectionInfo(clientType, deviceId, localKey, callback)
        } else {
            L.i(TAG, "Already connected")
            callback?.onSuccess(getConnectionId(mConnectInfo!!.username))
        }
    }

    /**
     * A missing listener fails only when there is a callback to tell. With no callback and no
     * listener, connect proceeds. Client type 1, which connectWithDevice passes, also needs a
     * non-empty device id.
     */
    private fun validateConnectionPrerequisites(clientType: Int, deviceId: String?, callback: ConnectCallback?): Boolean {
        if (streamListener == null && callback != null) {
            callback.onError(39002, "Please register stream listener first")
            return false
        }
        if (clientType == 1 && TextUtils.isEmpty(deviceId)) {
            callback?.onError(39002, "Device ID cannot be empty")
            return false
        }
        return true
    }

    /**
     * Adds localKey and clientType to the info and stores it as mConnectInfo before connecting, so
     * isConnected and getState already use its username. The user name is stored under the key "2"
     * for client type 2 and under the username itself otherwise. isConnected(clientType, deviceId)
     * later looks it up under "2" or under the device id.
     */
    internal fun handleConnectionWithInfo(
        info: ThingStreamConnectInfo,
        clientType: Int,
        localKey: String?,
        callback: ConnectCallback?
    ) {
        info.localKey = localKey
        info.clientType = clientType
        mConnectInfo = info
        connectMetricsHelper?.atopEnd(mConnectInfo!!)
        if (clientType == 2) {
            UserNameHelper.putUserName(clientType.toString(), info.username)
        } else {
            UserNameHelper.putUserName(info.username, info.username)
        }
        // When the manager already holds a live connection for this username, only the listener is
        // added. The caller gets success first, then a synthetic onConnected is posted so the app
        // also sees the state change.
        if (isConnected()) {
            L.i(TAG, "Already connected")
            streamManager.addListener(info.username, innerStreamListener)
            callback?.onSuccess(getConnectionId(mConnectInfo!!.username))
            innerStreamListener.onConnected(getConnectionId(info.username))
        } else {
            setupAndConnect(info, callback)
        }
    }

    /**
     * Both outcomes are posted to the main thread. A non-zero errorCode that arrives through
     * onSuccess is also treated as a failure, and no connect info is stored.
     */
    private fun requestConnectionInfo(clientType: Int, deviceId: String?, localKey: String?, callback: ConnectCallback?) {
        connectMetricsHelper?.atopStart()
        streamRequest.requestConnectInfo(clientType, deviceId, object : ThingStreamRequest.ConnectInfoRequestCallback {
            override fun onSuccess(connectInfo: ThingStreamConnectInfo, errorCode: Int, msg: String) {
                mainHandler.post {
                    if (errorCode != 0) {
                        callback?.onError(errorCode, msg)
                    } else {
                        handleConnectionWithInfo(connectInfo, clientType, localKey, callback)
                    }
                }
            }

            override fun onError(errorCode: Int, error: String?) {
                mainHandler.post {
                    L.i(TAG, "connect error $errorCode, $error")
                    callback?.onError(errorCode, error ?: "")
                }
            }
        })
    }

    /**
     * Registers the timestamp and connection info providers for the username before connecting, so
     * the manager has them for the first socket. The send methods reuse this for reconnects. The
     * callback always runs from a main-thread post, so any send queued after a reconnect starts on
     * the main thread.
     */
    private fun setupAndConnect(connectInfo: ThingStreamConnectInfo, thingConnectCallback: ConnectCallback?) {
        streamManager.setTimestampProvider(connectInfo.username, StreamTimestampProvider.getInstance())
        streamManager.setConnectionInfoProvider(connectInfo.username, streamRequest)
        connectMetricsHelper?.socketStart()
        streamManager.connect(connectInfo, innerStreamListener, object: ThingStreamManager.Completion {
            override fun onResult(errorCode: Int) {
                mainHandler.post {
                    if (errorCode == 0) {
                        connectMetricsHelper?.socketEnd()
                        connectMetricsHelper?.connectEnd()
                        connectMetricsHelper = null
                        L.i(TAG, "Connected successfully")
                        thingConnectCallback?.onSuccess(getConnectionId(connectInfo.username))
                    } else {
                        L.e(TAG, "Connection failed with error code: $errorCode")
                        thingConnectCallback?.onError(errorCode, "Connection failed")
                    }
                }
            }
        })
    }

    /**
     * Always client type 1 with no connect info, so the info is requested from the server unless
     * already connected.
     */
    override fun connectWithDevice(deviceId: String, callback: ConnectCallback?) {
        L.i(TAG, "connectWithDevice deviceId: $deviceId")
        this.connect(1, deviceId, null, callback)
    }

    /**
     * Client type 2 needs no device id, and its user name is stored under the key "2".
     */
    override fun connectWithApp(callback: ConnectCallback?) {
        L.i(TAG, "connectWithApp")
        connect(2, null, null, callback)
    }

    /**
     * As a side effect it stores the request's solution code. Every session created later on this
     * instance records it until the next call.
     */
    override fun requestAgentToken(
        requestParams: AgentTokenRequestParams,
        listener: Business.ResultListener<ThingAgentTokenInfo>
    ) {
        solutionCode = requestParams.aiSolutionCode
        streamRequest.requestAgentToken(requestParams.api, requestParams.apiVersion, requestParams.ownerId,
            requestParams.aiSolutionCode, requestParams.extParams, listener)
    }

    /**
     * Checks the connection first, then requests an agent token. The token result goes to
     * CreateSessionListener along with this instance and the attributes.
     */
    override fun createSession(
        requestParams: AgentTokenRequestParams,
        userDataAttributes: List<UserDataAttribute>?,
        callback: SessionCallback
    ) {
        if (!isConnected()) {
            L.i(TAG, "Not connected")
            callback?.onError(39004, "Not connected")
            return
        }
        requestAgentToken(requestParams, CreateSessionListener(callback, this, userDataAttributes))
    }

    /**
     * Takes a token the caller already holds, so no network request is made before the session is
     * created.
     */
    override fun createSession(
        bizTag: Long,
        agentToken: ThingAgentTokenInfo,
        userDataAttributes: List<UserDataAttribute>?,
        reuseDataChannel: Boolean,
        callback: SessionCallback?
    ) {
        L.i(TAG, "createSession bizTag: $bizTag, reuseDataChannel: $reuseDataChannel")
        if (!isConnected()) {
            L.i(TAG, "Not connected")
            callback?.onError(39004, "Not connected")
            return
        }
        handleAgentTokenForSession(bizTag, agentToken, userDataAttributes, reuseDataChannel, callback)
    }

    /**
     * Requires a non-null bizConfig. The send map honours reuseDataChannel, while the receive map
     * is always built with false. If either map is empty, the call fails with 39002 before any
     * state changes. The session id is a random UUID made on the client, and its send map is
     * registered before creation so sends can resolve channels as soon as success is reported.
     * Files go under the app cache directory.
     */
    internal fun handleAgentTokenForSession(
        bizTag:Long,
        agentToken: ThingAgentTokenInfo,
        userDataAttributes: List<UserDataAttribute>?,
        reuseDataChannel: Boolean,
        callback: SessionCallback?
    ) {
        L.i(TAG, "handleAgentTokenForSession: ${agentToken.bizConfig?.sendData}")
        val revData = agentToken.bizConfig!!.revData
        val sendData = agentToken.bizConfig!!.sendData
        val sendDataIdsMap = DataChannelHelper.createSendDataIdMap(sendData, reuseDataChannel)
        val recvDataIdsMap = DataChannelHelper.createRecvDataIdMap(revData, false)

        if (sendDataIdsMap.isEmpty() || recvDataIdsMap.isEmpty()) {
            callback?.onError(39002, "Send or receive data type is empty")
            return
        }
        // A new UUID per call means two calls with the same token produce two distinct sessions.
        val sessionId = UUID.randomUUID().toString()
        sendDataChannelsSessionMap[sessionId] = sendDataIdsMap
        this.createSession(sessionId, agentToken.agentToken, agentToken.bizConfig!!.bizCode,
            bizTag, sendDataIdsMap, recvDataIdsMap, ThingSmartNetWork.getAppContext()
                .cacheDir.absolutePath, userDataAttributes, callback)
    }

    /**
     * Needs only stored connect info, not a live connection. The close is sent with reason
     * CLOSE_SESSION_BY_CLIENT. This method touches neither session map; the send map entry goes
     * only when onSessionClosed reports the session or destroy runs.
     */
    override fun closeSession(sessionId: String, callback: StreamResultCallback?) {
        if (mConnectInfo == null) {
            L.i(TAG, "Not connected")
            callback?.onError(39004, "Not connected")
            return
        }
        streamManager.closeSession(mConnectInfo!!.username, sessionId, CLOSE_SESSION_BY_CLIENT) { result ->
            mainHandler.post {
                // Non-zero codes from 200 upwards still count as a closed session
                if (result != 0 && result < 200) {
                    callback?.onError(result, "Close session failed")
                } else {
                    L.i(TAG, "Session closed successfully: $sessionId")
                    callback?.onSuccess()
                }
            }
        }
    }

    /**
     * Records the solution code before asking the manager, so inbound events for the new session
     * pass the filter as soon as they arrive. On success the caller gets mutable copies of both
     * maps, then the listener sees session state 0. On failure the listener sees state 1 with the
     * error code.
     */
    private fun createSession(
        sessionId: String,
        agentTokenInfo: String,
        bizCode: Int,
        bizTag: Long,
        sendDataIdsMap: Map<String, Int>,
        recvDataIdsMap: Map<String, Int>,
        fileDir: String,
        userData: List<UserDataAttribute>?,
        callback: SessionCallback?
    ) {
        if (!isConnected()) {
            L.i(TAG, "Not connected")
            callback?.onError(39004, "Not connected")
            return
        }
        // The entry is written before the manager is asked, so it stays even if creation then
        // fails.
        sessionSolutionMap[sessionId] = solutionCode
        streamManager.createSession(mConnectInfo!!.username, sessionId, agentTokenInfo, bizCode, bizTag, sendDataIdsMap.values.toIntArray(),
            recvDataIdsMap.values.toIntArray(), fileDir, userData, object: ThingStreamManager.SessionCompletion {
                override fun onResult(sessionId: String, status: Int, bizTag: Long, sendDataIds: IntArray, recvDataIds: IntArray) {
                    L.i(TAG, "Create session success: $sessionId")
                    mainHandler.post {
                        callback?.onSuccess(sessionId, sendDataIdsMap.toMutableMap(), recvDataIdsMap.toMutableMap())
                        streamListener?.onSessionStateChanged(sessionId, 0, 0)
                    }
                }

                override fun onError(errorCode: Int) {
                    mainHandler.post {
                        callback?.onError(errorCode, "Create session failed")
                        streamListener?.onSessionStateChanged(sessionId, 1, errorCode)
                    }
                }
            })
    }

    /**
     * Each call gets a fresh generated event id, which the callback returns on success.
     */
    override fun sendEventStart(
        sessionId: String,
        userDataAttributes: List<UserDataAttribute>?,
        callback: EventStartCallback
    ) {
        L.i(TAG, "sendEventStart sessionId: $sessionId, userDataAttributes: $userDataAttributes")
        sendEventStart(generateEventId(), sessionId, userDataAttributes, callback)
    }

    /**
     * A null or empty eventId falls back to a generated one. Otherwise the caller's id is used as
     * given, so metrics and later end calls share it.
     */
    override fun sendEventStart(options: EventStartOptions, callback: EventStartCallback) {
        if (options.eventId.isNullOrEmpty())
            sendEventStart(options.sessionId, options.buildAttributes(), callback)
        else
            sendEventStart(options.eventId!!, options.sessionId, options.buildAttributes(), callback)
    }

    /**
     * This reconnect pattern is shared by the other event senders. When the link is down but
     * connect info is stored, setupAndConnect runs and the operation is retried once on success. A
     * reconnect failure passes its code on with a prefixed message. With no stored info the result
     * is 39004.
     */
    override fun sendEventEnd(
        eventId: String,
        sessionId: String,
        userDataAttributes: List<UserDataAttribute>?,
        callback: StreamResultCallback?
    ) {
        L.i(TAG, "sendEventEnd sessionId: $sessionId, userDataAttributes: $userDataAttributes")
        if (isConnected()) {
            endEvent(eventId, sessionId, userDataAttributes, callback)
        } else {
            mConnectInfo?.let {
                setupAndConnect(it, object : ConnectCallback {
                    override fun onSuccess(connectionId: String?) {
                        L.i(TAG, "Reconnected successfully, sending event end")
                        endEvent(eventId, sessionId, userDataAttributes, callback)
                    }

                    override fun onError(errorCode: Int, errorMessage: String) {
                        L.e(TAG, "Reconnection failed: $errorMessage")
                        callback?.onError(errorCode, "Reconnection failed: $errorMessage")
                    }
                })
            } ?: run {
                L.i(TAG, "Connection info is null, cannot send event end")
                callback?.onError(39004, "Connection info is null")
            }
        }
    }

    /**
     * Recording and playback are stopped first and unconditionally, before the break is sent, so
     * they stay stopped even if the send or a reconnect fails. The recording stop is given no
     * callback.
     */
    override fun sendEventChatBreak(
        eventId: String,
        sessionId: String,
        userDataAttributes: List<UserDataAttribute>?,
        callback: StreamResultCallback?
    ) {
        L.i(TAG, "sendEventChatBreak sessionId: $sessionId, userDataAttributes: $userDataAttributes")
        stopRecordAndSendAudioData(sessionId, null, userDataAttributes, null)
        stopPlayAudio()
        if (isConnected()) {
            chatBreakEvent(eventId, sessionId, userDataAttributes, callback)
        } else {
            mConnectInfo?.let {
                setupAndConnect(it, object : ConnectCallback {
                    override fun onSuccess(connectionId: String?) {
                        L.i(TAG, "Reconnected successfully, sending event chat break")
                        chatBreakEvent(eventId, sessionId, userDataAttributes, callback)
                    }

                    override fun onError(errorCode: Int, errorMessage: String) {
                        L.e(TAG, "Reconnection failed: $errorMessage")
                        callback?.onError(errorCode, "Reconnection failed: $errorMessage")                    }
                })
            } ?: run {
                L.i(TAG, "Connection info is null, cannot send event chat break")
                callback?.onError(39004, "Connection info is null")
            }
        }
    }

    /**
     * The session and the channel are checked before the connection, so an unknown session (39005)
     * or channel (39007) fails without a reconnect. The numeric data id is resolved once and
     * reused after a reconnect.
     */
    override fun sendEventPayloadsEnd(
        eventId: String,
        sessionId: String,
        dataChannel: String,
        userDataAttributes: List<UserDataAttribute>?,
        callback: StreamResultCallback?
    ) {
        L.i(TAG, "sendEventPayloadsEnd sessionId: $sessionId, dataChannel: $dataChannel, userDataAttributes: $userDataAttributes")
        val sendDataIdsMap = sendDataChannelsSessionMap[sessionId]
        if (sendDataIdsMap == null) {
            callback?.onError(39005, "Session not found")
            return
        }
        val dataId = sendDataIdsMap[dataChannel]
        if (TextUtils.isEmpty(dataChannel) || dataId == null) {
            callback?.onError(39007, "Data ID not found for channel: $dataChannel")
            return
        }
        if (isConnected()) {
            endPayloadsEvent(eventId, sessionId, dataId, userDataAttributes, callback)
        } else {
            mConnectInfo?.let {
                setupAndConnect(it, object : ConnectCallback {
                    override fun onSuccess(connectionId: String?) {
                        L.i(TAG, "Reconnected successfully, sending event payloads end")
                        endPayloadsEvent(eventId, sessionId, dataId, userDataAttributes, callback)
                    }

                    override fun onError(errorCode: Int, errorMessage: String) {
                        L.e(TAG, "Reconnection failed: $errorMessage")
                        callback?.onError(errorCode, "Reconnection failed: $errorMessage")
                    }
                })
            } ?: run {
                L.i(TAG, "Connection info is null, cannot send event payloads end")
                callback?.onError(39004, "Connection info is null")
            }
        }
    }

    /**
     * The channel defaults to "text". The resolved data id is written into the caller's StreamText
     * before sending. After a reconnect, mConnectInfo is read again at send time.
     */
    override fun sendTextData(sessionId: String, data: StreamText, callback: StreamResultCallback?) {
        L.i(TAG, "sendTextData sessionId: $sessionId, data: $data")
        val sendDataIdsMap = sendDataChannelsSessionMap[sessionId]
        if (sendDataIdsMap == null) {
            callback?.onError(39005, "Session not found")
            return
        }
        val dataChannel = data.dataChannel ?: DATA_CHANNEL_TEXT
        val dataId = sendDataIdsMap[dataChannel]
        if (dataId == null) {
            callback?.onError(39007, "Data ID not found for channel: $dataChannel")
            return
        }
        data.dataId = dataId
        if (isConnected()) {
            streamManager.sendTextData(mConnectInfo!!.username, data) {
                result ->
                mainHandler.post {
                    if (result == 0) {
                        callback?.onSuccess()
                    } else {
                        callback?.onError(result, "Send text data failed")
                    }
                }
            }
        } else {
            mConnectInfo?.let {
                setupAndConnect(it, object : ConnectCallback {
                    override fun onSuccess(connectionId: String?) {
                        L.i(TAG, "Reconnected successfully, sending text data")
                        streamManager.sendTextData(mConnectInfo!!.username, data) {
                            result ->
                            mainHandler.post {
                                if (result == 0) {
                                    callback?.onSuccess()
                                } else {
                                    callback?.onError(result, "Send text data failed after reconnect")
                                }
                            }
                        }
                    }

                    override fun onError(errorCode: Int, errorMessage: String) {
                        L.e(TAG, "Reconnection failed: $errorMessage")
                        callback?.onError(errorCode, "Reconnection failed: $errorMessage")
                    }
                })
            } ?: run {
                L.i(TAG, "Connection info is null, cannot send text data")
                callback?.onError(39004, "Connection info is null")
            }
        }
    }

    /**
     * Takes one of three paths. A non-empty filePath is compressed to JPEG on ThingExecutor, and
     * the payload, size and format replace the path. Without a path, the existing payload must be
     * non-empty with a positive width and height. Neither path checks the connection or
     * reconnects, so the send relies on mConnectInfo being set.
     */
    override fun sendImageData(sessionId: String, data: StreamImage, callback: StreamResultCallback?) {
        L.i(TAG, "sendImageData sessionId: $sessionId")
        val sendDataIdsMap = sendDataChannelsSessionMap[sessionId]
        if (sendDataIdsMap == null) {
            callback?.onError(39005, "Session not found")
            return
        }
        val dataChannel = data.dataChannel ?: DATA_CHANNEL_IMAGE
        val dataId = sendDataIdsMap[dataChannel]
        if (dataId == null) {
            callback?.onError(39007, "Data ID not found for channel: $dataChannel")
            return
        }
        data.dataId = dataId
        val filePath = data.filePath
        L.i(TAG, "sendImageData filePath: $filePath")
        if (!filePath.isNullOrEmpty()) {
            ThingExecutor.getInstance().excutorCallerRunsPolicy {
                val imageResult = ImageUtils.compressImageToJpeg(filePath)
                // A null compression result ends the task with 39013; nothing is sent.
                if (imageResult == null) {
                    mainHandler.post {
                        callback?.onError(39013, "Image compression failed")
                    }
                    return@excutorCallerRunsPolicy
                }
                // The path is cleared so the manager receives only the in-memory JPEG bytes.
                data.filePath = null
                data.payload = imageResult.imageData
                data.width = imageResult.width
                data.height = imageResult.height
                // Compressed payload is always JPEG
                data.format = 1
                streamManager.sendImageData(mConnectInfo!!.username, data) { result ->
                    mainHandler.post {
                        if (result == 0) {
                            callback?.onSuccess()
                        } else {
                            callback?.onError(result, "Send image data failed")
                        }
                    }
                }
            }
        } else if (data.payload == null || data.payload!!.size == 0 || (data.height ?: 0) <= 0 || (data.width ?: 0) <= 0) {
            callback?.onError(39002, "Image data is empty or invalid height/width")
        } else {
            streamManager.sendImageData(mConnectInfo!!.username, data) { result ->
                mainHandler.post {
                    if (result == 0) {
                        callback?.onSuccess()
                    } else {
                        callback?.onError(result, "Send image data failed")
                    }
                }
            }
        }
    }

    /**
     * Wraps the path in a new StreamImage, so the call always takes the compression path when
     * filePath is non-empty.
     */
    override fun sendImageData(
        sessionId: String,
        filePath: String,
        userDataAttributes: List<UserDataAttribute>?,
        callback: StreamResultCallback?
    ) {
        val imageData = StreamImage()
        imageData.filePath = filePath
        imageData.userDataAttributes = userDataAttributes
        sendImageData(sessionId, imageData, callback)
    }

    /**
     * Works like sendTextData, with the channel defaulting to "video".
     */
    override fun sendVideoData(sessionId: String, data: StreamVideo, callback: StreamResultCallback?) {
        L.i(TAG, "sendVideoData sessionId: $sessionId, data: $data")
        val sendDataIdsMap = sendDataChannelsSessionMap[sessionId]
        if (sendDataIdsMap == null) {
            callback?.onError(39005, "Session not found")
            return
        }
        val dataChannel = data.dataChannel ?: DATA_CHANNEL_VIDEO
        val dataId = sendDataIdsMap[dataChannel]
        if (dataId == null) {
            callback?.onError(39007, "Data ID not found for channel: $dataChannel")
            return
        }
        data.dataId = dataId
        if (isConnected()) {
            streamManager.sendVideoData(mConnectInfo!!.username, data) { result ->
                mainHandler.post {
                    if (result == 0) {
                        callback?.onSuccess()
                    } else {
                        callback?.onError(result, "Send video data failed")
                    }
                }
            }
        } else {
            mConnectInfo?.let {
                setupAndConnect(it, object : ConnectCallback {
                    override fun onSuccess(connectionId: String?) {
                        L.i(TAG, "Reconnected successfully, sending video data")
                        streamManager.sendVideoData(mConnectInfo!!.username, data) { result ->
                            mainHandler.post {
                                if (result == 0) {
                                    callback?.onSuccess()
                                } else {
                                    callback?.onError(result, "Send video data failed after reconnect")
                                }
                            }
                        }
                    }

                    override fun onError(errorCode: Int, errorMessage: String) {
                        L.e(TAG, "Reconnection failed: $errorMessage")
                        callback?.onError(errorCode, "Reconnection failed: $errorMessage")
                    }
                })
            } ?: run {
                L.i(TAG, "Connection info is null, cannot send video data")
                callback?.onError(39004, "Connection info is null")
            }
        }
    }

    /**
     * Works like sendTextData, with the channel defaulting to "audio". It is also the path each
     * recorded packet takes from onVoiceData.
     */
    override fun sendAudioData(sessionId: String, data: StreamAudio, callback: StreamResultCallback?) {
        val sendDataIdsMap = sendDataChannelsSessionMap[sessionId]
        if (sendDataIdsMap == null) {
            callback?.onError(39005, "Session not found")
            return
        }
        val dataChannel = data.dataChannel ?: DATA_CHANNEL_AUDIO
        val dataId = sendDataIdsMap[dataChannel]
        if (dataId == null) {
            callback?.onError(39007, "Data ID not found for channel: $dataChannel")
            return
        }
        data.dataId = dataId
        if (isConnected()) {
            streamManager.sendAudioData(mConnectInfo!!.username, data) { result ->
                mainHandler.post {
                    if (result == 0) {
                        callback?.onSuccess()
                    } else {
                        callback?.onError(result, "Send audio data failed")
                    }
                }
            }
        } else {
            mConnectInfo?.let {
                setupAndConnect(it, object : ConnectCallback {
                    override fun onSuccess(connectionId: String?) {
                        L.i(TAG, "Reconnected successfully, sending audio data")
                        streamManager.sendAudioData(mConnectInfo!!.username, data) { result ->
                            mainHandler.post {
                                if (result == 0) {
                                    callback?.onSuccess()
                                } else {
                                    callback?.onError(result, "Send audio data failed after reconnect")
                                }
                            }
                        }
                    }

                    override fun onError(errorCode: Int, errorMessage: String) {
                        L.e(TAG, "Reconnection failed: $errorMessage")
                        callback?.onError(errorCode, "Reconnection failed: $errorMessage")
                    }
                })
            } ?: run {
                L.i(TAG, "Connection info is null, cannot send audio data")
                callback?.onError(39004, "Connection info is null")
            }
        }
    }

    /**
     * The channel defaults to "file". Unlike the text, video and audio sends, it has no connection
     * check and no reconnect.
     */
    override fun sendFileData(sessionId: String, data: StreamFile, callback: StreamResultCallback?) {
        L.i(TAG, "sendFileData sessionId: $sessionId")
        val sendDataIdsMap = sendDataChannelsSessionMap[sessionId]
        if (sendDataIdsMap == null) {
            callback?.onError(39005, "Session not found")
            return
        }
        val dataChannel = data.dataChannel ?: DATA_CHANNEL_FILE
        val dataId = sendDataIdsMap[dataChannel]
        if (dataId == null) {
            callback?.onError(39007, "Data ID not found for channel: $dataChannel")
            return
        }
        data.dataId = dataId
        streamManager.sendFileData(mConnectInfo!!.username, data) { sendResult ->
            mainHandler.post {
                if (sendResult == 0) {
                    callback?.onSuccess()
                } else {
                    callback?.onError(sendResult, "Send file data failed")
                }
            }
        }
    }

    /**
     * Returns the manager's result, or 0 when no connect info is stored. mConnectInfo and the
     * session maps are kept, so a later send can reconnect with that info.
     */
    override fun disconnect(): Int {
        L.i(TAG, "disconnect")
        return mConnectInfo?.let {
            L.i(TAG, "Disconnecting from stream.")
            return streamManager.disconnect(it.username)
        } ?: 0
    }

    /**
     * Synchronized so that concurrent destroy calls run one at a time. Each session still in the
     * send map is closed with CLOSE_SESSION_BY_CLIENT and no callback, then the listener is
     * removed and the maps are cleared. Sessions that onSessionClosed already reported are not
     * closed again.
     */
    @Synchronized
    override fun destroy() {
        L.i(TAG, "destroy")
        if (isPlayed) {
            StreamPlayManager.destroy()
        }
        mConnectInfo?.let {
            sendDataChannelsSessionMap.keys.forEach { sessionId ->
                streamManager.closeSession(mConnectInfo!!.username, sessionId, CLOSE_SESSION_BY_CLIENT, null)
            }
            streamManager.removeListener(it.username, innerStreamListener)
        }
        sendDataChannelsSessionMap.clear()
        sessionSolutionMap.clear()
        unsetStreamListener()
        // The recorder is stopped last, so any packet still in flight finds isRecording false
        // afterwards and is dropped.
        if (isRecording) {
            AudioDetectManager.instance.stopRecord()
            isRecording = false
        }
    }

    /**
     * The result is EVENT_PREFIX, the current millis and the counter, for example
     * Android_Event_<millis>_3.
     */
    fun generateEventId(): String{
        return "${EVENT_PREFIX}${System.currentTimeMillis()}_${eventIdGenerator.getAndIncrement()}"
    }

    /**
     * Metrics for the event are dropped before sending, whatever the result.
     */
    private fun chatBreakEvent(eventId: String, sessionId: String, userData: List<UserDataAttribute>?, callback: StreamResultCallback?) {
        ChatMetricsHelper.removeMetrics(eventId)
        streamManager.sendEventChatBreak(mConnectInfo!!.username, eventId, sessionId, userData) { result ->
            mainHandler.post {
                if (result == 0) {
                    callback?.onSuccess()
                } else {
                    callback?.onError(result, "Send event chat break failed")
                }
            }
        }
    }

    /**
     * Receives the numeric data id already resolved from the session's send map.
     */
    private fun endPayloadsEvent(eventId: String, sessionId: String, dataId: Int, userData: List<UserDataAttribute>?, callback: StreamResultCallback?) {
        streamManager.sendEventPayloadsEnd(mConnectInfo!!.username, eventId, sessionId, dataId, userData) {
            result ->
            mainHandler.post {
                if (result == 0) {
                    callback?.onSuccess()
                } else {
                    callback?.onError(result, "Send event payloads end failed")
                }
            }
        }
    }

    /**
     * Client end metrics are recorded only on success; a failure discards the event's metrics.
     */
    private fun endEvent(eventId: String, sessionId: String, userData: List<UserDataAttribute>?, callback: StreamResultCallback?) {
        streamManager.sendEventEnd(mConnectInfo!!.username, eventId, sessionId, userData) { result ->
            mainHandler.post {
                if (result == 0) {
                    ChatMetricsHelper.clientEventEnd(eventId)
                    callback?.onSuccess()
                } else {
                    ChatMetricsHelper.removeMetrics(eventId)
                    callback?.onError(result, "Send event end failed")
                }
            }
        }
    }

    /**
     * The callback is non-null here, unlike the other senders. It uses the same reconnect pattern
     * as sendEventEnd.
     */
    private fun sendEventStart(
        eventId: String,
        sessionId: String,
        userData: List<UserDataAttribute>?,
        callback: EventStartCallback
    ) {
        if (isConnected()) {
            startEvent(eventId, sessionId, userData, callback)
        } else {
            mConnectInfo?.let {
                setupAndConnect(it, object : ConnectCallback {
                    override fun onSuccess(connectionId: String?) {
                        L.i(TAG, "Reconnected successfully, sending event start")
                        startEvent(eventId, sessionId, userData, callback)
                    }

                    override fun onError(errorCode: Int, errorMessage: String) {
                        L.e(TAG, "Reconnection failed: $errorMessage")
                        callback.onError(errorCode, "Reconnection failed: $errorMessage")
                    }
                })
            } ?: run {
                L.i(TAG, "Connection info is null, cannot send event start")
                callback.onError(39004, "Connection info is null")
            }
        }
    }

    /**
     * Metrics start before the send, keyed by event id and carrying the session's solution code,
     * or an empty code for a session not created here.
     */
    private fun startEvent(eventId: String, sessionId: String, userData: List<UserDataAttribute>?, callback: EventStartCallback) {
        ChatMetricsHelper.startClientEvent(eventId, sessionId, sessionSolutionMap[sessionId]?:"")
        streamManager.sendEventStart(mConnectInfo!!.username, eventId, sessionId, userData) {
            result ->
            mainHandler.post {
                if (result == 0) {
                    callback.onSuccess(eventId)
                } else {
                    callback.onError(result, "Send event start failed")
                }
            }
        }
    }

    override fun getConnectionId(endpointId: String): String {
        val result = streamManager.getConnectionId(endpointId)
        return result
    }

    /**
     * Looks the user name up under "2" for client type 2 and under the device id otherwise; no
     * name means false. Each call adds innerStreamListener for that name. When the manager reports
     * a connection and nothing is stored yet, its connect info is adopted, so a new instance can
     * take over an existing connection.
     */
    override fun isConnected(clientType: Int, deviceId: String?): Boolean {
        val username = if (clientType == 2) {
            UserNameHelper.getUserName(clientType.toString())
        } else if (deviceId != null && deviceId.isNotEmpty()) {
            UserNameHelper.getUserName(deviceId)
        } else {
            ""
        }
        if (TextUtils.isEmpty(username)) {
            return false
        }
        streamManager.addListener(username, innerStreamListener)
        val isConnected = streamManager.isConnected(username)
        if (isConnected && mConnectInfo == null) {
            mConnectInfo = streamManager.getConnectInfo(username)
            L.i(TAG, "Connected to stream: $mConnectInfo")
        }
        return isConnected
    }

    /**
     * True only when the stored username's state is 3; false with no stored info.
     */
    fun isConnected(): Boolean {
        return mConnectInfo?.let {
            return streamManager.getState(it.username) == 3
        } ?: false
    }

    /**
     * Returns 0 when no connect info is stored, otherwise the manager's state for that username.
     */
    override fun getState(): Int {
        return mConnectInfo?.let {
            return streamManager.getState(it.username)
        } ?: 0
    }

    /**
     * The flag is set before playback starts, so destroy later releases the player even if this
     * call fails.
     */
    override fun startPlayAudio(audio: StreamAudio, callback: AudioPlayCallback) {
        isPlayed = true
        L.i(TAG, "startPlayAudio audio: $audio")
        StreamPlayManager.startPlayAudio(audio, callback)
    }

    override fun stopPlayAudio(): Int {
        L.i(TAG, "stopPlayAudio")
        return StreamPlayManager.stopPlayAudio()
    }

    /**
     * Both outcomes are posted to the main thread. A failure is reported as 39001 with the
     * engine's own message.
     */
    override fun initAudioRecorder(callback: StreamResultCallback) {
        AudioDetectManager.instance.initEngine(object : AudioDetectManager.InitEngineCallback {
            override fun onInitSuccess() {
                mainHandler.post {
                    callback?.onSuccess()
                }
            }

            override fun onInitFailed(error: String) {
                mainHandler.post {
                    callback?.onError(39001, error)
                }
            }
        })
    }

    /**
     * A count of zero or less is ignored, and the previous callback and count are kept.
     */
    override fun registerRecordAmplitudesCallback(
        parts: Int,
        callback: AudioAmplitudesCallback
    ) {
        if (parts <= 0) {
            L.e(TAG, "Invalid parts: $parts")
            return
        }
        audioAmplitudesParts = parts
        audioAmplitudesCallback = callback
    }

    override fun unregisterRecordAmplitudesCallback() {
        audioAmplitudesCallback = null
    }

    /**
     * Requires a live connection and never reconnects. The stop handler binds this session and its
     * attributes, so a voice end detected by the recorder stops recording through
     * stopRecordAndSendAudioData with the caller's callback.
     */
    override fun startRecordAndSendAudioData(
        sessionId: String,
        dataChannel: String?,
        userDataAttributes: List<UserDataAttribute>?,
        callback: StreamResultCallback?
    ) {
        L.i(TAG, "startRecordAndSendAudioData sessionId: $sessionId, dataChannel: $dataChannel")
        if (!isConnected()) {
            callback?.onError(39004, "Not connected")
            return
        }
        startAudioRecording(sessionId, dataChannel, callback) { code, cb ->
            stopRecordAndSendAudioData(sessionId, code, userDataAttributes, cb)
        }
    }

    /**
     * Both flags are set before the detector starts, so the first packet it delivers is flagged 1
     * and is not dropped.
     */
    private fun startAudioRecording(
        sessionId: String,
        code: String?,
        callback: StreamResultCallback?,
        stopHandler: (String?, StreamResultCallback?) -> Unit
    ) {
        L.i(TAG, "startAudioRecording sessionId: $sessionId, code: $code")
        isFirstAudioPacket = true
        isRecording = true
        AudioDetectManager.instance.startDetector(object : AudioDetectManager.AudioDetectionListener {
            override fun onVoiceDetected() {
                L.i(TAG, "onVoiceDetected")
            }

            // Voice end triggers the stop with the original callback, so the caller's success
            // comes from the stop.
            override fun onVoiceEnd() {
                L.i(TAG, "onVoiceEnd")
                stopHandler(code, callback)
            }

            // Packets arriving after isRecording turns false, or that are null or empty, are
            // skipped. Every packet carries the same fixed format fields, and its channel is the
            // caller's, or "audio".
            override fun onVoiceData(
                voice: ByteArray?,
                voiceLength: Int,
                pcmType: Int
            ) {
                if (voice != null && voiceLength > 0 && isRecording) {
                    L.v(TAG, "onVoiceData received length: $voiceLength")
                    val audioData = StreamAudio()
                    audioData.payload = voice
                    // The first packet opens the stream, later ones continue it
                    audioData.streamFlag = if (isFirstAudioPacket) 1 else 2
                    audioData.bitDepth = 16
                    audioData.channels = 0
                    audioData.codecType = 101
                    audioData.sampleRate = 16000
                    audioData.dataChannel = code ?: DATA_CHANNEL_AUDIO
                    // The flag is captured before it is flipped, so metrics and the per-packet
                    // callback know whether this packet opened the stream.
                    val isFirstPacket = isFirstAudioPacket
                    isFirstAudioPacket = false
                    if (isFirstPacket) {
                        ChatMetricsHelper.audioSendStart(sessionId, voiceLength)
                    }
                    // Each packet gets its own VoiceDataResultCallback, built with the
                    // first-packet flag, the caller's callback, the stop handler and the channel.
                    sendAudioData(sessionId, audioData,
                        VoiceDataResultCallback(this@ThingAiStream, isFirstPacket, callback, stopHandler, audioData.dataChannel))

                    // Amplitudes are computed after the send is queued, on the same thread that
                    // delivered the voice data.
                    handleAudioAmplitudes(voice)
                } else {
                    L.d(TAG, "onVoiceData received null or empty voice data")
                }
            }

            // The error is posted to the caller, then recording stops with no callback, so the
            // caller hears only the error.
            override fun onVoiceDetectError(error: Int, errorMessage: String?) {
                mainHandler.post {
                    L.i(TAG,"onVoiceDetectError $error $errorMessage")
                    callback?.onError(error, "Voice detection error: $errorMessage")
                }
                stopHandler(code, null)
            }
        })
    }

    /**
     * Stops the recorder only if one is running. Success is still posted when nothing was
     * recording, so repeated stops are harmless to callers.
     */
    override fun stopRecordAndSendAudioData(
        sessionId: String,
        dataChannel: String?,
        userData: List<UserDataAttribute>?,
        callback: StreamResultCallback?
    ) {
        L.i(TAG, "stopRecordAndSendAudioData sessionId: $sessionId, dataChannel: $dataChannel")
        if (isRecording) {
            AudioDetectManager.instance.stopRecord()
            isRecording = false
        }
        mainHandler.post {
            callback?.onSuccess()
        }
    }

    /**
     * Skipped entirely when no callback is registered. Otherwise the result is posted, and the
     * callback is read again at post time, so unregistering in between drops it.
     */
    private fun handleAudioAmplitudes(voice: ByteArray) {
        if (audioAmplitudesCallback != null) {
            // 16000 Hz, 16 bits, one channel, from sample 0, split into audioAmplitudesParts
            // bands, which is 10 unless a callback registered another count, at gain 1.
            val amplitudes = streamManager.getFrequencyMagnitudesNative(
                voice,
                16000,
                16,
                1,
                0,
                audioAmplitudesParts,
                1
            )
            mainHandler.post {
                audioAmplitudesCallback?.onSuccess(amplitudes)
            }
        }
    }

    /**
     * The DATA_CHANNEL_* names are the default channels used when a payload leaves dataChannel
     * null. They must match the keys of the send maps built by DataChannelHelper.
     */
    companion object {
        private const val TAG = "ai_stream_ThingAiStreamManager"

        /**
         * The reason code that closeSession and destroy pass when the client closes a session.
         */
        const val CLOSE_SESSION_BY_CLIENT = 601

        const val DATA_CODE_AUDIO = "audio"

        const val DATA_CHANNEL_AUDIO = "audio"

        const val DATA_CHANNEL_TEXT = "text"
        const val DATA_CHANNEL_IMAGE = "image"
        const val DATA_CHANNEL_VIDEO = "video"
        const val DATA_CHANNEL_FILE = "file"

        private const val EVENT_PREFIX = "Android_Event_"

        /**
         * Each new instance is handed to ClearResourceHelper before it is returned.
         */
        @JvmStatic
        fun newInstance(): IThingAiStream {
            return ThingAiStream().also {
                ClearResourceHelper.addAiStream(it)
            }
        }
    }
}
