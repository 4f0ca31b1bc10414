/*
 * Wraps the device, group and mesh SDK plugins for scene code. It looks up cached device and group
 * beans and checks whether a device's current dp values, or its dp schema modes, already meet a
 * scene action. It also sends dp commands and scene triggers over MQTT, gateway models, classic
 * Bluetooth mesh and sig mesh. Most send methods create an SDK instance for the target id, log the
 * result and forward it to an optional callback. Listener registration keeps one SDK instance per
 * device, group or mesh id, so the matching unRegister call can detach that same object; the
 * single gateway MQTT listener lives in one field and is replaced on each registration.
 */
package com.calverex.smart.scene.lib.util

import android.text.TextUtils
import com.calverex.sdk.core.PluginManager
import com.calverex.sdk.os.ThingOSMesh
import com.calverex.smart.android.blemesh.api.IThingBlueMeshDevice
import com.calverex.smart.android.blemesh.bean.DevSceneDataBean
import com.calverex.smart.android.common.utils.L
import com.calverex.smart.android.device.enums.ModeEnum
import com.calverex.smart.interior.api.IThingBlueMeshPlugin
import com.calverex.smart.interior.api.IThingDevicePlugin
import com.calverex.smart.interior.api.IThingGroupPlugin
import com.calverex.smart.interior.device.IDeviceMqttProtocolListener
import com.calverex.smart.interior.device.confusebean.MQ_205_AddZigbeeSceneBean
import com.calverex.smart.scene.api.IResultCallback
import com.calverex.smart.scene.model.action.SceneAction
import com.calverex.smart.scene.model.device.StandardSceneInfo
import com.calverex.smart.sdk.ThingBaseSdk
import com.calverex.smart.sdk.api.IDevListener
import com.calverex.smart.sdk.api.IGroupListener
import com.calverex.smart.sdk.api.IThingDevice
import com.calverex.smart.sdk.api.IThingGroup
import com.calverex.smart.sdk.api.bluemesh.IMeshDevListener
import com.calverex.smart.sdk.bean.BatchExecutionDps
import com.calverex.smart.sdk.bean.DeviceBean
import com.calverex.smart.sdk.bean.GroupBean
import java.nio.ByteBuffer
import java.util.Locale
import kotlin.DeprecationLevel
import kotlin.ReplaceWith
import kotlin.math.abs
import com.calverex.smart.sdk.api.IResultCallback as SdkResultCallback

/**
 * The send helpers keep no state of their own; the four maps and gwMqttCallBack are the only
 * mutable state, and they last as long as this singleton object.
 */
object DeviceUtil {
    const val TAG = "DeviceUtil"

    /**
     * Resolved from PluginManager on first access and then reused by every device-level call here,
     * including getDevice.
     */
    private val devicePlugin by lazy {
        PluginManager.service(IThingDevicePlugin::class.java)
    }

    private val groupDevicePlugin by lazy {
        PluginManager.service(IThingGroupPlugin::class.java)
    }

    /**
     * Supplies both classic mesh and sig mesh instances; the calling method decides which kind is
     * created.
     */
    private val meshPlugin by lazy {
        PluginManager.service(IThingBlueMeshPlugin::class.java)
    }

    /**
     * Holds the instance each registerMeshDeviceListener call attached to, keyed by mesh id, so
     * unRegisterMeshDevListener detaches the same object. Sig mesh instances go in the next map,
     * so the two kinds for one mesh id never overwrite each other.
     */
    private val meshDevListenerInstanceMap = mutableMapOf<String, IThingBlueMeshDevice>()
    private val sigMeshDevListenerInstanceMap = mutableMapOf<String, IThingBlueMeshDevice>()

    /**
     * Keyed by device id for register/unRegisterDevListener; group instances use the Long-keyed
     * map below.
     */
    private val devListenerInstanceMap = mutableMapOf<String, IThingDevice>()
    private val groupListenerInstanceMap = mutableMapOf<Long, IThingGroup>()

    /**
     * 比较两个值是否相等，字符串时忽略大小写
     */
    private fun equalsIgnoreCaseWhenStr(o1: Any?, o2: Any?): Boolean {
        // Strings compare after lowercasing with the default locale. Any other pair falls through
        // to ==, which uses equals, so 1 and 1L are unequal and null matches only null.
        return if (o1 is String && o2 is String) {
            o1.lowercase(Locale.getDefault()) == o2.lowercase(Locale.getDefault())
        } else {
            o1 == o2
        }
    }

    /**
     * Returns the MQTT target id and the local id used as cid. If the bean's communicationId
     * equals devId, the device talks for itself and the local id is empty. Otherwise the device is
     * reached through communicationId and addressed by its nodeId. Example: "d1" with
     * communicationId "gw1" and nodeId "n5" gives ("gw1", "n5"); an uncached id gives (id, id).
     */
    private fun getDevPublish(devId: String): Pair<String, String> {
        var tarDevId = devId
        var localId = devId

        val deviceBean = getDevice(devId)
        if (null != deviceBean) {
            tarDevId = deviceBean.communicationId
            localId = if (TextUtils.equals(devId, tarDevId)) {
                ""
            } else {
                deviceBean.nodeId
            }
        }
        return Pair(tarDevId, localId)
    }

    /**
     * Asks the gateway named by sidGid.gwId to bind the listed cids to the gid/sid pair. The
     * result is only logged; no callback reaches the caller.
     */
    fun addGidSid(cids: List<String>, sidGid: StandardSceneInfo) {
        L.i("HHHHH", "cid:$cids:ActionAddgid:${sidGid.gid}sid:${sidGid.sid}")
        devicePlugin.getDevModel(ThingBaseSdk.getApplication(), sidGid.gwId)
            .addZigBeeScene(cids, sidGid.gid, sidGid.sid, object : SdkResultCallback {
                override fun onError(code: String?, error: String?) {
                    L.e(
                        "addGidSid",
                        "gid: ${sidGid.gid}, sid: ${sidGid.sid}. code:$code error:$error"
                    )
                }

                override fun onSuccess() {
                    L.i("addGidSid", "gid: ${sidGid.gid}, sid: ${sidGid.sid}. success")
                }
            })
    }

    /**
     * Hands the list and retry count to the plugin's batch manager; when that manager is null,
     * nothing is sent.
     */
    fun batchExecuteDeviceDps(
        batchExecutionDpsList: List<BatchExecutionDps>,
        retryCount: Int
    ) {
        devicePlugin.batchExecutionManager?.startBatchExecution(
            batchExecutionDpsList,
            retryCount
        )
    }

    /**
     * Mirror of addGidSid: removes the gid/sid binding from the listed cids on the same gateway,
     * again reporting only to the log.
     */
    fun clearGidSid(cids: List<String>, sidGid: StandardSceneInfo) {
        L.i("HHHHH", "cid:$cids:ActionCleargid:${sidGid.gid}sid:${sidGid.sid}")
        devicePlugin.getDevModel(ThingBaseSdk.getApplication(), sidGid.gwId)
            .removeZigBeeScene(cids, sidGid.gid, sidGid.sid, object : SdkResultCallback {
                override fun onError(code: String?, error: String?) {
                    L.e(
                        "clearGidSid",
                        "gid: ${sidGid.gid}, sid: ${sidGid.sid}. code:$code error:$error"
                    )
                }

                override fun onSuccess() {
                    L.i("clearGidSid", "gid: ${sidGid.gid}, sid: ${sidGid.sid}. success")
                }
            })
    }

    /**
     * Sends the action's executor properties as dps in one MQTT message, addressed through
     * getDevPublish; the outcome is only logged.
     */
    fun executeDeviceDp(action: SceneAction) {
        val devId = action.entityId
        val topic = getDevPublish(devId)

        // An empty cid is what getDevPublish yields for a device whose own id is its communication
        // id.
        val map = hashMapOf(
            "ctype" to 3, // 子设备控制码 ctype
            "cid" to topic.second, // 子设备控制码 localId
            "dps" to action.getExecutorProperty(), // 协议数据
        )
        L.d("executeDeviceDp", "topic: ${topic.first}, localId: ${topic.second}")
        devicePlugin?.mqttChannelInstance?.sendDeviceMqttMessage(
            topic.first,
            map,
            5,
            object : SdkResultCallback {
                override fun onError(code: String?, error: String?) {
                    L.e(
                        "executeDeviceDp sendDeviceMqttMessage",
                        "devId: $devId, code:$code error:$error"
                    )
                }

                override fun onSuccess() {
                    L.i("executeDeviceDp sendDeviceMqttMessage", "devId: $devId, success")
                }
            }
        )
    }

    /**
     * Triggers a gateway-side scene identified by the gid and sid pair, logs the outcome, then
     * forwards it when a callback is given.
     */
    fun executeLocalScene(
        gatewayId: String,
        gid: String,
        sid: String,
        callback: SdkResultCallback?
    ) {
        devicePlugin.getDevModel(ThingBaseSdk.getApplication(), gatewayId)
            .localSceneExecute(gid, sid, object : SdkResultCallback {
                override fun onError(code: String?, error: String?) {
                    L.e(
                        "zigbeeScene publish",
                        "gwId: $gatewayId, gid: $gid, sid: $sid. code:$code error:$error"
                    )
                    callback?.onError(code, error)
                }

                override fun onSuccess() {
                    L.i("zigbeeScene publish", "gwId: $gatewayId, gid: $gid, sid: $sid. success")
                    callback?.onSuccess()
                }
            })
    }

    /**
     * Same forwarding pattern as executeLocalScene, but the gateway names the scene by a single
     * scene id.
     */
    fun executeLocalSceneNew(
        gatewayId: String,
        sceneId: String,
        callback: SdkResultCallback?
    ) {
        devicePlugin.getDevModel(ThingBaseSdk.getApplication(), gatewayId)
            .localSceneExecuteNew(sceneId, object : SdkResultCallback {
                override fun onError(code: String?, error: String?) {
                    L.e(
                        "localSceneNew publish",
                        "gwId: $gatewayId, sceneId: $sceneId. code:$code error:$error"
                    )
                    callback?.onError(code, error)
                }

                override fun onSuccess() {
                    L.i(
                        "localSceneNew publish",
                        "gwId: $gatewayId, sceneId: $sceneId. success"
                    )
                    callback?.onSuccess()
                }
            })
    }

    /**
     * Same pattern again, with the scene id going through the gateway model's sceneExecuteMqtt
     * call.
     */
    fun executeSceneMqtt(
        gatewayId: String,
        sceneId: String,
        callback: SdkResultCallback?
    ) {
        devicePlugin.getDevModel(ThingBaseSdk.getApplication(), gatewayId)
            .sceneExecuteMqtt(sceneId, object : SdkResultCallback {
                override fun onError(code: String?, error: String?) {
                    L.e(
                        "mqttSceneNew publish",
                        "gwId: $gatewayId, sceneId: $sceneId. code:$code error:$error"
                    )
                    callback?.onError(code, error)
                }

                override fun onSuccess() {
                    L.i(
                        "mqttSceneNew publish",
                        "gwId: $gatewayId, sceneId: $sceneId. success"
                    )
                    callback?.onSuccess()
                }
            })
    }

    /**
     * 获取设备详情
     *
     * @param deviceId
     * @return
     */
    fun getDevice(deviceId: String): DeviceBean? {
        // Returns null for an id the device instance does not know; every caller in this object
        // treats that as "no device".
        return devicePlugin.getThingSmartDeviceInstance().getDev(deviceId)
    }

    fun getDeviceCommunication(deviceId: String): String? {
        // Null when the device is not cached; getDevPublish reads the same field to pick the MQTT
        // target.
        return getDevice(deviceId)?.communicationId
    }

    fun getDeviceNodeId(deviceId: String): String? {
        return getDevice(deviceId)?.nodeId
    }

    /**
     * 根据groupId，通过缓存获取群组信息
     *
     * @param groupId
     * @return
     */
    fun getGroupDevice(groupId: Long): GroupBean? {
        return groupDevicePlugin.groupCacheInstance.getGroupBean(groupId)
    }

    /**
     * groupId 分组下的设备列表
     *
     * @param groupId
     * @return
     */
    fun getGroupDevices(groupId: Long): List<DeviceBean>? {
        return groupDevicePlugin.groupCacheInstance.getDeviceBeanList(groupId)
    }

    /**
     * 群组下发动作所指的群组中是否包含该设备
     *
     * @param action
     * @param deviceId
     * @return
     */
    fun groupHasDevice(action: SceneAction, deviceId: String): Boolean {
        // Only group dp-issue actions carry a group id in entityId; every other executor returns
        // false without reading the cache.
        if (action.actionExecutor == "deviceGroupDpIssue") {
            val entityId = action.entityId
            // toLong throws NumberFormatException when entityId is not numeric.
            val deviceBeans: List<DeviceBean>? = getGroupDevices(entityId.toLong())
            if (deviceBeans.isNullOrEmpty()) {
                return false
            }
            // Matches on devId only.
            return deviceBeans.any { activator -> activator.devId == deviceId }
        }
        return false
    }

    /**
     * Creates a fresh group instance per call; nothing is cached, unlike in
     * registerGroupDeviceListener.
     */
    fun groupPublishDps(groupId: Long, dps: String, callback: SdkResultCallback?) {
        groupDevicePlugin.newGroupInstance(groupId).publishDps(dps, object : SdkResultCallback {
            override fun onError(code: String?, error: String?) {
                L.e(
                    "commonGroupDevice publish",
                    "groupId: $groupId, code:$code error:$error"
                )
                callback?.onError(code, error)
            }

            override fun onSuccess() {
                L.i("commonGroupDevice publish", "groupId: $groupId, success")
                callback?.onSuccess()
            }
        })
    }

    fun infraredPublishDps(
        infraGwId: String,
        subDeviceId: String,
        actionDps: String,
        reportDps: String,
        callback: SdkResultCallback?
    ) {
        // The command goes through the infrared gateway's device instance, naming the sub-device,
        // with separate action and report dp strings.
        devicePlugin.newDeviceInstance(infraGwId)
            .infraredPublishDps(subDeviceId, actionDps, reportDps, object : SdkResultCallback {
                override fun onError(code: String?, error: String?) {
                    L.e(
                        "infraredDevice publish",
                        "infraGwId: $infraGwId, devId: $subDeviceId, code:$code error:$error"
                    )
                    callback?.onError(code, error)
                }

                override fun onSuccess() {
                    L.i(
                        "infraredDevice publish",
                        "infraGwId: $infraGwId, devId: $subDeviceId, success"
                    )
                    callback?.onSuccess()
                }
            })
    }

    /**
     * 给定条件状态是否所有执行条件是否达成
     *
     * @param devId
     * @param executorProperty
     * @return 是否达成，达成又有 dp 未满足的限制条件，countdownDps，如果没有限制条件就等于 executorProperty
     */
    fun isAllDeviceDpOk(
        devId: String,
        executorProperty: Map<String, Any>
    ): Pair<Boolean, Map<String, Any>> {
        // Starts as a copy of every wanted entry. Matched keys are removed, so what remains is the
        // set still unmet and left for countdown.
        val countdownDps = executorProperty.toMutableMap()

        // An uncached device returns the original map rather than the copy, with false.
        val device = getDevice(devId) ?: return Pair(false, executorProperty)
        //状态正确的项
        val successList = arrayOf(0)
        // A "dpId" entry switches the check from value matching to how fresh that one dp's last
        // report is.
        val dpId: String? = executorProperty["dpId"]?.toString()
        val dps = device.dps ?: emptyMap()
        for (entry in dps) {
            // Example without dpId: wanted {"1": true, "2": "ON"} and current {"1": true, "2":
            // "on"} both match, since string case is ignored. The count 2 equals the size 2, so
            // the result is (true, {}). With "2" at "off", the count is 1 and the result is
            // (false, {"2": "ON"}).
            if (dpId != null && dpId == entry.key) {
                //指定条件
                val dpTime = device.dpsTime.get(dpId)
                L.i(TAG, "isAllDeviceDpOk, dpId{ devId: $devId }: $dpId dpTime: $dpTime")
                // A missing timestamp becomes 0, so the gap is the whole current time and the dp
                // counts as stale.
                val lastDpTime = dpTime?.toLong() ?: 0.toLong()
                // abs means a report up to 1200 ms in the future also counts as fresh. Example:
                // reported at 10000 and now 11000 gives a gap of 1000, which is under 1200.
                val currentTime = System.currentTimeMillis()
                L.i(TAG, "isAllDeviceDpOk, currentTime: $currentTime")
                //现在时间减去上次dp上报的时间从而计算当前 dp已稳定设定的时间
                if (abs(currentTime - lastDpTime) < 1200) {
                    //设定的时间在1.2秒之内就基本符合预期了
                    successList[0] = ++successList[0]
                    // On a fresh report nothing is left to count down; the final check still needs
                    // the count to be exactly 1.
                    countdownDps.clear()
                    // The scan stops at the dpId entry, so dps iterated after it are never
                    // compared.
                    break
                } else {
                    //如果距离上次dp上报的时间已经超过1200毫秒，设备状态有机会改变：
                    L.w(TAG, "isAllDeviceDpOk, It has been more than 1200 milliseconds since DP last reported.")
                    countdownDps.clear()
                    // On a stale report the remaining map is just the dpId key with a placeholder
                    // value, and the count is not raised. Example: a report 5000 ms old can only
                    // yield (false, {dpId: marker}).
                    countdownDps[dpId] = Any()
                    break
                }
            } else if (executorProperty.containsKey(entry.key) && equalsIgnoreCaseWhenStr(
                    entry.value,
                    executorProperty[entry.key]
                )
            ) {
                successList[0] = ++successList[0]
                countdownDps.remove(entry.key)
            }
        }
        // With dpId, success needs exactly one counted match. If the device has no dp with that
        // id, the returned map is the copy minus any value-matched keys.
        if (dpId != null) {
            return if (successList[0] == 1) Pair(true, countdownDps)
            else Pair(false, countdownDps)
        }
        // Without dpId, every wanted entry must match; an empty executorProperty gives 0 == 0 and
        // returns (true, {}).
        return if (successList[0] == executorProperty.size) Pair(true, countdownDps)
        else Pair(false, countdownDps)
    }

    /**
     * 给定条件参数读写性（WR），确定是否支持倒计时
     *
     * @param devId
     * @param executorProperty
     * @return 是否支持
     */
    fun isAllModeWR(
        devId: String,
        executorProperty: Map<String, Any>
    ): Pair<Boolean, Map<String, Any>> {
        // Same scheme as isAllDeviceDpOk, but it checks each wanted dp's schema mode for WR
        // instead of its current value.
        val countdownDps = executorProperty.toMutableMap()

        val device = getDevice(devId) ?: return Pair(false, executorProperty)
        // With no schema nothing can be checked, so the original map comes back with false.
        val schemaMap = device.schemaMap ?: return Pair(false, executorProperty)

        //状态正确的项
        val successList = arrayOf(0)
        val dpId: String? = executorProperty["dpId"]?.toString()
        for (entry in schemaMap) {
            // Example with dpId "3": schema mode WR yields (true, {}), any other mode yields
            // (false, {"3": marker}). Without dpId, wanted keys "1" and "2" with only "1" in WR
            // mode yield (false, {"2": ...}).
            if (dpId != null && dpId == entry.key) {
                //指定条件
                if (TextUtils.equals(entry.value.mode, ModeEnum.WR.type)) {
                    successList[0] = ++successList[0]
                    countdownDps.clear()
                } else {
                    //不可读状态就表示支持倒计时
                    countdownDps.clear()
                    countdownDps[dpId] = Any()
                }
                // The scan ends at the dpId entry whichever branch ran.
                break
            } else if (executorProperty.containsKey(entry.key)
                && TextUtils.equals(entry.value.mode, ModeEnum.WR.type)
            ) {
                successList[0] = ++successList[0]
                countdownDps.remove(entry.key)
            }
        }
        if (dpId != null) {
            return if (successList[0] == 1) Pair(true, countdownDps)
            else Pair(false, countdownDps)
        }
        // Without dpId, every wanted key must exist in the schema with WR mode; an empty map
        // returns true.
        return if (successList[0] == executorProperty.size) Pair(true, countdownDps)
        else Pair(false, countdownDps)
    }

    /**
     * 给定条件状态是否有执行条件已达成
     *
     * @param devId
     * @param executorProperty
     * @return
     */
    fun isDeviceDpOk(devId: String, executorProperty: Map<String, Any>): Boolean {
        // Unlike isAllDeviceDpOk, values compare with plain ==, so "ON" and "on" differ, and a
        // single matching entry is enough for true.
        val device = getDevice(devId)
        val dps = device?.dps ?: return false
        for (entry in dps) {
            if (executorProperty.containsKey(entry.key) && entry.value == executorProperty[entry.key]) {
                return true
            }
        }
        return false
    }

    /**
     * 给定条件参数中是否有读写性（WR）的 dp
     *
     * @param devId
     * @param executorProperty
     * @return
     */
    fun isModeWR(devId: String, executorProperty: Map<String, Any>): Boolean {
        // True as soon as one wanted dp has WR mode; a missing device or schema gives false.
        val device = getDevice(devId)
        val schemaMap = device?.schemaMap ?: return false
        for (entry in schemaMap) {
            if (executorProperty.containsKey(entry.key)
                && TextUtils.equals(entry.value.mode, ModeEnum.WR.type)
            ) {
                return true
            }
        }
        return false
    }

    // 设备执行条件
    fun meshDevicePublishDps(
        meshId: String,
        nodeId: String,
        pcc: String,
        dps: String,
        callback: SdkResultCallback?
    ) {
        // Creates a new classic mesh instance per call; nodeId and pcc pick the target node inside
        // the mesh.
        meshPlugin.newBlueMeshDeviceInstance(meshId)
            .publishDps(nodeId, pcc, dps, object : SdkResultCallback {
                override fun onError(code: String?, error: String?) {
                    L.e("meshDevice publish", "code:$code error:$error")
                    callback?.onError(code, error)
                }

                override fun onSuccess() {
                    L.i("meshDevice publish", "success")
                    callback?.onSuccess()
                }
            })
    }

    // 设备执行条件
    fun meshGroupPublishDps(
        meshId: String,
        localId: String,
        category: String,
        dps: String,
        callback: SdkResultCallback?
    ) {
        // Multicasts to the local id address within the mesh, tagged with the category, where
        // meshDevicePublishDps targets a single node.
        meshPlugin.newBlueMeshDeviceInstance(meshId)
            .multicastDps(localId, category, dps, object : SdkResultCallback {
                override fun onError(code: String?, error: String?) {
                    L.e("meshGroupDevice publish", "code:$code error:$error")
                    callback?.onError(code, error)
                }

                override fun onSuccess() {
                    L.i("meshGroupDevice publish", "success")
                    callback?.onSuccess()
                }
            })
    }

    enum class OperateDevActionType {
        ACTION_WRITE,
        ACTION_CLEAR,
    }

    fun operateSceneUnderSigMesh(
        btnId: Int,
        localId: String,
        type: OperateDevActionType,
        dps: String? = null,
        nodeId: String? = null,
        nodeIdList: List<String>? = null,
        meshId: String,
        callback: IResultCallback<Unit>
    ) {
        val bean = DevSceneDataBean().apply {
            // WRITE becomes type 0 and CLEAR becomes 2; the enum has no other values.
            this.type = if (type == OperateDevActionType.ACTION_WRITE) 0 else 2
            this.sceneId = btnId
            this.localId = localId
            this.dps = dps
            this.nodeId = nodeId
            this.nodeIdList = nodeIdList
        }
        // Sent through ThingOSMesh's sig mesh control for meshId rather than through the mesh
        // plugin; the caller gets Unit on success.
        ThingOSMesh
            .getSigMeshControl(meshId)
            .startSceneDataTransfer(bean, object : SdkResultCallback {
                override fun onError(code: String?, error: String?) {
                    L.e("operateSceneUnderSigMesh startSceneDataTransfer", "code:$code error:$error")
                    callback.onError(code, error)
                }

                override fun onSuccess() {
                    L.i("operateSceneUnderSigMesh startSceneDataTransfer", "success")
                    callback.onSuccess(Unit)
                }
            })
    }

    @Deprecated(
        "This method has been recalled and the function is unavailable",
        ReplaceWith("operateSceneUnderSigMesh(btnId, localId, type, dps, nodeId, nodeIdList, meshId, callback)"),
        level = DeprecationLevel.ERROR
    )
    fun operateSceneUnderSigmesh(
        btnId: Int,
        localId: String,
        type: OperateDevActionType,
        dps: String? = null,
        nodeId: String? = null,
        nodeIdList: List<String>? = null,
        callback: IResultCallback<Unit>
    ) {
        callback.onSuccess(Unit)
    }

    fun passThroughByLocal(
        localId: String,
        sceneId: Int,
        btnId: String,
        devId: String,
        action: Int,
        callback: IResultCallback<Unit>
    ) {
        // If devId is not cached, nothing is sent and the callback is never called.
        getDevice(devId)?.let {
            val meshId = it.meshId
            val nodeId = it.nodeId
            // Seven bytes: two header bytes, two localId bytes, then sceneId, btnId and action;
            // the puts below fill it exactly.
            val buffer = ByteBuffer.allocate(7)
            buffer.put(0x08.toByte()) // dtpType
            buffer.put(0x05.toByte()) // length
            // The first four characters of localId are read as two hex bytes, so "1a2b" gives 0x1a
            // then 0x2b. Fewer than four characters, or non-hex ones, throw before anything is
            // sent.
            buffer.put(
                byteArrayOf(
                    localId.substring(0, 2).toInt(16).toByte(),
                    localId.substring(2, 4).toInt(16).toByte(),
                )
            )
            // sceneId and action keep only their low eight bits, so 300 becomes 44. btnId is a
            // String parsed as a decimal byte and throws when it is not numeric or is outside
            // -128..127.
            buffer.put(sceneId.toByte())
            buffer.put(btnId.toByte())
            buffer.put(action.toByte())
            ThingOSMesh.service().passThroughByLocal(
                meshId,
                nodeId,
                131072004,
                208,
                buffer.array(),
                object : SdkResultCallback {
                    override fun onError(code: String?, error: String?) {
                        L.e("passThroughByLocal", "code:$code error:$error")
                        callback.onError(code, error)
                    }

                    override fun onSuccess() {
                        L.i("passThroughByLocal", "success")
                        callback.onSuccess(Unit)
                    }
                })
        }
    }

    // 设备执行条件
    fun publishDps(deviceId: String, dps: String, callback: SdkResultCallback?) {
        // Creates a new device instance per call, like groupPublishDps; the result is logged and
        // then passed on.
        devicePlugin.newDeviceInstance(deviceId).publishDps(dps, object : SdkResultCallback {
            override fun onError(code: String?, error: String?) {
                L.e("commonDevice publish", "devId: $deviceId, code:$code error:$error")
                callback?.onError(code, error)
            }

            override fun onSuccess() {
                L.i("commonDevice publish", "devId: $deviceId, success")
                callback?.onSuccess()
            }
        })
    }

    // 注册设备状态更改监听
    fun registerDeviceListener(deviceId: String, listener: (String, String) -> Unit) {
        // Reuses the instance from an earlier registration for this id, so unRegisterDevListener
        // later detaches from the same object.
        var deviceInstance = devListenerInstanceMap[deviceId]
        deviceInstance?.let {
            L.d(
                TAG,
                "retrieve device: $deviceInstance by devId: $deviceId to register listener: ${Integer.toHexString(
                    System.identityHashCode(listener)
                )}"
            )
        }
        if (deviceInstance == null) {
            deviceInstance = devicePlugin.newDeviceInstance(deviceId)

            L.d(
                TAG,
                "newDeviceInstance: $deviceInstance for devId: $deviceId to register listener: ${Integer.toHexString(
                    System.identityHashCode(listener)
                )}"
            )
            devListenerInstanceMap[deviceId] = deviceInstance
        }
        // Only dp updates reach the lambda; removal, online, network and info events are ignored.
        deviceInstance.registerDevListener(object : IDevListener {
            override fun onDpUpdate(devId: String, dpStr: String) {
                listener.invoke(devId, dpStr)
            }

            override fun onRemoved(devId: String?) {
            }

            override fun onStatusChanged(devId: String?, online: Boolean) {
            }

            override fun onNetworkStatusChanged(devId: String?, status: Boolean) {
            }

            override fun onDevInfoUpdate(devId: String?) {
            }
        })
    }

    /**
     * Pass the same clazz and listener object to unRegisterDeviceMqttListener to detach.
     */
    fun <T> registerDeviceMqttListener(clazz: Class<T>, listener: IDeviceMqttProtocolListener<T>) {
        devicePlugin.thingSmartDeviceInstance.registerDeviceMqttListener(clazz, listener)
    }

    fun registerGroupDeviceListener(groupId: Long, listener: (Long, String) -> Unit) {
        // Same caching as registerDeviceListener, keyed by group id; only onDpUpdate is forwarded.
        var groupInstance = groupListenerInstanceMap[groupId]
        if (groupInstance == null) {
            groupInstance = groupDevicePlugin.newGroupInstance(groupId)
            groupListenerInstanceMap[groupId] = groupInstance
        }
        groupInstance.registerGroupListener(object : IGroupListener {
            override fun onGroupInfoUpdate(groupId: Long) {
            }

            override fun onDpCodeUpdate(groupId: Long, dpCodeMap: Map<String, Any>?) {
            }

            override fun onDpUpdate(groupId: Long, dps: String) {
                listener.invoke(groupId, dps)
            }

            override fun onGroupRemoved(groupId: Long) {
            }
        })
    }

    /**
     * Holds the one gateway scene-add listener registered through this object so it can be removed
     * later; null when none is registered.
     */
    private var gwMqttCallBack: IDeviceMqttProtocolListener<MQ_205_AddZigbeeSceneBean>? = null
    fun registerGwMqttListener(listener: (Int, String, List<String>, List<Int>) -> Unit) {
        // Any previous listener is removed first, so at most one stays registered through this
        // helper.
        gwMqttCallBack?.apply {
            unRegisterGwMqttListener()
        }
        // Unpacks each message into action, device id, cids and result list for the lambda.
        val listenerMqtt = IDeviceMqttProtocolListener<MQ_205_AddZigbeeSceneBean> {
            listener.invoke(it.action, it.devId, it.cids, it.retLs)
        }
        gwMqttCallBack = listenerMqtt

        DeviceUtil.registerDeviceMqttListener(
            MQ_205_AddZigbeeSceneBean::class.java,
            listenerMqtt
        )
    }

    // 注册mesh设备状态更改监听
    fun registerMeshDeviceListener(meshId: String, listener: (String, String) -> Unit) {
        // Classic mesh instances are cached per mesh id; the lambda receives the reporting nodeId,
        // not a devId.
        var deviceInstance = meshDevListenerInstanceMap[meshId]
        if (deviceInstance == null) {
            deviceInstance = meshPlugin.newBlueMeshDeviceInstance(meshId)
            meshDevListenerInstanceMap[meshId] = deviceInstance
        }
        deviceInstance.registerMeshDevListener(object : IMeshDevListener {
            override fun onDevInfoUpdate(devId: String?) {
            }

            override fun onRemoved(devId: String?) {
            }

            override fun onStatusChanged(
                onlines: MutableList<String>?,
                offlines: MutableList<String>?,
                fromGwId: String?
            ) {
            }

            override fun onDpUpdate(nodeId: String, dpStr: String, isFromLocal: Boolean) {
                listener.invoke(nodeId, dpStr)
            }

            override fun onNetworkStatusChanged(meshId: String?, status: Boolean) {
            }

            override fun onRawDataUpdate(rawData: ByteArray?) {
            }
        })
    }

    // 注册sigMesh设备状态更改监听
    fun registerSigMeshDeviceListener(meshId: String, listener: (String, String) -> Unit) {
        // Same as registerMeshDeviceListener, but it uses a sig mesh instance cached in its own
        // map.
        var deviceInstance = sigMeshDevListenerInstanceMap[meshId]
        if (deviceInstance == null) {
            deviceInstance = meshPlugin.newSigMeshDeviceInstance(meshId)
            sigMeshDevListenerInstanceMap[meshId] = deviceInstance
        }
        deviceInstance.registerMeshDevListener(object : IMeshDevListener {
            override fun onDevInfoUpdate(devId: String?) {
            }

            override fun onRemoved(devId: String?) {
            }

            override fun onStatusChanged(
                onlines: List<String>?,
                offlines: List<String>?,
                fromGwId: String?
            ) {
            }

            override fun onDpUpdate(nodeId: String, dpStr: String, isFromLocal: Boolean) {
                listener.invoke(nodeId, dpStr)
            }

            override fun onNetworkStatusChanged(meshId: String?, status: Boolean) {
            }

            override fun onRawDataUpdate(rawData: ByteArray?) {
            }
        })
    }

    // 设备执行条件
    fun sigMeshDevicePublishDps(
        meshId: String,
        nodeId: String,
        pcc: String,
        dps: String,
        callback: SdkResultCallback?
    ) {
        // Sig mesh counterpart of meshDevicePublishDps, with a fresh instance per call.
        meshPlugin.newSigMeshDeviceInstance(meshId)
            .publishDps(nodeId, pcc, dps, object : SdkResultCallback {
                override fun onError(code: String?, error: String?) {
                    L.e("sigMeshDevice publish", "code:$code error:$error")
                    callback?.onError(code, error)
                }

                override fun onSuccess() {
                    L.i("sigMeshDevice publish", "success")
                    callback?.onSuccess()
                }
            })
    }

    // 设备执行条件
    fun sigMeshGroupPublishDps(
        meshId: String,
        localId: String,
        category: String,
        dps: String,
        callback: SdkResultCallback?
    ) {
        // Sig mesh counterpart of meshGroupPublishDps, multicasting to localId.
        meshPlugin.newSigMeshDeviceInstance(meshId)
            .multicastDps(localId, category, dps, object : SdkResultCallback {
                override fun onError(code: String?, error: String?) {
                    L.e("sigMeshGroupDevice publish", "code:$code error:$error")
                    callback?.onError(code, error)
                }

                override fun onSuccess() {
                    L.i("sigMeshGroupDevice publish", "success")
                    callback?.onSuccess()
                }
            })
    }

    /**
     * 解注册 消息 监听
     *
     * @param deviceId
     */
    fun unRegisterDevListener(deviceId: String) {
        // The entry is removed before unregistering, so a repeat call, or an id never registered,
        // does nothing.
        val deviceInstance = this.devListenerInstanceMap.remove(deviceId)
        L.d(
            TAG,
            "retrieve deviceInstance: $deviceInstance by devId: $deviceId to unRegister listener."
        )
        deviceInstance?.unRegisterDevListener()
    }

    /**
     * 解注册设备 mqtt 消息监听
     *
     * @param clazz
     * @param listener
     */
    fun <T> unRegisterDeviceMqttListener(clazz: Class<T>, listener: IDeviceMqttProtocolListener<T>) {
        devicePlugin.thingSmartDeviceInstance.unRegisterDeviceMqttListener(clazz, listener)
    }

    fun unRegisterGroupListener(groupId: Long) {
        // Same remove-then-detach order as unRegisterDevListener.
        groupListenerInstanceMap.remove(groupId)?.unRegisterGroupListener()
    }

    fun unRegisterGwMqttListener() {
        // Unregisters with the stored object, the exact listener handed to the MQTT registry, then
        // clears the field.
        gwMqttCallBack?.apply {
            unRegisterDeviceMqttListener(MQ_205_AddZigbeeSceneBean::class.java, this)
            gwMqttCallBack = null
        }
    }

    // 解注册mesh设备状态更改监听
    fun unRegisterMeshDevListener(meshId: String) {
        // Touches only the classic mesh map; a sig mesh listener for the same id needs
        // unRegisterSigMeshDevListener.
        val deviceInstance = this.meshDevListenerInstanceMap.remove(meshId)
        deviceInstance?.unRegisterMeshDevListener()
    }

    // 解注册sigMesh设备状态更改监听
    fun unRegisterSigMeshDevListener(meshId: String) {
        val deviceInstance = this.sigMeshDevListenerInstanceMap.remove(meshId)
        deviceInstance?.unRegisterMeshDevListener()
    }
}
