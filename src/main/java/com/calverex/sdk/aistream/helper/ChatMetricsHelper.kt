package com.calverex.sdk.aistream.helper

import android.os.SystemClock
import android.util.Log
import com.calverex.sdk.aistream.bean.ChatMetrics
import com.calverex.sdk.core.PluginManager
import com.calverex.smart.android.common.utils.L
import com.calverex.smart.interior.log.IThingLogPlugin
import java.util.concurrent.ConcurrentHashMap
import org.json.JSONObject

/**
 * Tracks one ChatMetrics per eventId from startClientEvent until both clientEventEnd and
 * serverEventEnd are set, then reports it once and drops it. All timestamps come from
 * SystemClock.elapsedRealtime, so every difference below is in milliseconds and unaffected by
 * wall-clock changes.
 */
object ChatMetricsHelper {
    private const val TAG = "ai_stream_StatHelper"
    /**
     * Keyed by eventId; a session's active eventId is looked up through
     * sessionToCurrentEventIdMap, so session-based callbacks reach only the newest event of each
     * session.
     */
    private val metricsMap = ConcurrentHashMap<String, ChatMetrics>()
    // Maps SessionId to the EventId of its current active request
    private var sessionToCurrentEventIdMap: ConcurrentHashMap<String, String> = ConcurrentHashMap()


    /**
     * Calculate ASR latency (audioSendStart to firstAsrReceive)
     */
    private fun calculateAsrFirst(metrics: ChatMetrics):Long?{
        // Both ends must be set; the result is null otherwise and the key is left out of the
        // report rather than sent as zero.
        if(metrics.firstAsrReceive != null && metrics.audioSendStart != null){
            //使用 asr输出时间-音频发送时间
            return  (metrics.firstAsrReceive as Long) - (metrics.audioSendStart as Long)
        }
        return null
    }

    /**
     * Calculate total ASR latency (audioSendStart to lastAsrReceive)
     */
    private fun calculateAsrTotal(metrics: ChatMetrics): Long? {
        if (metrics.lastAsrReceive != null && metrics.audioSendStart != null) {
            return (metrics.lastAsrReceive as Long) - (metrics.audioSendStart as Long)
        }
        return null
    }

    /**
     * Calculate first NLG latency (clientEventEnd to firstNlgReceive). Example: end at 10000 and
     * first NLG at 10350 gives 350. A text that arrives before clientEventEnd yields a negative
     * value.
     */
    private fun calculateNlgFirst(metrics:ChatMetrics):Long?{
        if(metrics.firstNlgReceive != null &&  metrics.clientEventEnd!=null){
//            使用nlg大脑输出时间-用户一轮交互端到端结束时间 无法减的空值，
            return  (metrics.firstNlgReceive as Long) - (metrics.clientEventEnd as Long)
        }
        return null
    }

    /**
     * Calculate total NLG latency (clientEventEnd to lastNlgReceive)
     */
    private fun calculateNlgTotal(metrics: ChatMetrics): Long? {
        if (metrics.lastNlgReceive != null && metrics.clientEventEnd != null) {
            return (metrics.lastNlgReceive as Long) - (metrics.clientEventEnd as Long)
        }
        return null
    }

    /**
     * Only the first SKILL receive is kept, so there is no skill total.
     */
    private fun calculateSkill(metrics: ChatMetrics):Long?{
        if(metrics.firstSkillReceive != null && metrics.clientEventEnd!=null){
//            使用skill首次输出时间-用户一轮交互端到端结束时间 无法减的空值，
            return  (metrics.firstSkillReceive as Long) - (metrics.clientEventEnd as Long)
        }
        return null
    }

    private fun calculateTtsFirst(metrics: ChatMetrics):Long?{
        if(metrics.firstTtsReceive != null  && metrics.clientEventEnd!=null){
//            使用tts第一包音频输出时间-用户一轮交互端到端结束时间 无法减的空值，
            return  (metrics.firstTtsReceive as Long) - (metrics.clientEventEnd as Long)
        }
        return null
    }

    /**
     * Calculate total TTS latency (clientEventEnd to lastTtsReceive)
     */
    private fun calculateTtsTotal(metrics: ChatMetrics): Long? {
        if (metrics.lastTtsReceive != null && metrics.clientEventEnd != null) {
            return (metrics.lastTtsReceive as Long) - (metrics.clientEventEnd as Long)
        }
        return null
    }

    /**
     * Calculate client send duration (clientEventStart to clientEventEnd)
     */
    private fun calculateSendTotal(metrics: ChatMetrics): Long? {
        if (metrics.clientEventEnd != null && metrics.clientEventStart!= null) {
            return (metrics.clientEventEnd as Long) - (metrics.clientEventStart as Long)
        }
        return null
    }


    /**
     * Calculate client receive latency (服务端本轮会话结束时间 - 服务端本轮会话开始时间)
     */
    private fun calculateRecvTotal(metrics: ChatMetrics): Long? {
        if (metrics.serverEventEnd != null && metrics.serverEventStart != null) {
            return (metrics.serverEventEnd as Long) - (metrics.serverEventStart as Long)
        }
        return null
    }

    /**
     * Removes metrics for a given eventId and clears the active session mapping if it matches.
     * @param eventId The eventId of the metrics to remove.
     * @return The removed ChatMetrics object, or null if not found.
     */
    fun removeMetrics(eventId: String): ChatMetrics? {
        // Removing from metricsMap first means a concurrent checkAndReport for the same eventId
        // finds nothing and does not report twice.
        val removedMetrics = metricsMap.remove(eventId)
        removedMetrics?.let {
            val sessionId = it.sessionId
            if (sessionId != null) {
                // Only remove if the current active event for the session is the one being removed
                // This prevents removing a newer event for the same session if an older one is removed late
                sessionToCurrentEventIdMap.remove(sessionId, eventId)
            }
        }
        return removedMetrics
    }


    /**
     * Records received TTS audio for the current events of the given sessionIds.
     * Sets firstTtsReceive if not already set, updates lastTtsReceive and adds to receivedAudioLen.
     */
    fun audioReceive(sessionIds: List<String>?, dataSize: Int) {
        // A null list is treated as empty. Each listed session adds dataSize to its own event, so
        // audio shared by two sessions counts once per session.
        for (ss in sessionIds.orEmpty()){
            sessionToCurrentEventIdMap[ss]?.let { eventId ->
                getMetrics(eventId)?.let { metrics ->
                    val currentTime = SystemClock.elapsedRealtime()
                    if (metrics.firstTtsReceive == null) {
                        metrics.firstTtsReceive = currentTime
                    }
                    metrics.lastTtsReceive = currentTime
                    metrics.receivedAudioLen += dataSize
                }
            }
        }
    }

    /**
     * Records an audio send for the current event of the given sessionId.
     * Sets audioSendStart on the first send and adds to sendAudioLen.
     */
    fun audioSendStart(sessionId: String,dataSize: Int) {
        // Find the currentEventId that was established when startClientEvent was called for this sessionId
        sessionToCurrentEventIdMap[sessionId]?.let { eventId ->
            getMetrics(eventId)?.let { metrics ->
                val currentTime = SystemClock.elapsedRealtime()
                // Set only on the first send, so ASR latency is measured from the first audio chunk.
                if (metrics.audioSendStart == null) {
                    metrics.audioSendStart = currentTime
                }
                metrics.sendAudioLen += dataSize
            }
        }
    }

    /**
     * Gets the ChatMetrics for a given eventId, or null if none is tracked.
     */
    private fun getMetrics(eventId: String) = metricsMap[eventId]

    /**
     * Records text receive timestamps for the current events of the given sessionIds.
     *
     * The text is parsed as JSON to read its 'bizType', which decides
     * whether ASR, NLG or SKILL timestamps are updated.
     */
    fun textReceive(sessionIds: List<String>?, text: String)  {
        try {
            // Non-JSON text throws and is only logged; no timestamp is touched.
            val bizType =  JSONObject(text).optString("bizType", "")

            // Only record metrics if bizType is not empty
            if (bizType.isNotEmpty()) {
                // One timestamp is taken for all sessions so they record the same instant.
                val currentTime = SystemClock.elapsedRealtime()
                for (ss in sessionIds.orEmpty()) {
                    sessionToCurrentEventIdMap[ss]?.let { eventId ->
                        getMetrics(eventId)?.let { metrics ->
                            when (bizType) {
                                "NLG" -> {
                                    // Set firstNlgReceive if not already set
                                    if (metrics.firstNlgReceive == null) {
                                        metrics.firstNlgReceive = currentTime
                                    }
                                    // Always update lastNlgReceive
                                    metrics.lastNlgReceive = currentTime

                                }
                                "ASR" -> {
                                    // Set firstAsrReceive if not already set
                                    if (metrics.firstAsrReceive == null) {
                                        metrics.firstAsrReceive = currentTime
                                    }
                                    // Always update lastAsrReceive
                                    metrics.lastAsrReceive = currentTime
                                }
                                "SKILL"->{
                                    // SKILL keeps only its first receive time; later SKILL texts
                                    // change nothing.
                                    if(metrics.firstSkillReceive == null){
                                        metrics.firstSkillReceive = currentTime
                                    }
                                }
                                else -> {
                                    // Other bizTypes are not recorded
                                }
                            }
                        }
                    }
                }
            }
        } catch (e: Exception) {
            L.w(TAG, "Error parsing text in textReceive: ${e.message}")
        }
    }


    /**
     * Records the end of a client-side event.
     * Sets clientEventEnd to the current time.
     * @param eventId The unique identifier for this event
     */
    fun clientEventEnd(eventId: String) {
        // Events not started, already reported or replaced by a newer event of the same session
        // are ignored.
        val metrics = getMetrics(eventId) ?: return
        val currentTime = SystemClock.elapsedRealtime()
        metrics.clientEventEnd = currentTime
    }

    /**
     * Records the end of a server-side event.
     * Sets serverEventEnd and triggers reporting if complete.
     * @param eventId The unique identifier for this event
     */
    fun serverEventEnd(eventId: String) {
        val metrics = getMetrics(eventId) ?: return
        metrics.serverEventEnd = SystemClock.elapsedRealtime()
        // Reporting is triggered only here, so if clientEventEnd arrives after serverEventEnd the
        // event is never reported and stays in the map until removed or replaced.
        checkAndReport(eventId)
    }

    /**
     * Records the start of a server-side event.
     * Sets serverEventStart to the current time.
     * @param eventId The unique identifier for this event.
     */
    fun serverEventStart(eventId: String) {
        val metrics = getMetrics(eventId) ?: return
        metrics.serverEventStart = SystemClock.elapsedRealtime()
    }

    /**
     * Starts tracking a new client-side event for the given eventId.
     * A single sessionId can only have one active metrics tracking at a time.
     * Starting a new event for a session will remove any previously tracked (but unfinished) event
     * for that same session.
     *
     * @param eventId The unique identifier for this event.
     * @param sessionId The session identifier to link with other events.
     */
    fun startClientEvent(eventId: String, sessionId: String,solutionCode:String):ChatMetrics {
        // Step 1: Always remove the previous unfinished metrics for this session, if any.
        // This ensures any single sessionId is only tracked for one complete interaction at a time.
        sessionToCurrentEventIdMap[sessionId]?.let { previousEventId ->
            val oldMetrics = metricsMap.remove(previousEventId)
            if (oldMetrics != null) {
                L.w(TAG, "Removing previous unfinished event: $previousEventId for session: $sessionId")
            }
        }

        // Step 2: Set the current eventId for this session as the new active tracking.
        sessionToCurrentEventIdMap[sessionId] = eventId

        // Step 3: Create the new metrics object and put it into the map.
        val metrics = ChatMetrics(
            sessionId = sessionId,
            solutionCode = solutionCode,
            eventId = eventId, // Store eventId in the metrics object
            clientEventStart = SystemClock.elapsedRealtime()
        )
        // The mapping is set before the metrics exist, so a callback in between finds the eventId
        // but no metrics and does nothing.
        metricsMap[eventId] = metrics

        return metrics
    }

    /**
     * Serialises the check-report-remove sequence across threads calling serverEventEnd.
     */
    @Synchronized
    private fun checkAndReport(eventId: String) {
        metricsMap[eventId]?.let {
            if (it.clientEventEnd != null && it.serverEventEnd != null) {
                reportMetrics(it)
                removeMetrics(eventId)
            }
        }
    }

    private fun reportMetrics(metrics: ChatMetrics) {
        // Without the log plugin nothing is reported, and the metrics stay in the map because
        // removal happens only after this returns.
        val logPlugin = PluginManager.service(IThingLogPlugin::class.java) ?: return
        try {
            val eventData = HashMap<String, Any?>().apply {
                put("solution_code", metrics.solutionCode)
                put("session_id", metrics.sessionId)
                put("event_id", metrics.eventId)
                // Add all metric calculations using safe call syntax
                calculateAsrFirst(metrics)?.let { put("asr_first", it) }
                calculateNlgFirst(metrics)?.let { put("nlg_first", it) }
                calculateSkill(metrics)?.let { put("skill", it) }
                calculateTtsFirst(metrics)?.let { put("tts_first", it) }
                calculateAsrTotal(metrics)?.let { put("asr_total", it) }
                calculateNlgTotal(metrics)?.let { put("nlg_total", it) }
                calculateTtsTotal(metrics)?.let { put("tts_total", it) }
                calculateSendTotal(metrics)?.let { put("send_total", it) }
                calculateRecvTotal(metrics)?.let { put("recv_total", it) }
            }

            L.i(TAG, "Reporting metrics eventId: ${metrics.eventId} $eventData")
            // Keys whose timing pair is incomplete are absent, so receivers must treat each
            // latency as optional.
            logPlugin.event("thing_c39db838de9b3662b28fddc524b47354", eventData)
        } catch (e: Exception) {
            L.e(TAG, "Failed to report metrics for eventId: ${metrics.eventId}", e)
        }
    }

    /**
     * Clears all tracked ChatMetrics.
     * This can be used to reset all tracking data when needed.
     */
    fun clearAllMetrics() {
        metricsMap.clear()
        sessionToCurrentEventIdMap.clear()
        Log.d(TAG, "Cleared all metrics")
    }

    /**
     * Removes metrics using the provided sessionId.
     * 
     * @param sessionId The sessionId used to find and remove the metrics
     */
    fun removeMetricsBySessionId(sessionId: String) {
        // Clears both maps for the session whether or not its event finished; nothing is reported.
        sessionToCurrentEventIdMap.remove(sessionId)?.let { eventId ->
            metricsMap.remove(eventId)
        }
    }
}
