/*
 * Decides from a scene's actions and the devices DeviceUtil resolves whether the scene is worth
 * executing. allDevicesOffline reports whether the touched devices are offline, and
 * allDevicesRemoved whether no action could still run. Both walk the actions in order and stop at
 * the first one that proves the opposite. Each action is classified by its executor through the
 * shared executor arrays. Devices are looked up by entity id at call time, and deviceValidation
 * affects only allDevicesRemoved.
 */
package com.calverex.smart.scene.execute.model

import com.calverex.smart.android.common.utils.L
import com.calverex.smart.scene.lib.util.DeviceUtil
import com.calverex.smart.scene.model.action.SceneAction
import com.calverex.smart.scene.model.constant.getDeviceTypeActionArray
import com.calverex.smart.scene.model.constant.getNotExecuteArray
import com.calverex.smart.scene.model.constant.getScenarioV2BatchControlTypeArray

data class ExecuteScene(
    val sceneId: String,
    val actions: List<SceneAction>,
    val newLocalScene: Boolean?
) {
    /**
     * Being declared in the body, gwId and deviceValidation are left out of the data-class equals,
     * hashCode, copy and toString.
     */
    var gwId: String? = null
    // 为 false 时，allDevicesRemoved 不校验本地设备是否存在
    var deviceValidation: Boolean = true

    /**
     * Keeps deviceValidation true, so callers that only add gwId still get the device existence
     * check.
     */
    constructor(
        sceneId: String,
        actions: List<SceneAction>,
        newLocalScene: Boolean?,
        gwId: String? = null
    ) : this(sceneId, actions, newLocalScene, gwId, true)

    /**
     * The primary constructor runs first and leaves gwId null and deviceValidation true, then both
     * are overwritten.
     */
    constructor(
        sceneId: String,
        actions: List<SceneAction>,
        newLocalScene: Boolean?,
        gwId: String? = null,
        deviceValidation: Boolean
    ) : this(sceneId, actions, newLocalScene) {
        this.gwId = gwId
        this.deviceValidation = deviceValidation

    }
    /**
     * True only if some action found its devices offline and none found one online. Example: an
     * offline lamp plus an unresolved action in the else branch gives true, while an unresolved
     * device-type action returns false at once.
     */
    fun  allDevicesOffline():Boolean {
        var allOffline = false
        for (action in this.actions) {
            when {
                getScenarioV2BatchControlTypeArray().contains(action.getActionExecutor())-> {
                    val groups = action.relationGroup?.groups
                    // Entries without a String entityId are looked up with an empty id, and
                    // entries that DeviceUtil cannot resolve are dropped.
                    val allBatchDevices = groups
                        ?.let { groups ->
                            groups
                                .mapNotNull {
                                    val entityId = it["entityId"] as? String ?: ""
                                    DeviceUtil.getDevice(entityId)
                                }
                        }
                    // Null when the action has no groups, which leaves allOffline untouched; an
                    // empty resolved list counts as offline.
                    val anyOnline = allBatchDevices?.let { devices ->
                        (devices.isNotEmpty() && devices.any { it.isOnline }).also { result ->
                            if (result) {
                                L.i(
                                    "ExecuteScene.execute",
                                    "anyOne dev in relationGroup is online. [action: ${action.getActionDisplayNew()}]"
                                )
                            } else {
                                L.i(
                                    "ExecuteScene.execute",
                                    "no dev in relationGroup is online. [action: ${action.getActionDisplayNew()}]"
                                )
                            }
                            // This overwrites allOffline, but an online result returns at once, so
                            // only offline results carry on to later actions.
                            allOffline = !result
                        }
                    }
                    if (anyOnline == true) {
                        // allOffline was just set to false, so this returns false.
                        return allOffline
                    }
                }
                getDeviceTypeActionArray().contains(action.getActionExecutor()) -> {
                    val dev = action.getEntityId()?.let {
                        DeviceUtil.getDevice(it)
                    }
                    // An unresolved device yields false here, so the branch below returns as if
                    // the device were online.
                    val isOffline = dev?.let {
                        it.isOnline.not().also {
                            if (it) {
                                L.i(
                                    "ExecuteScene.execute",
                                    "dev=${dev?.name} is offline. [action: ${action.getActionDisplayNew()}]"
                                )
                            }
                        }

                    } ?: false
                    if (isOffline.not()) {

                        L.i(
                            "ExecuteScene.execute",
                            "dev=${dev?.name} is online. [action: ${action.getActionDisplayNew()}]"
                        )

                        return false
                    } else {
                        allOffline = true
                    }
                }
                else -> {
                    // Other executors count only when their entity resolves; unresolved ones are
                    // skipped.
                    val dev1 = action.getEntityId()?.let {
                        DeviceUtil.getDevice(it)
                    }
                    dev1?.let {
                        it.isOnline.also { isOnline ->
                            if (isOnline) {
                                L.i(
                                    "ExecuteScene.execute",
                                    "dev1=${dev1.name} is online. [actionExecutor: ${action.getActionExecutor()}, action: ${action.getActionDisplayNew()}]"
                                )

                                return false
                            }

                            L.i(
                                "ExecuteScene.execute",
                                "dev1=${dev1.name} is offline. [actionExecutor: ${action.getActionExecutor()}, action: ${action.getActionDisplayNew()}]"
                            )
                        }
                        allOffline = true
                    }
                }

            }
        }
        // Still false when no action set it, for example with an empty action list.
        return allOffline
    }

    /**
     * Returns false at the first action that could execute, and true otherwise, including for an
     * empty action list.
     */
    fun allDevicesRemoved(): Boolean {
        for (action in this.actions) {
            val notExecute = getNotExecuteArray().any { executor -> executor == action.actionExecutor }
            L.i("ExecuteScene.execute", "notExecute? $notExecute")

            val isDeviceAction = getDeviceTypeActionArray().any { executor -> executor == action.actionExecutor }
            L.i("ExecuteScene.execute", "isDeviceAction? $isDeviceAction")

            val isSceneV2BatchDeviceAction = getScenarioV2BatchControlTypeArray().any { executor -> executor == action.actionExecutor }
            L.i("ExecuteScene.execute", "isSceneV2BatchDeviceAction? $isSceneV2BatchDeviceAction")

            val isDevDelMark = action.isDevDelMark
            L.i("ExecuteScene.execute", "isDevDelMark? $isDevDelMark")

            val localDevice = when {
                isDeviceAction -> {
                    action.getEntityId()?.let {
                        DeviceUtil.getDevice(it).also { device ->
                            L.i("ExecuteScene.execute", "local device is null? ${device == null}")
                        }
                    }
                }
                else -> {
                    L.i("ExecuteScene.execute", "not device action, so local device is null")
                    null
                }
            }

            val batchDevices = when {
                isSceneV2BatchDeviceAction -> {
                    // A null relation group or no resolvable members gives an empty list, which
                    // blocks a validated batch action.
                    action.getRelationGroup()?.getGroups()?.mapNotNull {
                        val entityId = it["entityId"] as? String ?: ""
                        DeviceUtil.getDevice(entityId)
                    }.orEmpty().also { devices ->
                        L.i("ExecuteScene.execute", "local batchDevices is empty? ${devices.isEmpty()}")
                    }
                }
                else -> {
                    L.i("ExecuteScene.execute", "not scene v2 batch device action, so local batchDevices is empty")
                    listOf()
                }
            }

            val canExecute = when {
                // With validation, a device or batch action also needs a resolved device or a
                // non-empty batch. Example: a device action without a deletion mark but with no
                // local device is blocked only when deviceValidation is true.
                deviceValidation -> !notExecute && (!isDeviceAction || !isDevDelMark && localDevice != null) && (!isSceneV2BatchDeviceAction || !isDevDelMark && batchDevices.isNotEmpty())
                else -> !notExecute && (!isDeviceAction || !isDevDelMark) && (!isSceneV2BatchDeviceAction || !isDevDelMark)
            }

            if (canExecute) {
                return false
            }
        }

        return true
    }
}
