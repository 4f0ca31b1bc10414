/*
 * Runs scenes and sends device commands for the scene module, mostly by handing each call straight
 * to DeviceUtil. The one decision it makes is in executeScene, which picks one of three routes:
 * the gateway's local link, MQTT through the gateway, or a cloud request through SceneBusiness.
 * The cloud calls turn Business.ResultListener results into IResultCallback success or error
 * calls. Scene-change updates over MQTT go through one shared listener, which is created on the
 * first registerDeviceMqttListener call and kept in mqttCallback. The no-argument unregister drops
 * that listener, so the next registration builds a new one.
 */
package com.calverex.smart.scene.lib.service.execute

import com.calverex.smart.android.common.utils.L
import com.calverex.smart.android.network.Business
import com.calverex.smart.android.network.http.BusinessResponse
import com.calverex.smart.interior.device.IDeviceMqttProtocolListener
import com.calverex.smart.interior.device.confusebean.MQ_401_SmartEnableUpdate
import com.calverex.smart.scene.api.service.IExecuteService
import com.calverex.smart.scene.api.service.SceneChangeCallback
import com.calverex.smart.scene.lib.service.SceneBusiness
import com.calverex.smart.scene.lib.util.DeviceUtil
import com.calverex.smart.scene.model.NormalScene
import com.calverex.smart.scene.model.device.StandardSceneInfo
import com.calverex.smart.sdk.api.IResultCallback
import com.calverex.smart.sdk.bean.BatchExecutionDps

/**
 * As a Kotlin object this is a single instance, so mqttCallback and executeBusiness are shared by
 * every caller in the process.
 */
object ExecuteService : IExecuteService {
    /**
     * Used only for cloud requests: executeSceneOnCloud and getStandardInfo.
     */
    private val executeBusiness = SceneBusiness()

    @Volatile
    private var mqttCallback: IDeviceMqttProtocolListener<MQ_401_SmartEnableUpdate>? = null

    /**
     * retryCount is passed through unchanged; any retry handling happens inside DeviceUtil.
     */
    override fun batchExecuteDeviceDps(batchExecutionDpsList: MutableList<out BatchExecutionDps>, retryCount: Int) {
        DeviceUtil.batchExecuteDeviceDps(batchExecutionDpsList, retryCount)
    }

    /**
     * This older form takes a gid and sid, while executeScene uses only executeLocalSceneNew.
     */
    override fun executeLocalScene(gatewayId: String, gid: String, sid: String, callback: IResultCallback?) {
        DeviceUtil.executeLocalScene(gatewayId, gid, sid, callback)
    }

    override fun executeLocalSceneNew(gatewayId: String, sceneId: String, callback: IResultCallback?) {
        DeviceUtil.executeLocalSceneNew(gatewayId, sceneId, callback)
    }

    // Runs the scene through its gateway when it has one, otherwise in the cloud.
    override fun executeScene(normalScene: NormalScene, callback: IResultCallback?) {
        // A scene is sent to the cloud when it has no actions or no gateway id, so no gateway
        // lookup is tried. For example, a scene with two actions and a gateway id goes on to the
        // lookup below.
        if (normalScene.actions.isNullOrEmpty() || normalScene.gwId.isNullOrEmpty()) {
            executeSceneOnCloud(normalScene.id, callback)
        } else {
            // If the lookup finds the gateway and it is reachable locally, the scene runs through
            // executeLocalSceneNew; if it is found but not local, it goes over MQTT; if it is not
            // found, it falls back to the cloud.
            val gwDevice = DeviceUtil.getDevice(normalScene.gwId)
            if (gwDevice != null) {
                if (gwDevice.isLocalOnline) {
                    // Uses the devId of the device that was found, not normalScene.gwId, as the
                    // gateway id.
                    executeLocalSceneNew(gwDevice.devId, normalScene.id, callback)
                } else {
                    executeSceneMqtt(gwDevice.devId, normalScene.id, callback)
                }
            } else {
                executeSceneOnCloud(normalScene.id, callback)
            }
        }
    }

    override fun executeSceneMqtt(gatewayId: String, sceneId: String, callback: IResultCallback?) {
        DeviceUtil.executeSceneMqtt(gatewayId, sceneId, callback)
    }

    override fun executeSceneOnCloud(sceneId: String, callback: IResultCallback?) {
        // The Boolean result is never checked, so any onSuccess from the business layer is
        // reported as success.
        executeBusiness.executeScene(sceneId, object : Business.ResultListener<Boolean> {
            override fun onFailure(
                response: BusinessResponse?,
                result: Boolean?,
                errorTag: String?
            ) {
                L.e("cloudScene publish", "$sceneId code:${response?.errorCode} error:${response?.errorMsg}")
                // When response is null, onError gets null for both the code and the message.
                callback?.onError(response?.errorCode, response?.errorMsg)
            }

            override fun onSuccess(
                response: BusinessResponse?,
                result: Boolean?,
                errorTag: String?
            ) {
                L.i("cloudScene publish", "$sceneId success")
                callback?.onSuccess()
            }
        })
    }

    override fun getStandardInfo(meshIds: List<String>, callback: IResultCallback?) {
        // The list of StandardSceneInfo returned on success is not passed on; the callback only
        // learns whether the request succeeded.
        executeBusiness.getStandardInfo(meshIds, object :
            Business.ResultListener<ArrayList<StandardSceneInfo>> {
            override fun onFailure(
                response: BusinessResponse?,
                result: ArrayList<StandardSceneInfo>?,
                errorTag: String?
            ) {
                callback?.onError(response?.errorCode, response?.errorMsg)
            }

            override fun onSuccess(
                response: BusinessResponse?,
                result: ArrayList<StandardSceneInfo>?,
                errorTag: String?
            ) {
                callback?.onSuccess()
            }
        })
    }

    override fun groupPublishDps(groupId: Long, dps: String, callback: IResultCallback?) {
        DeviceUtil.groupPublishDps(groupId, dps, callback)
    }

    override fun infraredPublishDps(
        infraGwId: String,
        subDeviceId: String,
        actionDps: String,
        reportDps: String,
        callback: IResultCallback?
    ) {
        DeviceUtil.infraredPublishDps(infraGwId, subDeviceId, actionDps, reportDps, callback)
    }

    override fun meshDevicePublishDps(meshId: String, nodeId: String, pcc: String, dps: String, callback: IResultCallback?) {
        DeviceUtil.meshDevicePublishDps(meshId, nodeId, pcc, dps, callback)
    }

    override fun meshGroupPublishDps(meshId: String, localId: String, category: String, dps: String, callback: IResultCallback?) {
        DeviceUtil.meshGroupPublishDps(meshId, localId, category, dps, callback)
    }

    override fun onDestroy() {

    }

    override fun publishDps(deviceId: String, dps: String, callback: IResultCallback?) {
        DeviceUtil.publishDps(deviceId, dps, callback)
    }

    override fun registerDeviceListener(deviceId: String, listener: (eventId: String, event: String) -> Unit) {
        DeviceUtil.registerDeviceListener(deviceId, listener)
    }

    override fun registerDeviceMqttListener(callback: SceneChangeCallback) {
        // The listener is created only when none exists, so repeated registrations reuse it and
        // add their callbacks to it instead of registering again with DeviceUtil.
        if (mqttCallback == null) {
            mqttCallback = DeviceMqttProtocolListener()
            // The shared listener for MQ_401_SmartEnableUpdate is registered once, when it is
            // made; every SceneChangeCallback is fanned out through this one listener.
            mqttCallback?.let {
                DeviceUtil.registerDeviceMqttListener(MQ_401_SmartEnableUpdate::class.java, it)
            }
        }
        (mqttCallback as? DeviceMqttProtocolListener)?.registerCallback(callback)
    }

    override fun registerGroupListener(groupId: Long, listener: (gid: Long, event: String) -> Unit) {
        DeviceUtil.registerGroupDeviceListener(groupId, listener)
    }

    override fun registerMeshDeviceListener(
        meshId: String,
        listener: (devId: String, event: String) -> Unit
    ) {
        DeviceUtil.registerMeshDeviceListener(meshId, listener)
    }

    override fun registerSigMeshDeviceListener(
        meshId: String,
        listener: (devId: String, event: String) -> Unit
    ) {
        DeviceUtil.registerSigMeshDeviceListener(meshId, listener)
    }

    override fun sigMeshDevicePublishDps(meshId: String, nodeId: String, pcc: String, dps: String, callback: IResultCallback?) {
        DeviceUtil.sigMeshDevicePublishDps(meshId, nodeId, pcc, dps, callback)
    }

    override fun sigMeshGroupPublishDps(meshId: String, localId: String, category: String, dps: String, callback: IResultCallback?) {
        DeviceUtil.sigMeshGroupPublishDps(meshId, localId, category, dps, callback)
    }

    override fun unRegisterDevListener(deviceId: String) {
        DeviceUtil.unRegisterDevListener(deviceId)
    }

    @Deprecated(
        "Use unRegisterDeviceMqttListener(callback: SceneChangeCallback) instead",
        ReplaceWith("unRegisterDeviceMqttListener(callback)")
    )
    override fun unRegisterDeviceMqttListener() {
        // Unregisters the shared listener from DeviceUtil and clears the field, so every callback
        // added to it stops receiving updates through it. A later registerDeviceMqttListener then
        // builds a fresh listener that holds none of the old callbacks.
        mqttCallback?.let {
            DeviceUtil.unRegisterDeviceMqttListener(MQ_401_SmartEnableUpdate::class.java, it)
            mqttCallback = null
        }
    }

    override fun unRegisterGroupListener(groupId: Long) {
        DeviceUtil.unRegisterGroupListener(groupId)
    }

    override fun unRegisterMeshDevListener(meshId: String) {
        DeviceUtil.unRegisterMeshDevListener(meshId)
    }

    override fun unRegisterSigMeshDevListener(meshId: String) {
        DeviceUtil.unRegisterSigMeshDevListener(meshId)
    }

    /**
     * Removes only this callback. The shared listener stays registered with DeviceUtil even when
     * no callbacks are left, and nothing happens if no listener was ever created.
     */
    override fun unRegisterDeviceMqttListener(callback: SceneChangeCallback) {
        mqttCallback?.let {
            (mqttCallback as? DeviceMqttProtocolListener)?.unregisterCallback(callback)
        }
    }
}
