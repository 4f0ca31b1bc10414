package com.calverex.sdk.aistream.helper

import android.os.SystemClock
import com.calverex.sdk.aistream.bean.ConnectMetrics
import com.calverex.sdk.core.PluginManager
import com.calverex.smart.android.aistream.ThingStreamConnectInfo
import com.calverex.smart.android.common.utils.L
import com.calverex.smart.interior.log.IThingLogPlugin

private const val TAG = "ai_stream_ConnectHelper"

/**
 * Helper class for managing and reporting ConnectMetrics.
 * Provides methods to set metrics and report them to the logging plugin.
 */
class ConnectMetricsHelper {
    private val metrics = ConnectMetrics()

    /**
     * Records the start time of the ATOP process.
     */
    fun atopStart() {
        metrics.atopStart = SystemClock.elapsedRealtime()
    }

    /**
     * Records the end time of the ATOP process and sets the relevant metrics.
     *
     * @param atopInfo The ThingStreamConnectInfo containing connection details
     */
    fun atopEnd(atopInfo: ThingStreamConnectInfo) {
        metrics.atopEnd = SystemClock.elapsedRealtime()
        metrics.username = atopInfo.username
        // Only the first host is recorded; a null or empty list is reported as "unknown".
        metrics.host = atopInfo.hosts?.takeIf { it.isNotEmpty() }?.get(0) ?: "unknown"
        metrics.clientType = atopInfo.clientType
    }

    /**
     * Records the start time of the socket connection.
     */
    fun socketStart() {
        metrics.socketStart = SystemClock.elapsedRealtime()
    }

    /**
     * Records the end time of the socket connection.
     */
    fun socketEnd() {
        metrics.socketEnd = SystemClock.elapsedRealtime()
    }

    /**
     * Records the start time of the connection process.
     */
    fun connectStart() {
        metrics.connectStart = SystemClock.elapsedRealtime()
    }

    /**
     * Records the end time of the connection process and, if the start was recorded,
     * sets the cost and reports the metrics.
     */
    fun connectEnd() {
        metrics.connectEnd = SystemClock.elapsedRealtime()
        (metrics.connectStart?.let { metrics.connectEnd?.minus(it) })?.let {
            // Narrowed to Int, which holds durations up to about 24 days in milliseconds.
            metrics.cost = it.toInt()
            report()
        }
    }

    /**
     * Reports the current metrics to the logging plugin.
     */
    fun report() {
        val logPlugin = PluginManager.service(IThingLogPlugin::class.java) ?: return
        try {
            val eventData = hashMapOf<String, Any?>().apply {
                // Basic information
                put("username", metrics.username)
                put("host", metrics.host)
                put("client_type", metrics.clientType)
                // Calculate and add times
                if (metrics.connectStart != null && metrics.connectEnd != null) {
                    // Recomputed from the timestamps as a Long; stages that never completed are
                    // omitted from the event.
                    put("cost", metrics.connectEnd!! - metrics.connectStart!!)
                }
                if (metrics.atopStart != null && metrics.atopEnd != null) {
                    put("time_atop", metrics.atopEnd!! - metrics.atopStart!!)
                }
                if (metrics.socketStart != null && metrics.socketEnd != null) {
                    put("time_socket", metrics.socketEnd!! - metrics.socketStart!!)
                }
            }
            L.i(TAG, "Reporting connect metrics: $eventData")
            logPlugin.event("thing_1cc4c42cd834b2adb3b9037779c3e9c8", eventData)
        } catch (e: Exception) {
            L.e(TAG, "Error reporting metrics: ${e.message}")
        }
    }

    /**
     * Gets the current metrics data.
     *
     */
    internal fun getMetrics(): ConnectMetrics = metrics
}
