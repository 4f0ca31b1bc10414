/*
 * Keeps cached device cloud-online state and dps consistent with fresh data, and batches
 * connection-status reports. A control config string is read through reflection when the object is
 * initialised and read again when it is empty. Its JSON flags gate the features:
 * enable_connect_report for reporting, enable_online_overwrite for online-state reconciliation,
 * and the parsed DpBuriedConfig for merging dps. reportConnectStatus queues a device id once until
 * it is removed or cleared, then starts a repeating 2-second Timer whose task moves to the main
 * thread and calls flushConnectStatusReports, which sends pending ids in chunks of 50. The online
 * and dps methods compare timestamps to decide whether cached or incoming values win; the
 * bean-based ones run on an IO coroutine.
 */
package com.calverex.sdk.device.analysis

import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import com.calverex.sdk.device.ConnectStatusReportBusiness
import com.calverex.sdk.device.DeviceCacheManager
import com.calverex.sdk.device.ProductCacheManager
import com.calverex.smart.android.common.utils.L
import com.calverex.smart.android.common.utils.MainThreadPoster
import com.calverex.smart.android.network.Business
import com.calverex.smart.android.network.http.BusinessResponse
import com.calverex.smart.interior.device.bean.DeviceRespBean
import java.util.ArrayList
import java.util.Timer
import java.util.TimerTask
import java.util.concurrent.CopyOnWriteArrayList
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

object ConnectStatusManager {

    private const val TAG = "ConnectStatusManager"
    /**
     * Both the first delay and the period of the report timer, so ids queued within one 2000 ms
     * window go out together in the next flush.
     */
    private const val REPORT_INTERVAL_MS = 2000L

    /**
     * Created on the first flush that has ids and dropped by clearStatus, so it is rebuilt after a
     * reset.
     */
    private var connectStatusApi: ConnectStatusReportBusiness? = null
    private var reportTimer: Timer? = null
    /**
     * Ids already accepted by reportConnectStatus; later calls for them are ignored until
     * removeReportedDevId or clearStatus takes them out.
     */
    private var reportedDevIds: MutableList<String> = ArrayList()
    /**
     * Parsed from the same string as sdkControlConfig in loadConfig; while it is null,
     * mergeDeviceRespBeanDps changes nothing.
     */
    private var dpBuriedConfig: DpBuriedConfig? = null
    /**
     * The bean-based methods launch here and return at once, so their changes may not be visible
     * when the call returns.
     */
    private val scope = CoroutineScope(Dispatchers.IO)
    /**
     * Copy-on-write because reportConnectStatus can add ids while a flush iterates; a flush
     * removes only the ids it snapshotted.
     */
    private val pendingReportDevIds = CopyOnWriteArrayList<String>()
    /**
     * Guards startReportTimer so at most one timer is scheduled; an empty flush resets it so the
     * next report schedules a new timer.
     */
    private var reportTimerStarted = false
    /**
     * Raw JSON string from loadConfig; stays null if the reflective load fails.
     */
    private var sdkControlConfig: String? = null


    init {
        // Runs on first access to the object; if it fails, getOrLoadControlConfig can retry later.
        loadConfig()
    }

    /**
     * Reloads only when the string is null or empty, which also refreshes dpBuriedConfig as a side
     * effect.
     */
    private fun getOrLoadControlConfig(): String? {
        if (sdkControlConfig.isNullOrEmpty()) {
            loadConfig()
        }
        return sdkControlConfig
    }

    /**
     * Reads the field as it is and never reloads, so reporting stays off until some other path
     * fills sdkControlConfig.
     */
    private fun isConnectReportEnabled(): Boolean {
        sdkControlConfig?.let { config ->
            if (config.isEmpty()) {
                return false
            }
            try {
                val json: JSONObject? = JSON.parseObject(config)
                json?.let {
                    // Example: {"enable_connect_report":true} gives true; a missing key, false, or
                    // a string that fails to parse gives false.
                    if (json.containsKey("enable_connect_report")) {
                        val enableConnectReport: Boolean = json.getBoolean("enable_connect_report")
                        if (enableConnectReport == true) {
                            return true
                        }
                    }
                }
            } catch (t: Throwable) {
                return false
            }
        }
        return false
    }


    /**
     * Resets only when some id was reported; with an empty list the timer is left as it is, and
     * the pending queue is never cleared here.
     */
    fun clearStatus() {
        if (reportedDevIds.isNotEmpty()) {
            L.i(TAG, "clearStatus ${reportedDevIds.size}")
            reportedDevIds.clear()
            connectStatusApi = null
            reportTimer?.cancel()
            reportTimer = null
            reportTimerStarted = false
        }
    }

    /**
     * Once removed, the next reportConnectStatus for this id is queued again, provided reporting
     * is enabled.
     */
    fun removeReportedDevId(devId: String) {
        if (reportedDevIds.isNotEmpty() && devId.isNotEmpty() && reportedDevIds.contains(devId)) {
            L.i(TAG, "removeDevConnectCacheStatus $devId")
            reportedDevIds.remove(devId)
        }
    }

    /**
     * Writes an incoming online state into the cached bean right away; it returns without change
     * when the device is not in the cache.
     */
    fun updateDevCloudOnline(
        devId: String,
        cloudOnline: Boolean,
        cloudConnectLastUpdateTime: Long
    ) {
        val cacheDevRespBean = DeviceCacheManager.getInstance().getDevRespBean(devId)
        if (cacheDevRespBean == null) {
            L.w(TAG, "[updateDevCloudOnline] cacheDevRespBean is empty, devId: $devId")
            return
        }

        fun execute() {
            // An empty config, a missing enable_online_overwrite, or a missing DeviceBizPropBean
            // all mean the new state is written with no timestamp check.
            sdkControlConfig.let { config ->
                if (config.isNullOrEmpty()) {
                    L.i(TAG, "[updateDevCloudOnline] sdkControlConfig is empty, directly updates the cache online status.")
                    cacheDevRespBean.isCloudOnline = cloudOnline
                } else {
                    val json: JSONObject? = JSON.parseObject(config)
                    val enableOnlineOverwrite = json?.let {
                        if (json.containsKey("enable_online_overwrite")) {
                            json.getBoolean("enable_online_overwrite")
                        } else {
                            false
                        }
                    } ?: false

                    if (enableOnlineOverwrite == true) {
                        val oldDeviceBizPropBean = cacheDevRespBean.deviceBizPropBean

                        if (oldDeviceBizPropBean == null) {
                            L.w(
                                TAG,
                                "[updateDevCloudOnline] DeviceBizPropBean is empty, directly updates the cache online status."
                            )
                            cacheDevRespBean.isCloudOnline = cloudOnline
                        } else {
                            val oldCloudConnectLastUpdateTime =
                                oldDeviceBizPropBean.cloudConnectLastUpdateTime
                            try {
                                // Same state as cached: only the timestamp moves forward, and the
                                // return leaves execute.
                                if (cacheDevRespBean.isCloudOnline == cloudOnline) {
                                    L.w(TAG, "[updateDevCloudOnline] no need update $devId")
                                    oldDeviceBizPropBean.cloudConnectLastUpdateTime =
                                        cloudConnectLastUpdateTime
                                    return
                                }
                                // Example: stored time 1000, incoming 2000 with a different state
                                // sets the new state and time; incoming 500 leaves both as they
                                // were.
                                if (oldCloudConnectLastUpdateTime < cloudConnectLastUpdateTime) {
                                    L.i(
                                        TAG,
                                        "[updateDevCloudOnline]" + devId + " fix cloudOnline: " + cacheDevRespBean.isCloudOnline + " ==> " + cloudOnline
                                    )
                                    cacheDevRespBean.isCloudOnline = cloudOnline
                                    oldDeviceBizPropBean.cloudConnectLastUpdateTime =
                                        cloudConnectLastUpdateTime
                                } else {
                                    L.w(TAG, "[updateDevCloudOnline] no need fix $devId")
                                }
                            } catch (e: Throwable) {
                                L.w(
                                    TAG,
                                    "[updateDevCloudOnline] updateDeviceOnlineTime error: " + e.message
                                )
                            }
                        }
                    } else {
                        L.i(TAG, "[updateDevCloudOnline] enable_online_overwrite is false, directly updates the cache online status.")
                        cacheDevRespBean.isCloudOnline = cloudOnline
                    }
                }
            }
        }
        execute()
    }

    /**
     * Fills the new bean's dps from the cached bean where the cache is at least as recent; it
     * mutates newRespBean inside a coroutine.
     */
    fun mergeDeviceRespBeanDps(
        newRespBean: DeviceRespBean?,
        oldDevRespBean: DeviceRespBean?
    ) {
        if (newRespBean == null || oldDevRespBean == null) {
            return
        }

        fun execute() {
            scope.launch {
                // A failed initial load leaves this null; reloading the config parses it again.
                if (dpBuriedConfig == null) {
                    getOrLoadControlConfig()
                }
                dpBuriedConfig?.let { dpBuriedConfig ->
                    if (dpBuriedConfig.enableDpOverwrite()) {
                        // Merging requires the product to be in ProductCacheManager under its id
                        // and version key; otherwise nothing changes.
                        val productBean =
                            ProductCacheManager.getInstance().getProductBean(ProductCacheManager.getProductKey(newRespBean.productId, newRespBean.productVer))
                        if (productBean == null) {
                            return@launch
                        }
                        val cacheDpsTime = oldDevRespBean.dpsTime
                        val cacheDps = oldDevRespBean.dps
                        val newDps = newRespBean.dps
                        val newDpsTime = newRespBean.dpsTime

                        L.i(TAG, "updateDpsByDpsTime before dps: $newDps")
                        // All four maps must be present; if any is null the new bean keeps what it
                        // had.
                        if (newDps == null || newDpsTime == null || cacheDpsTime == null || cacheDps == null) {
                            return@launch
                        }

                        // Empty new dps: the cached dps are taken whole.
                        if (newDps.isEmpty()) {
                            // Cached times are copied only when the new bean has no times of its
                            // own, so existing new times are never replaced here.
                            if (newDpsTime.isEmpty() && cacheDpsTime.isNotEmpty()) {
                                L.i(TAG, "updateDpsTime use cache data.")
                                newRespBean.dpsTime = cacheDpsTime
                            }

                            if (cacheDps.isNotEmpty()) {
                                L.i(TAG, "updateDps use cache data.")
                                newRespBean.dps = cacheDps
                            }
                        } else {
                            // Only keys present in the cache are checked; keys found only in the
                            // new dps are never touched.
                            for ((key, value) in cacheDps) {
                                try {
                                    val newDpTime = newDpsTime[key] ?: 0L
                                    val cacheDpTime = cacheDpsTime[key] ?: 0L

                                    // A missing time counts as 0, so that key keeps the new value.
                                    if (cacheDpTime > 0 && newDpTime > 0) {
                                        // Compared in whole seconds: new 5900 and cache 5100 both
                                        // give 5, so the cached value and time win; new 6100 gives
                                        // 6 and keeps the new value.
                                        if (newDpTime / 1000 <= cacheDpTime / 1000) {
                                            newDps[key] = value
                                            newDpsTime[key] = cacheDpTime
                                        }
                                    }
                                } catch (e: Throwable) {
                                    L.w(TAG, "updateDpsByDpsTime error: " + e.message)
                                }
                            }
                            L.i(TAG, "updateDpsByDpsTime after dps: $newDps")
                        }
                    }
                }
            }
        }
        execute()
    }

    /**
     * Checks an incoming network bean against the cached one and may change only the network
     * bean's online state and time; the cache is not written.
     */
    fun updateDevCloudOnline(
        newRespBean: DeviceRespBean?,
        oldDevRespBean: DeviceRespBean?
    ) {
        if (newRespBean == null || oldDevRespBean == null) {
            return
        }
        fun execute() {
            scope.launch {
                val cacheDevRespBean = oldDevRespBean
                val netDevRespBean = newRespBean
                val devId = netDevRespBean.devId
                L.i(
                    TAG,
                    "updateDevCloudOnline devId:" + devId + " isOnline:" + netDevRespBean.isCloudOnline + " from atop."
                )
                // Unlike the devId overload, an empty config or a disabled flag leaves the network
                // bean unchanged instead of writing anything.
                sdkControlConfig.let { config ->
                    if (config.isNullOrEmpty()) {
                        L.i(TAG, "[updateDevCloudOnline] sdkControlConfig is empty, directly updates the cache online status.")
                    } else {
                        val json: JSONObject? = try { JSON.parseObject(config) } catch (t: Throwable) { null }
                        val enableOnlineOverwrite = json?.let {
                            if (json.containsKey("enable_online_overwrite")) {
                                json.getBoolean("enable_online_overwrite")
                            } else {
                                false
                            }
                        } ?: false

                        if (enableOnlineOverwrite == true) {
                            val oldDeviceBizPropBean = cacheDevRespBean.deviceBizPropBean

                            if (oldDeviceBizPropBean == null) {
                                L.w(
                                    TAG,
                                    "[updateDevCloudOnline] DeviceBizPropBean is empty, directly updates the cache online status."
                                )
                            } else {
                                val oldCloudConnectLastUpdateTime =
                                    oldDeviceBizPropBean.cloudConnectLastUpdateTime

                                try {
                                    // Equal states need no reconciliation, so timestamps are not
                                    // touched either.
                                    if (cacheDevRespBean.isCloudOnline == netDevRespBean.isCloudOnline) {
                                        L.w(TAG, "[updateDevCloudOnline] no need update $devId")
                                        return@launch
                                    }
                                    val deviceBizPropBean = netDevRespBean.deviceBizPropBean

                                    if (deviceBizPropBean != null) {
                                        // When the network time is not positive, activeTime times
                                        // 1000 is used; for example activeTime 1500 gives 1500000.
                                        val cloudConnectLastUpdateTime =
                                            if (deviceBizPropBean.cloudConnectLastUpdateTime > 0) {
                                                deviceBizPropBean.cloudConnectLastUpdateTime
                                            } else {
                                                L.i(TAG, "Use activation time as go-on time.")
                                                netDevRespBean.activeTime * 1000
                                            }
                                        // Example: network time 800 and cached 1200 means the
                                        // cache is newer, so the network bean takes the cached
                                        // state and keeps its own time of 800.
                                        if (cloudConnectLastUpdateTime < oldCloudConnectLastUpdateTime) {
                                            L.i(
                                                TAG,
                                                "[updateDevCloudOnline]" + devId + " fix cloudOnline: " + netDevRespBean.isCloudOnline + " ==> " + cacheDevRespBean.isCloudOnline
                                            )
                                            netDevRespBean.isCloudOnline =
                                                cacheDevRespBean.isCloudOnline
                                            deviceBizPropBean.cloudConnectLastUpdateTime =
                                                cloudConnectLastUpdateTime
                                        } else {
                                            L.w(TAG, "[updateDevCloudOnline] no need fix $devId")
                                        }
                                    }
                                } catch (e: Throwable) {
                                    L.w(
                                        TAG,
                                        "[updateDevCloudOnline] updateDeviceOnlineTime error: " + e.message
                                    )
                                }
                            }
                        } else {
                            L.i(
                                TAG,
                                "[updateDevCloudOnline] enable_online_overwrite is false, directly updates the cache online status."
                            )
                        }
                    }
                }
            }
        }
        execute()
    }

    /**
     * Order matters: queue the id, mark it reported so repeat calls stop here, then make sure the
     * timer is running.
     */
    fun reportConnectStatus(devId: String, from: Int) {
        if (!needsConnectReport(devId)) {
            L.i(TAG, "connectStatusReport It has already been reported during the app declaration period and will not be reported again. $devId")
            return
        }

        pendingReportDevIds.add(devId)
        L.i(TAG, "connectStatusReport,devId = $devId,from = $from")
        addReportedDevId(devId)

        startReportTimer()
    }

    /**
     * Called from the timer on the main thread; it can also be called directly to send the queue
     * at once.
     */
    fun flushConnectStatusReports() {
        // Nothing left to send: stop the timer so it does not fire idly, and clear the flag so the
        // next report starts a new one.
        if (pendingReportDevIds.isEmpty()) {
            reportTimerStarted = false
            reportTimer?.cancel()
            return
        }

        L.i(
            TAG,
            "connectStatusReport,start report reportDevLists size= ${pendingReportDevIds.size}"
        )

        if (connectStatusApi == null) {
            connectStatusApi = ConnectStatusReportBusiness()
        }

        // Snapshot first, then remove only those ids, so ids added during the flush stay for the
        // next tick. Example: 120 ids become batches of 50, 50 and 20.
        val snapshot = pendingReportDevIds.toList()
        val batches = snapshot.chunked(50)
        pendingReportDevIds.removeAll(snapshot.toSet())
        batches.forEach { batch ->
            val devIds = JSON.toJSONString(batch)
            // Each batch is sent as a JSON array string; the listener only receives results and
            // never puts ids back in the queue.
            connectStatusApi?.reportConnectStatus(devIds, ReportResultListener(devIds))
        }
    }

    /**
     * False whenever reporting is disabled, so no id is queued or marked reported in that case.
     */
    private fun needsConnectReport(devId: String): Boolean {
        if (!isConnectReportEnabled()) {
            return false
        }
        if (reportedDevIds.isEmpty()) {
            return true
        }
        return !reportedDevIds.contains(devId)
    }

    private fun addReportedDevId(devId: String) {
        reportedDevIds.add(devId)
    }
    /**
     * The repeating task keeps firing until a flush finds the queue empty or clearStatus cancels
     * it.
     */
    private fun startReportTimer() {
        if (reportTimerStarted) {
            return
        }
        reportTimerStarted = true
        reportTimer = Timer()
        reportTimer?.schedule(ReportTimerTask(), REPORT_INTERVAL_MS, REPORT_INTERVAL_MS)
    }

    // Reads the "dp_buried" value of the "sdk:control" config through reflection
    private fun loadConfig() {
        // The class is found by name at runtime; any reflective failure, or a result that is not a
        // String, is caught and leaves both config fields as they were.
        try {
            val configClass =
                Class.forName("com.calverex.smart.android.tangram.api.ThingConfig")
            val pathMethod = configClass.getMethod("path", String::class.java)
            // Invoked with a null receiver, so path is called as a static method; its result is
            // the target of valueString.
            val configObj = pathMethod.invoke(null, "sdk:control")
            val valueStringMethod = configClass.getMethod(
                "valueString",
                String::class.java,
                String::class.java
            )
            val value = valueStringMethod.invoke(configObj, "dp_buried", "") as String
            L.i(TAG, "loadConfig value: $value")
            sdkControlConfig = value
            dpBuriedConfig = DpBuriedConfig.parse(value)
        } catch (e: Exception) {
            L.e(TAG, "loadConfig error: $e")
        }
    }

    /**
     * TimerTask runs on the Timer's own thread; posting moves each flush onto the main thread.
     */
    private class ReportTimerTask : TimerTask() {
        override fun run() {
            MainThreadPoster.post {
                runReport()
            }
        }

        private fun runReport() {
            flushConnectStatusReports()
        }
    }

    /**
     * Holds the JSON id string of one batch so both callbacks can name the batch they belong to.
     */
    private class ReportResultListener(private val devIds: String) :
        Business.ResultListener<Boolean> {
        override fun onFailure(
            bizResponse: BusinessResponse?,
            bizResult: Boolean?,
            apiName: String?
        ) {
            L.e(
                TAG,
                "connectStatusReport onFailure,devIds = " + devIds + " code = " + bizResponse?.errorCode
            )
        }

        override fun onSuccess(
            bizResponse: BusinessResponse?,
            bizResult: Boolean?,
            apiName: String?
        ) {
            // The pending size is read when the callback runs and may include ids queued after
            // this batch was sent.
            L.i(
                TAG,
                "connectStatusReport onSuccess,devIds = ${devIds} unreported size: ${pendingReportDevIds.size}"
            )
        }
    }
}
