/*
 * Runs a scene by choosing a route: cloud execution, a local scene run by a gateway, or direct
 * local publishing to devices and groups. `execute` calls `preExec`, checks the scene's flags and
 * action executors, and then calls exactly one route function. Each route first records the scene
 * type with `ExecuteAnalysisUtil.setExecuteSceneType`. Its SDK callbacks then report every
 * action's id, target type, success or failure, and protocol through `setExecuteActionInfo`. Local
 * paths publish groups and infrared devices at once, but gather plain dp actions into one batch
 * that is sent at the end. `ExecuteAnalysisUtil.gidSidList` is state shared across calls and stops
 * a ZigBee gateway scene from being triggered twice.
 */
package com.calverex.smart.scene.execute

import com.calverex.sdk.core.PluginManager
import com.calverex.smart.android.common.utils.L
import com.calverex.smart.android.device.utils.ThingBleUtil
import com.calverex.smart.base.utils.ThingNetworkUtils
import com.calverex.smart.interior.api.IThingGroupPlugin
import com.calverex.smart.interior.device.bean.CommunicationEnum
import com.calverex.smart.scene.execute.DeviceUtil.getDevice
import com.calverex.smart.scene.execute.DeviceUtil.getGroupDevice
import com.calverex.smart.scene.execute.DeviceUtil.getGroupDevices
import com.calverex.smart.scene.execute.DeviceUtil.isGroupDeviceLocalOnline
import com.calverex.smart.scene.execute.DeviceUtil.sceneService
import com.calverex.smart.scene.execute.model.ExecuteScene
import com.calverex.smart.scene.execute.model.ExecuteStatus
import com.calverex.smart.scene.execute.model.ExecuteType
import com.calverex.smart.scene.execute.model.ProtocolType
import com.calverex.smart.scene.execute.model.SDKStatus
import com.calverex.smart.scene.execute.model.TargetType
import com.calverex.smart.scene.model.action.SceneAction
import com.calverex.smart.scene.model.constant.localExecuteArray
import com.calverex.smart.scene.model.constant.newLocalExecuteArray
import com.calverex.smart.scene.model.constant.supplementLocalExecuteArray
import com.calverex.smart.scene.model.device.StandardSceneInfo
import com.calverex.smart.sdk.api.IResultCallback
import com.calverex.smart.sdk.bean.BatchExecutionDps
import com.calverex.smart.sdk.bean.DeviceBean
import com.calverex.smart.sdk.bean.GroupBean
import com.calverex.smart.utils.NumberUtils
import kotlinx.coroutines.suspendCancellableCoroutine
import org.json.JSONObject

const val EXECUTE_TAG = "ExecuteScene.execute"

/**
 * Action executors that force the whole scene onto the cloud route. A single matching action is
 * enough, because `isOnlyExecuteByCloud` uses `any`.
 */
private val onlyExecuteByCloudActionExecutorList = listOf(
    "ruleLightTrigger",
    "armedState",
    "batchControl",
    "aiAction",
    "spaceControl",
    "spaceBatchControl",
    "standardBatchControl"
)

/**
 * Sends the collected dp actions in a single SDK call, and skips the call when the list is empty.
 * Each entry carries its own callback, so results are reported per action and not per batch.
 */
private fun batchExecuteDeviceOnLocal(batchExecutionDpsList: MutableList<BatchExecutionDps>) {
    if (batchExecutionDpsList.isNotEmpty()) {
        L.i(EXECUTE_TAG, "executeSceneOnLocal, batch execute list size: ${batchExecutionDpsList.size}")
        sceneService.executeService().batchExecuteDeviceDps(batchExecutionDpsList, 2)
    }
}

/**
 * Entry point. It returns the `preExec` status unchanged when that status is not `EXECUTE_CAN_DO`;
 * otherwise it returns whatever the chosen route returns. Every local and gateway route returns
 * `EXECUTE_PUSH_COMPLETE` once its requests are sent, without waiting for device results. Only the
 * plain cloud route returns the status from `executeSceneOnCloud`, or `EXECUTE_EXCEPTION` if that
 * call throws.
 */
suspend fun ExecuteScene.execute(
    executeSceneOnCloud: suspend (sceneId: String, Actions: List<SceneAction>) -> ExecuteStatus
) :ExecuteStatus {
    // The removed and offline checks come first, so a scene with no usable devices never reaches
    // any executor or the cloud callback.
    val status = preExec()
    if (status == ExecuteStatus.EXECUTE_CAN_DO) {
        // When `deviceValidation` is false, or when any action uses a cloud-only executor, the
        // local options are skipped entirely and the scene goes straight to `executeOnlineScene`.
        val executeStatus = if (deviceValidation && !isOnlyExecuteByCloud(actions)) {
            // With no gateway id and no new-local flag, the scene runs fully locally only when
            // isCanDoOnLocal agrees.
            // Otherwise it runs on the cloud and then tops up locally for devices that have no
            // cloud link.
            if (gwId.isNullOrEmpty() && newLocalScene != true) {
                if (isCanDoOnLocal(actions)) {
                    L.i(EXECUTE_TAG, "local scene execute.")
                    executeSceneOnLocal(actions)
                } else {
                    L.i(EXECUTE_TAG, "cloud scene execute & supplement local scene execute.")
                    executeSceneOnCloudWithSupplement(this, executeSceneOnCloud)
                }
            } else {
                L.i(EXECUTE_TAG, "newLocalScene execute. gwId: $gwId, newLocalScene? $newLocalScene")
                // A non-empty `gwId` or a true `newLocalScene` selects this path even when
                // `isCanDoOnLocal` would also pass.
                executeNewLocalScene(this)
            }
        } else {
            L.i(EXECUTE_TAG, "cloud scene execute.")
            executeOnlineScene(this, executeSceneOnCloud)
        }

        // The final status is recorded for analysis on both the executed branch and the refused
        // branch, before returning.
        ExecuteAnalysisUtil.analysisExecuteStatus(sceneId, executeStatus)
        L.i(EXECUTE_TAG, "scene{ $sceneId } executed!")
        return executeStatus
    } else {
        ExecuteAnalysisUtil.analysisExecuteStatus(sceneId, status)
        L.e(EXECUTE_TAG, "scene{ $sceneId } not execute! status: $status")
        return status
    }
}

/**
 * action detail: action{ id: XXX }, target_type: device/infrared, protocol_type: XXX, suc: Y
 */
private fun executeCommonDevice(actionId: String, device: DeviceBean, dps: String?) {
    dps?.let {
        val target = if (device.isInfraredSubDev) {
            TargetType.TARGET_INFRARE.value
        } else {
            TargetType.TARGET_DEVICE.value
        }
        val protocolType = if (device.isBeacon) {
            ProtocolType.PROTOCOL_BEACON.value
        } else if (device.isSingleBle) {
            ProtocolType.PROTOCOL_BLE.value
        } else {
            ProtocolType.PROTOCOL_UNKNOW.value
        }
        L.i(EXECUTE_TAG, "publishDps, devId: ${device.devId}")
        sceneService.executeService()
            .publishDps(device.devId ?: "", it, object : IResultCallback {
                override fun onError(code: String, error: String) {
                    ExecuteAnalysisUtil.setExecuteActionInfo(
                        actionId,
                        target,
                        SDKStatus.STATUS_FAILURE.value,
                        protocolType
                    )
                }

                override fun onSuccess() {
                    ExecuteAnalysisUtil.setExecuteActionInfo(
                        actionId,
                        target,
                        SDKStatus.STATUS_SUCCESS.value,
                        protocolType
                    )
                }
            })
    }
}

/**
 * action detail: action{ id: XXX }, target_type: group, protocol_type: XXX, suc: Y
 */
private fun executeCommonGroupDevice(actionId: String, groupDevice: GroupBean, dps: String?) {
    // A null `dps` means no request is sent and no action info is reported.
    dps?.let {
        L.i(EXECUTE_TAG, "groupPublishDps, groupId: ${groupDevice.id}")
        // The group-level publish always reports with the ZigBee protocol value, whatever kind of
        // group is passed in.
        sceneService.executeService().groupPublishDps(
            groupDevice.id,
            dps,
            object : IResultCallback {
                override fun onError(code: String, error: String) {
                    ExecuteAnalysisUtil.setExecuteActionInfo(
                        actionId,
                        TargetType.TARGET_GROUP.value,
                        SDKStatus.STATUS_FAILURE.value,
                        ProtocolType.PROTOCOL_ZIGBEE.value
                    )
                }

                override fun onSuccess() {
                    ExecuteAnalysisUtil.setExecuteActionInfo(
                        actionId,
                        TargetType.TARGET_GROUP.value,
                        SDKStatus.STATUS_SUCCESS.value,
                        ProtocolType.PROTOCOL_ZIGBEE.value
                    )
                }
        })

        // groups other than type 2 and beacon groups also publish to each member device
        if (groupDevice.groupType != 2 && !groupDevice.isBeaconGroup) {
            L.i(EXECUTE_TAG, "groupId: ${groupDevice.id}, publishDpsByDevices")
            // Every member device from the group cache gets the same dps as well. Each member
            // callback reports under the same `actionId` with `TARGET_GROUP`, so one action can
            // collect several success or failure reports. A null member list from the cache skips
            // this step.
            PluginManager.service(IThingGroupPlugin::class.java)
                .groupCacheInstance
                .getDeviceBeanList(groupDevice.id)
                ?.forEach {
                    L.i(EXECUTE_TAG, "groupId: ${groupDevice.id}, publishDps: ${dps}, dev: ${it.devId}")
                    sceneService.executeService().publishDps(
                        it.devId ?: "",
                        dps,
                        object : IResultCallback {
                            override fun onError(code: String, error: String) {
                                ExecuteAnalysisUtil.setExecuteActionInfo(
                                    actionId,
                                    TargetType.TARGET_GROUP.value,
                                    SDKStatus.STATUS_FAILURE.value,
                                    ProtocolType.PROTOCOL_UNKNOW.value
                                )
                            }

                            override fun onSuccess() {
                                ExecuteAnalysisUtil.setExecuteActionInfo(
                                    actionId,
                                    TargetType.TARGET_GROUP.value,
                                    SDKStatus.STATUS_SUCCESS.value,
                                    ProtocolType.PROTOCOL_UNKNOW.value
                                )
                            }
                        })
                }
        }
    }
}

/**
 * 完成 actionId 上报
 */
private fun executeDeviceGroupOnLocal(action: SceneAction) {
    // The entity id is converted with `NumberUtils.toLong` before the group is looked up. If no
    // group is found, nothing is sent and nothing is reported for this action.
    val groupDevice = getGroupDevice(NumberUtils.toLong(action.entityId))
    // `executorProperty` is serialised into a JSON string. When it is null, `dps` stays null and
    // every publish helper below does nothing.
    val dps = action.executorProperty?.let { JSONObject(it).toString() }

    groupDevice?.let {
        L.i(EXECUTE_TAG, "executeDeviceGroupOnLocal, groupId: ${action.entityId}, meshId: ${groupDevice.meshId}, groupType: ${groupDevice.groupType}")
        // A group with a blank `meshId` always uses the common publish. Otherwise the route
        // depends on `groupType`: 1 goes to mesh, 3 goes to SIG mesh, and any other value falls
        // back to the common publish.
        if (it.meshId.isNullOrBlank()) {
            executeCommonGroupDevice(action.id, it, dps)
        } else {
            when (it.groupType) {
                1 -> executeMeshGroupDevice(action.id, it, dps)
                3 -> executeSigMeshGroupDevice(action.id, it, dps)
                else -> executeCommonGroupDevice(action.id, it, dps)
            }
        }
    }
}

/**
 * 完成 actionId 上报
 */
private fun executeDeviceOnLocal(action: SceneAction) {
    // Only acts on `irIssueVii` actions. Any other executor, or a device id that cannot be found,
    // is silently ignored.
    L.i("ExecuteScene", "actionExecutor: ${action.actionExecutor}")
    L.i(EXECUTE_TAG, "actionExecutor: ${action.actionExecutor}")
    // infraredSubDev
    val dps = action.executorProperty?.let { JSONObject(it).toString() }
    // reported dps, an empty object when absent
    val repDps = action.extraProperty?.get("dps")?.let {
        // The value under `dps` is cast to `Map` without a check, so a value of any other type
        // throws `ClassCastException` here.
        JSONObject(it as Map<*, *>).toString()
    } ?: run {
        JSONObject().toString()
    }

    // The infrared device is sent through the device named by its `communicationId`. If that
    // gateway cannot be found, no dps are sent and no result is reported.
    getDevice(action.entityId)?.takeIf { action.actionExecutor == "irIssueVii" }?.let { device ->
        getDevice(device.communicationId)?.let { gw ->
            executeInfraredDevice(action.id, gw, device, dps, repDps)
        }
        // These logs run whenever the device matched, even if the gateway lookup failed and
        // nothing was published.
        L.i("ExecuteScene", "type: irv")
        L.i(EXECUTE_TAG, "type: irv")
    }
}

/**
 * action detail: action{ id: XXX }, target_type: device/infrared, protocol_type: tcp, suc: Y
 */
private fun executeInfraredDevice(actionId: String, gw: DeviceBean, device: DeviceBean, dps: String?, reportDps: String) {
    // Sends through the gateway both the command dps and the reported-state dps, which may be the
    // `{}` built by the caller. The result is always reported with the TCP protocol value, and it
    // is skipped entirely when `dps` is null.
    dps?.let {
        val target = if (device.isInfraredSubDev) {
            TargetType.TARGET_INFRARE.value
        } else {
            TargetType.TARGET_DEVICE.value
        }
        val protocolType = ProtocolType.PROTOCOL_TCP.value
        L.i(EXECUTE_TAG, "infraredPublishDps, gwId: ${gw.devId}, devId: ${device.devId}")
        sceneService.executeService().infraredPublishDps(
            gw.devId ?: "",
            device.devId ?: "",
            dps,
            reportDps,
            object : IResultCallback {
                override fun onError(code: String, error: String) {
                    ExecuteAnalysisUtil.setExecuteActionInfo(actionId, target, SDKStatus.STATUS_FAILURE.value, protocolType)
                }

                override fun onSuccess() {
                    ExecuteAnalysisUtil.setExecuteActionInfo(actionId, target, SDKStatus.STATUS_SUCCESS.value, protocolType)
                }
            })
    }
}

/**
 * action detail: action{ id: XXX }, target_type: device, protocol_type: mesh, suc: Y
 */
@Deprecated("unused")
private fun executeMeshDevice(actionId: String, device: DeviceBean, dps: String?) {
    dps?.let {
        sceneService.executeService().meshDevicePublishDps(
            device.meshId ?: "",
            device.nodeId ?: "",
            device.category ?: "",
            dps,
            object : IResultCallback {
                override fun onError(code: String, error: String) {
                    ExecuteAnalysisUtil.setExecuteActionInfo(
                        actionId,
                        TargetType.TARGET_DEVICE.value,
                        SDKStatus.STATUS_FAILURE.value,
                        ProtocolType.PROTOCOL_MESH.value
                    )
                }

                override fun onSuccess() {
                    ExecuteAnalysisUtil.setExecuteActionInfo(
                        actionId,
                        TargetType.TARGET_DEVICE.value,
                        SDKStatus.STATUS_SUCCESS.value,
                        ProtocolType.PROTOCOL_MESH.value
                    )
                }
            })
    }
}

/**
 * action detail: action{ id: XXX }, target_type: group, protocol_type: mesh, suc: Y
 */
private fun executeMeshGroupDevice(actionId: String, groupDevice: GroupBean, dps: String?) {
    // Addresses the group by `meshId`, `localId` and `category`, each null becoming an empty
    // string, and reports the result under the mesh protocol.
    dps?.let {
        sceneService.executeService().meshGroupPublishDps(
            groupDevice.meshId ?: "",
            groupDevice.localId ?: "",
            groupDevice.category ?: "",
            dps,
            object : IResultCallback {
                override fun onError(code: String, error: String) {
                    ExecuteAnalysisUtil.setExecuteActionInfo(
                        actionId,
                        TargetType.TARGET_GROUP.value,
                        SDKStatus.STATUS_FAILURE.value,
                        ProtocolType.PROTOCOL_MESH.value
                    )
                }

                override fun onSuccess() {
                    ExecuteAnalysisUtil.setExecuteActionInfo(
                        actionId,
                        TargetType.TARGET_GROUP.value,
                        SDKStatus.STATUS_SUCCESS.value,
                        ProtocolType.PROTOCOL_MESH.value
                    )
                }
            })
    }
}

/**
 * Finds a gateway and its online links, then runs the scene through the gateway or falls back to
 * device-level local execution. It returns `EXECUTE_PUSH_COMPLETE` in every case, including when
 * `canDo` stays false and nothing is sent.
 */
private fun executeNewLocalScene(executeScene: ExecuteScene): ExecuteStatus {
    ExecuteAnalysisUtil.setExecuteSceneType(ExecuteType.EXECUTE_LOCAL.value)

    var gwId: String? = null
    var canOnlineByTcp = false
    var canOnlineByMqtt = false
    var canOnlineByBle = false
    var canDo = false
    // With no gateway id on the scene, the gateway is taken from the first action whose executor
    // is in `newLocalExecuteArray` and whose device can be found. Actions whose device is missing
    // are skipped.
    if (executeScene.gwId.isNullOrEmpty()) {
        // the first action with a known device decides the gateway
        for (action in executeScene.actions) {
            // Link flags start from the device itself. They are replaced by the LAN and MQTT
            // states of its communication device when that id differs from the device's own id and
            // resolves to a known device.
            if (action.actionExecutor in newLocalExecuteArray) {
                val dev = getDevice(action.entityId) ?: continue
                gwId = dev.communicationId
                canOnlineByTcp = dev.isLocalOnline
                canOnlineByMqtt = dev.isCloudOnline
                if (gwId != dev.devId) {
                    gwId?.let { getDevice(it) }?.let { gw ->
                        canOnlineByTcp = gw.getCommunicationOnline(CommunicationEnum.LAN)
                        canOnlineByMqtt = gw.getCommunicationOnline(CommunicationEnum.MQTT)
                    }
                } else {
                    gwId = dev.communicationId
                }
                // The loop stops at the first usable device, so later actions never change the
                // gateway choice.
                canDo = true
                break
            }
        }
    } else {
        gwId = executeScene.gwId
        // When the given gateway id is not a known device, `canDo` stays false, nothing is
        // executed, and the function still returns push-complete.
        getDevice(executeScene.gwId!!)?.let { gw ->
            canDo = true
            canOnlineByTcp = gw.getCommunicationOnline(CommunicationEnum.LAN)
            canOnlineByMqtt = gw.getCommunicationOnline(CommunicationEnum.MQTT)
            // BLE path needs capability bit 19 of the gateway
            val hasBleCapability = ThingBleUtil.parseBleDeviceCapability(gw.deviceBizPropBean?.bluetoothCapability, 19)
            // `canOnlineByBle` can only become true on this branch. A gateway derived from the
            // actions can never take the BLE route.
            canOnlineByBle = gw.getCommunicationOnline(CommunicationEnum.BLE) && hasBleCapability
        }
    }

    if (canDo && gwId != null) {
        // Priority order: a LAN or BLE link runs the scene directly on the gateway, MQTT comes
        // next, and with neither link only the supplementable actions run at device level.
        if (canOnlineByTcp || canOnlineByBle) {
            L.i(EXECUTE_TAG, "newLocalScene execute by tcp.")
            executeNewLocalSceneForLocalOnline(gwId!!, executeScene.sceneId, executeScene.actions)
        } else if (canOnlineByMqtt) {
            L.i(EXECUTE_TAG, "newLocalScene execute by mqtt.")
            executeNewLocalSceneForMqtt(gwId!!, executeScene.sceneId, executeScene.actions)
        } else {
            L.i(EXECUTE_TAG, "newLocalScene execute by local.")
            // `localExecute` only acts on devices or group members that pass the supplement
            // checks. Actions that fail those checks are neither executed nor reported.
            localExecute(executeScene)
        }
    }
    return ExecuteStatus.EXECUTE_PUSH_COMPLETE
}

private fun executeNewLocalSceneForLocalOnline(meshId: String, sceneId: String, actions: List<SceneAction>) {
    // The `meshId` argument receives the gateway id chosen by the caller. One SDK callback reports
    // every action in the scene, all with the gateway target and the TCP protocol.
    sceneService.executeService().executeLocalSceneNew(meshId, sceneId, object : IResultCallback {
        override fun onError(code: String, error: String) {
            actions.forEach {
                ExecuteAnalysisUtil.setExecuteActionInfo(
                    it.id,
                    TargetType.TARGET_GATEWAY.value,
                    SDKStatus.STATUS_FAILURE.value,
                    ProtocolType.PROTOCOL_TCP.value
                )
            }
        }

        override fun onSuccess() {
            actions.forEach {
                ExecuteAnalysisUtil.setExecuteActionInfo(
                    it.id,
                    TargetType.TARGET_GATEWAY.value,
                    SDKStatus.STATUS_SUCCESS.value,
                    ProtocolType.PROTOCOL_TCP.value
                )
            }
        }
    })
}

private fun executeNewLocalSceneForMqtt(meshId: String, sceneId: String, actions: List<SceneAction>) {
    // Like the LAN or BLE variant, this reports every action through one callback, but it sends
    // the request over MQTT and tags results with the MQTT protocol.
    sceneService.executeService().executeSceneMqtt(meshId, sceneId, object : IResultCallback {
        override fun onError(code: String, error: String) {
            actions.forEach {
                ExecuteAnalysisUtil.setExecuteActionInfo(
                    it.id,
                    TargetType.TARGET_GATEWAY.value,
                    SDKStatus.STATUS_FAILURE.value,
                    ProtocolType.PROTOCOL_MQTT.value
                )
            }
        }

        override fun onSuccess() {
            actions.forEach {
                ExecuteAnalysisUtil.setExecuteActionInfo(
                    it.id,
                    TargetType.TARGET_GATEWAY.value,
                    SDKStatus.STATUS_SUCCESS.value,
                    ProtocolType.PROTOCOL_MQTT.value
                )
            }
        }
    })
}

private suspend fun executeOnlineScene(
    executeScene: ExecuteScene,
    executeSceneOnCloud: suspend (sceneId: String, Actions: List<SceneAction>) -> ExecuteStatus
): ExecuteStatus {
    // Any `Exception` thrown by the cloud callback is logged and mapped to `EXECUTE_EXCEPTION`, so
    // `execute` never passes on the exception.
    ExecuteAnalysisUtil.setExecuteSceneType(ExecuteType.EXECUTE_CLOUD.value)
    try {
        return executeSceneOnCloud(executeScene.sceneId, executeScene.actions)
    } catch (e: Exception) {
        L.e(EXECUTE_TAG, e.message, e)
        return ExecuteStatus.EXECUTE_EXCEPTION
    }
}

private suspend fun executeSceneOnCloudWithSupplement(
    executeScene: ExecuteScene,
    executeSceneOnCloud: suspend (sceneId: String, Actions: List<SceneAction>) -> ExecuteStatus
): ExecuteStatus {
    ExecuteAnalysisUtil.setExecuteSceneType(ExecuteType.EXECUTE_CLOUD.value)
    try {
        // The cloud status is not used. Whether the call returns normally or throws, control
        // continues to the local supplement.
        executeSceneOnCloud(executeScene.sceneId, executeScene.actions)
    } catch (e: Exception) {
        L.e(EXECUTE_TAG, e.message, e)
        ExecuteStatus.EXECUTE_CAN_DO
    }
    // The supplement runs only after the suspending cloud call has finished. It publishes to
    // devices that are reachable locally but not through the cloud, and this path then always
    // reports push-complete.
    localExecute(executeScene)
    return ExecuteStatus.EXECUTE_PUSH_COMPLETE
}

private suspend fun executeSceneOnLocal(actions: List<SceneAction>): ExecuteStatus {
    ExecuteAnalysisUtil.setExecuteSceneType(ExecuteType.EXECUTE_LOCAL.value)
    // An empty action list passes the ZigBee check, because `all` is true on an empty list, and it
    // then sends nothing.
    when (isZigbeeStandardLocalScene(actions)) {
        true -> {
            L.i(EXECUTE_TAG, "executeZigbeeSceneOnLocal")
            executeZigbeeSceneOnLocal(actions)
        }
        else -> executeSceneOnLocalByBatch(actions)
    }
    return ExecuteStatus.EXECUTE_PUSH_COMPLETE
}

private fun executeSceneOnLocalByBatch(actions: List<SceneAction>) {
    // Group and infrared actions are published immediately as they are met. `dpIssue` actions are
    // gathered and sent together in one batch after the loop, and all other executors are ignored.
    val batchExecutionDpsList = mutableListOf<BatchExecutionDps>()
    actions.forEach { action ->
        //组设备
        when (action.actionExecutor) {
            "deviceGroupDpIssue" -> {
                L.d(EXECUTE_TAG, "executeSceneOnLocal, groupId: ${action.entityId}")
                executeDeviceGroupOnLocal(action)
            }
            "irIssueVii" -> {
                L.d(EXECUTE_TAG, "executeSceneOnLocal, deviceId: ${action.entityId}")
                executeDeviceOnLocal(action)
            }
            "dpIssue" -> {
                var devId = action.entityId
                var proValue = getDevice(action.entityId)?.let {
                    // The protocol tag is chosen when the action is queued. A device that cannot
                    // be found is tagged with the unknown protocol, but its dps are still queued
                    // under its entity id.
                    getDevPro(it).value
                } ?: ProtocolType.PROTOCOL_UNKNOW.value
                var executorDps = action.executorProperty?.let { JSONObject(it).toString() }
                if (batchExecutionDpsList.add(BatchExecutionDps(
                        devId,
                        executorDps,
                        object : IResultCallback {
                            override fun onError(code: String, error: String) {
                                L.e(EXECUTE_TAG, "devId: $devId, execute dps failed in batch queue. code: $code, error: $error")
                                ExecuteAnalysisUtil.setExecuteActionInfo(
                                    action.id,
                                    TargetType.TARGET_DEVICE.value,
                                    SDKStatus.STATUS_FAILURE.value,
                                    proValue
                                )
                            }
                            override fun onSuccess() {
                                L.i(EXECUTE_TAG, "devId: $devId, execute dps suc in batch queue.")
                                ExecuteAnalysisUtil.setExecuteActionInfo(
                                    action.id,
                                    TargetType.TARGET_DEVICE.value,
                                    SDKStatus.STATUS_SUCCESS.value,
                                    proValue
                                )
                            }
                        }
                    ))) {
                    L.i(EXECUTE_TAG, "devId: $devId add to batch execute list.")
                }
            }
            else -> {}
        }
    }
    // Sent last, so the batch goes out only after every group and infrared publish has been
    // started.
    batchExecuteDeviceOnLocal(batchExecutionDpsList)
}


@Deprecated("unused")
private fun executeSigMeshDevice(actionId: String, device: DeviceBean, dps: String?) {
    dps?.let {
        sceneService.executeService().sigMeshDevicePublishDps(
            device.meshId ?: "",
            device.nodeId ?: "",
            device.category ?: "",
            dps,
            object : IResultCallback {
                override fun onError(code: String, error: String) {
                    ExecuteAnalysisUtil.setExecuteActionInfo(
                        actionId,
                        TargetType.TARGET_DEVICE.value,
                        SDKStatus.STATUS_FAILURE.value,
                        ProtocolType.PROTOCOL_SIG_MESH.value
                    )
                }

                override fun onSuccess() {
                    ExecuteAnalysisUtil.setExecuteActionInfo(
                        actionId,
                        TargetType.TARGET_DEVICE.value,
                        SDKStatus.STATUS_SUCCESS.value,
                        ProtocolType.PROTOCOL_SIG_MESH.value
                    )
                }
            })
    }
}

private fun executeSigMeshGroupDevice(actionId: String, groupDevice: GroupBean, dps: String?) {
    // This is the SIG mesh counterpart of the mesh group publish, with the same field mapping and
    // the SIG mesh protocol value.
    dps?.let {
        sceneService.executeService().sigMeshGroupPublishDps(
            groupDevice.meshId ?: "",
            groupDevice.localId ?: "",
            groupDevice.category ?: "",
            dps,
            object : IResultCallback {
                override fun onError(code: String, error: String) {
                    ExecuteAnalysisUtil.setExecuteActionInfo(
                        actionId,
                        TargetType.TARGET_GROUP.value,
                        SDKStatus.STATUS_FAILURE.value,
                        ProtocolType.PROTOCOL_SIG_MESH.value
                    )
                }

                override fun onSuccess() {
                    ExecuteAnalysisUtil.setExecuteActionInfo(
                        actionId,
                        TargetType.TARGET_GROUP.value,
                        SDKStatus.STATUS_SUCCESS.value,
                        ProtocolType.PROTOCOL_SIG_MESH.value
                    )
                }
            })
    }
}

private suspend fun executeZigbeeSceneOnLocal(actions: List<SceneAction>) {
    // These hold the ids of the action being handled. Each action's `extraProperty` overwrites
    // them before they are used.
    var gwId: String = ""
    var gid: String = ""
    var sid: String = ""
    actions.forEach { action ->
        action.extraProperty?.let { extraProperty ->
            gid = extraProperty["gid"] as? String ?: ""
            sid = extraProperty["sid"] as? String ?: ""
            gwId = extraProperty["gwId"] as? String ?: ""

            if (sid.isEmpty() || gid.isEmpty() || gwId.isEmpty()) {
                return@forEach
            }

            // Actions that share one `(gid, sid)` pair trigger the gateway scene only once. For
            // two actions with gid "g1" and sid "s1", the first sends the request and, on success,
            // records the pair; the second is reported as a success without sending. The gateway
            // id is not part of the key. A failed send records nothing, so a later action with
            // that pair tries again.
            if (ExecuteAnalysisUtil.gidSidList.contains(Pair(gid, sid))) {
                L.i(EXECUTE_TAG, "target{ actionId: ${action.id} }: successful earlier.")
                ExecuteAnalysisUtil.setExecuteActionInfo(
                    action.id,
                    TargetType.TARGET_GATEWAY.value,
                    SDKStatus.STATUS_SUCCESS.value,
                    ProtocolType.PROTOCOL_ZIGBEE.value
                )
                return@forEach
            }

            // Each call suspends until its callback fires, so gateway scenes run one after another
            // in action order. An exception from one action is logged, and the loop goes on to the
            // next.
            try {
                executeZigbeeSceneOnLocalInternal(action, gwId, gid, sid).let { isSuc ->
                    L.i(EXECUTE_TAG, "target{ actionId: ${action.id} }: executeZigbeeSceneOnLocalInternal{gwId: $gwId, gid: $gid, sid: $sid} result: $isSuc")
                }
            } catch (e: Exception) {
                L.e(EXECUTE_TAG, "target{ actionId: ${action.id} }: executeZigbeeSceneOnLocalInternal exception, ${e.message}", e)
            }
        }
    }
    L.i(EXECUTE_TAG, "executeZigbeeSceneOnLocal complete.")
}

/**
 * Bridges the callback-based SDK call to a suspending `Boolean`: `true` on success and `false` on
 * error. The action info is reported inside the callback before the coroutine resumes.
 */
private suspend fun executeZigbeeSceneOnLocalInternal(action: SceneAction, gwId: String, gid: String, sid: String): Boolean =
    suspendCancellableCoroutine<Boolean>{ continuation ->
        sceneService.executeService().executeLocalScene(
            gwId,
            gid,
            sid,
            object : IResultCallback {
                override fun onError(code: String, error: String) {
                    ExecuteAnalysisUtil.setExecuteActionInfo(
                        action.id,
                        TargetType.TARGET_GATEWAY.value,
                        SDKStatus.STATUS_FAILURE.value,
                        ProtocolType.PROTOCOL_ZIGBEE.value
                    )
                    continuation.resume(false, null)
                }

                override fun onSuccess() {
                    ExecuteAnalysisUtil.setExecuteActionInfo(
                        action.id,
                        TargetType.TARGET_GATEWAY.value,
                        SDKStatus.STATUS_SUCCESS.value,
                        ProtocolType.PROTOCOL_ZIGBEE.value
                    )
                    // The pair is recorded before the caller resumes, so the next action in
                    // `executeZigbeeSceneOnLocal` already sees it in `gidSidList`.
                    ExecuteAnalysisUtil.gidSidList.add(Pair<String, String>(gid, sid))
                    continuation.resume(true, null)
                }
            })
    }

/**
 * The checks run in order, and the first matching flag wins. A device flagged as both SIG mesh and
 * BLE is tagged SIG mesh, and one flagged as both BLE and beacon is tagged BLE.
 */
private fun getDevPro(dev: DeviceBean): ProtocolType {
    return if (dev.isSigMesh) {
        ProtocolType.PROTOCOL_SIG_MESH
    } else if (dev.isBlueMesh) {
        ProtocolType.PROTOCOL_MESH
    } else if (dev.isSingleBle) {
        ProtocolType.PROTOCOL_BLE
    } else if (dev.isBeacon) {
        ProtocolType.PROTOCOL_BEACON
    } else {
        ProtocolType.PROTOCOL_UNKNOW
    }
}

private fun groupLocalExecuteSupplement(action: SceneAction) {
    // Runs the whole group locally when at least one member is a SIG mesh, mesh, BLE or beacon
    // device without a cloud link. For example, a group with one such BLE member offline from the
    // cloud and one cloud-online Wi-Fi member is published locally. A group with no such members,
    // or an unknown group, is skipped.
    var devs = false
    if (action.actionExecutor == "deviceGroupDpIssue") {
        getGroupDevices(NumberUtils.toLong(action.entityId))?.filter { dev ->
            (dev.isSigMesh
                    || dev.isBlueMesh
                    || dev.isSingleBle
                    || dev.isBeacon)
                    && !dev.isCloudOnline
        }?.let {
            devs = it.isNotEmpty()
        }
        if (devs) {
            executeDeviceGroupOnLocal(action)
        }
    }
}

/**
 * For example, take three actions that are all in `localExecuteArray`. With all three devices
 * locally online, the result is true. With two online, it is true only if the app has no network;
 * otherwise the cloud path is taken. With none online, it is false. An empty list returns true.
 */
private fun isCanDoOnLocal(actions: List<SceneAction>): Boolean {
    val canLocalExec = actions.all { it.actionExecutor in localExecuteArray }
    L.i(EXECUTE_TAG, "all actionExecutor can local exec? ${canLocalExec}")
    return if (canLocalExec) {
        actions.all { isDeviceLocalOnline(it) }.let {
            L.i(EXECUTE_TAG, "all dev local online? ${it}")
            if (it) {
                return true
            }
        }
        actions.any { isDeviceLocalOnline(it) }.let {
            L.i(EXECUTE_TAG, "exist dev local online? ${it}")
            if (it) {
                // A partly reachable scene runs locally only when the app network is unavailable.
                // In that case the negated `isAvailable` result is returned.
                !ThingNetworkUtils.isAvailable().also { available ->
                    L.e(EXECUTE_TAG, "app network unavailable? ${!available}")
                }
            } else {
                false
            }
        }
    } else {
        false
    }
}

private fun isCommonDeviceCanLocalExecuteSupplement(device: DeviceBean): Boolean {
    // When the device's `communicationId` resolves to a known device, which may be the device
    // itself, that device's LAN and cloud states decide the result. Otherwise the device's own
    // states decide. Either way, the device must be locally online and not cloud online.
    val gateway = device.communicationId?.let { getDevice(it) }
    return if (gateway != null) {
        gateway.isLocalOnline && !gateway.isCloudOnline
    } else {
        device.isLocalOnline && !device.isCloudOnline
    }
}

private fun isDeviceLocalOnline(executeAction: SceneAction): Boolean {
    // `irIssueVii` and `dpIssue` ids are looked up as devices, and an unknown device counts as
    // offline. Every other executor's entity id is treated as a numeric group id.
    return when(executeAction.actionExecutor) {
        "irIssueVii", "dpIssue" -> getDevice(executeAction.entityId)?.let {
            DeviceUtil.isDeviceLocalOnline(it)
        } ?: false
        else -> isGroupDeviceLocalOnline(NumberUtils.toLong(executeAction.entityId))
    }
}

/**
 * Whether the action's extraProperty carries non-empty sid, gid and gwId.
 */
fun isLocalAction(action: SceneAction): Boolean {
    // Values are cast with `as String?`. A missing key gives an empty string, but a non-String
    // value throws `ClassCastException`.
    val standardSceneInfo = (if (action.extraProperty.isNullOrEmpty()) null
    else
        action.extraProperty.let { extraProperty ->
            StandardSceneInfo(
                extraProperty["sid"] as String? ?: "",
                extraProperty["gid"] as String? ?: "",
                extraProperty["gwId"] as String? ?: ""
            )
        })

    standardSceneInfo?.let { sceneInfo ->
        if (sceneInfo.gwId.isNotEmpty() && sceneInfo.gid.isNotEmpty() && sceneInfo.sid.isNotEmpty()) {
            return true
        }
    }
    return false
}

private fun isOnlyExecuteByCloud(actions: List<SceneAction>): Boolean {
    // Returns false for an empty list.
    return actions.any {
        it.actionExecutor in onlyExecuteByCloudActionExecutorList
    }
}

private fun isZigbeeStandardLocalScene(actions: List<SceneAction>): Boolean {
    // Every action must target a known ZigBee sub-device and carry non-empty `sid`, `gid` and
    // `gwId`. A single action that fails sends the whole scene to the batch route.
    return actions.all { action ->
        getDevice(action.entityId)?.let { device ->
            if (device.isZigBeeSubDev && isLocalAction(action)) {
                return@all true
            }
        }
        return@all false
    }
}

/**
 * Executes locally the actions that allow supplementing, reporting each actionId.
 */
private fun localExecute(executeScene: ExecuteScene) {
    // This is shared by the cloud-with-supplement route and the new-local fallback. Only actions
    // whose executor is in `supplementLocalExecuteArray` are considered.
    val batchExecutionDpsList = mutableListOf<BatchExecutionDps>()

    executeScene.actions.let { actions ->
        actions.filter { action ->
            action.actionExecutor in supplementLocalExecuteArray
        }.forEach { action ->
                //组设备
                when (action.actionExecutor) {
                    "deviceGroupDpIssue" -> {
                        // Groups are published at once through `groupLocalExecuteSupplement`. They
                        // are not added to the batch.
                        groupLocalExecuteSupplement(action)
                    }
                    else -> {
                        val devId = action.entityId
                        getDevice(action.entityId)?.let { dev ->
                            val proValue = getDevPro(dev).value

                            // A SIG mesh or mesh device qualifies when it is locally online and
                            // cloud offline. A BLE or beacon device qualifies whenever it is cloud
                            // offline. Any other device qualifies through its gateway's states.
                            // For example, a Wi-Fi device whose gateway is LAN-online but
                            // cloud-offline qualifies.
                            val supplement =
                                if (dev.isSigMesh && dev.isLocalOnline && !dev.isCloudOnline) {
                                    true
                                } else if (dev.isBlueMesh && dev.isLocalOnline && !dev.isCloudOnline) {
                                    true
                                } else if (((dev.isSingleBle || dev.isBeacon) && !dev.isCloudOnline)
                                    || isCommonDeviceCanLocalExecuteSupplement(dev)
                                ) {
                                    true
                                } else {
                                    L.i(EXECUTE_TAG, "devId: $devId can't supplement local execute.")
                                    false
                                }

                            if (supplement) {
                                var executorDps = action.executorProperty?.let { JSONObject(it).toString() }
                                if (batchExecutionDpsList.add(BatchExecutionDps(
                                        devId,
                                        executorDps,
                                        object : IResultCallback {
                                            override fun onError(code: String, error: String) {
                                                L.e(EXECUTE_TAG, "devId: $devId, execute dps failed in batch queue. code: $code, error: $error")
                                                ExecuteAnalysisUtil.setExecuteActionInfo(
                                                    action.id,
                                                    TargetType.TARGET_DEVICE.value,
                                                    SDKStatus.STATUS_FAILURE.value,
                                                    proValue
                                                )
                                            }

                                            override fun onSuccess() {
                                                L.i(EXECUTE_TAG, "devId: $devId, execute dps suc in batch queue.")
                                                ExecuteAnalysisUtil.setExecuteActionInfo(
                                                    action.id,
                                                    TargetType.TARGET_DEVICE.value,
                                                    SDKStatus.STATUS_SUCCESS.value,
                                                    proValue
                                                )
                                            }
                                        }
                                    ))) {
                                    L.i(EXECUTE_TAG, "devId: $devId add to batch execute list.")
                                }
                            }
                        }
                    }
                }
        }
        // The batch is sent after all groups have been handled. An empty batch sends nothing.
        batchExecuteDeviceOnLocal(batchExecutionDpsList)
    }
}

/**
 * Checks whether the scene's devices are all removed or all offline before executing.
 */
fun ExecuteScene.preExec() : ExecuteStatus {
    // Removal is checked before offline, so a scene that matches both conditions reports
    // `EXECUTE_ALL_REMOVE`.
    if (allDevicesRemoved()) {
        return ExecuteStatus.EXECUTE_ALL_REMOVE
    }
    if (allDevicesOffline()) {
        return ExecuteStatus.EXECUTE_ALL_OFFLINE
    }
    return ExecuteStatus.EXECUTE_CAN_DO
}
