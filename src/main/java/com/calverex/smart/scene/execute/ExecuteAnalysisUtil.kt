package com.calverex.smart.scene.execute

import com.calverex.smart.android.common.utils.L
import com.calverex.smart.scene.execute.model.ExecuteStatus
import java.util.Collections

/**
 * The record of one manual run: where it ran, what each action's target answered, and the Zigbee
 * gateway scenes (gid, sid) already triggered. analysisExecuteStatus reports the run and starts a
 * new record.
 */
object ExecuteAnalysisUtil {

    /**
     * A synchronized list, cleared by analysisExecuteStatus together with the rest of the record.
     */
    val gidSidList: MutableList<Pair<String, String>> = Collections.synchronizedList(mutableListOf())

    private val actionInfo = Collections.synchronizedMap(LinkedHashMap<String, String>())

    @Volatile
    private var sceneType: String? = null

    fun setExecuteSceneType(type: String) {
        sceneType = type
    }

    fun setExecuteActionInfo(actionId: String?, target: String, status: String, protocol: String) {
        // A null action id is stored under one shared key, so several null-id actions keep only
        // the last one's entry.
        actionInfo[actionId ?: ""] = "target_type: $target, protocol_type: $protocol, suc: $status"
        L.i(EXECUTE_TAG, "action{ id: $actionId }, target_type: $target, protocol_type: $protocol, suc: $status")
    }

    fun analysisExecuteStatus(sceneId: String, status: ExecuteStatus) {
        // Logs before clearing; anything recorded after this call belongs to the next run.
        L.i(EXECUTE_TAG, "scene{ $sceneId } type: $sceneType, status: $status, actions: $actionInfo")
        sceneType = null
        actionInfo.clear()
        gidSidList.clear()
    }
}
