/*
 * Turns push notifications into cold Kotlin flows that scene code can collect. Two flows listen on
 * the device plugin's MQTT retain channel, keep only protocol 400 messages whose nested
 * messageType matches one constant, and map the nested payload fields into an update model. A
 * third flow wraps the SceneChangeCallback registered on a caller-supplied IExecuteService and
 * emits one SceneChangeV1 per callback. Each flow registers its listener when collection starts
 * and unregisters it in awaitClose when the collector cancels, so every active collector holds its
 * own listener.
 */
package com.calverex.smart.scene.lib.util

import com.calverex.sdk.core.PluginManager
import com.calverex.smart.android.common.utils.L
import com.calverex.smart.android.mqtt.IThingMqttChannel
import com.calverex.smart.android.mqtt.IThingMqttRetainChannelListener
import com.calverex.smart.interior.api.IThingDevicePlugin
import com.calverex.smart.scene.api.service.IExecuteService
import com.calverex.smart.scene.api.service.SceneChangeCallback
import com.calverex.smart.scene.model.home.RecommendSceneUpdateModel
import com.calverex.smart.scene.model.home.SceneChangeTypeV1
import com.calverex.smart.scene.model.home.SceneChangeV1
import com.calverex.smart.scene.model.home.SceneUpdateModel
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.channels.onFailure
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow

/**
 * @Description: Mqtt subscribe.
 */
object MqttSubscribeUtil {

    private const val TAG = "MqttSubscribe"
    /**
     * messageType value that loadSceneUpdate accepts; any other value is ignored there.
     */
    private const val GW_MIGRATE = "local_rule_take_over"
    /**
     * messageType value that loadRecommendSceneUpdate accepts.
     */
    private const val RECOMMEND_OPERATE = "recommend_operate"

    /**
     * The channel is looked up on each call rather than cached; a null result comes from a missing
     * plugin service or a missing channel, and callers then skip registration or unregistration
     * without error.
     */
    private fun getMqttChannelInstance(): IThingMqttChannel? {
        return PluginManager.service(IThingDevicePlugin::class.java)?.mqttChannelInstance
    }

    /**
     * Emits one SceneUpdateModel for each protocol 400 message whose messageType is GW_MIGRATE.
     */
    fun loadSceneUpdate(): Flow<SceneUpdateModel> {
        return callbackFlow {
            val listener = IThingMqttRetainChannelListener { message ->
                if (message?.protocol == 400) {
                    // A null or non-String messageType becomes "", which matches neither constant,
                    // so such a message emits nothing.
                    val msgType = message.data?.getJSONObject("data")?.get("messageType") as?String
                        ?: ""
                    L.i(TAG, "receive protocol: 400, $msgType")
                    if (msgType == GW_MIGRATE){
                        L.d(TAG, "id: ${message.dataId}, fromCloud: ${message.isFromCloud}, data: ${message.data}")
                        // The model fields sit one level deeper than messageType, under
                        // data.data.data; each null or wrongly typed field falls back to "" so
                        // that one bad field does not drop the whole update.
                        val ownerId = message.data?.getJSONObject("data")?.getJSONObject("data")?.get("ownerId") as? String
                            ?: ""
                        val gwId = message.data?.getJSONObject("data")?.getJSONObject("data")?.get("gwId") as? String
                            ?: ""
                        // Only a value that is already an Int passes this cast; any other type,
                        // including other numeric types, yields -1.
                        val linkageType = message.data?.getJSONObject("data")?.getJSONObject("data")?.get("linkageType") as? Int
                            ?: -1
                        val ruleId = message.data?.getJSONObject("data")?.getJSONObject("data")?.get("ruleId") as? String
                            ?: ""
                        // trySend is used because the listener is a plain callback and cannot
                        // suspend; if the flow is closed or its buffer is full, the update is
                        // dropped and only logged.
                        trySend(
                            SceneUpdateModel(ownerId, gwId, linkageType, ruleId, msgType)
                        ).onFailure {
                            L.e(TAG, "monitorMqtt400 onSceneUpdate{ruleId: $ruleId} Downstream has been cancelled or failed, t: ${it?.message}", it)
                        }
                    }
                }
            }

            // When no channel is available, the flow stays open but never emits until the
            // collector cancels.
            getMqttChannelInstance()?.registerMqttRetainChannelListener(listener)
            L.i(TAG, "start monitorSceneUpdateMqtt400.")

            // awaitClose suspends the producer so the listener stays registered for the whole
            // collection; removing the listener on close stops callbacks into a closed channel.
            awaitClose {
                getMqttChannelInstance()?.unRegisterMqttRetainChannelListener(listener)
                L.e(TAG, "monitorSceneUpdateMqtt400 close.")
            }
        }
    }

    /**
     * Same pipeline as loadSceneUpdate, but it filters on RECOMMEND_OPERATE and reads ownerId,
     * operateType and recommendId. An operateType that is missing or not an Int becomes -1.
     */
    fun loadRecommendSceneUpdate(): Flow<RecommendSceneUpdateModel> {
        return callbackFlow {
            val listener = IThingMqttRetainChannelListener { message ->
                if (message?.protocol == 400) {
                    val msgType = message.data?.getJSONObject("data")?.get("messageType") as?String
                        ?: ""
                    L.i(TAG, "receive protocol: 400, $msgType")
                    if (msgType == RECOMMEND_OPERATE){
                        L.d(TAG, "id: ${message.dataId}, fromCloud: ${message.isFromCloud}, data: ${message.data}")
                        val ownerId = message.data?.getJSONObject("data")?.getJSONObject("data")?.get("ownerId") as? String
                            ?: ""
                        val operateType = message.data?.getJSONObject("data")?.getJSONObject("data")?.get("operateType") as? Int
                            ?: -1
                        val recommendId = message.data?.getJSONObject("data")?.getJSONObject("data")?.get("recommendId") as? String
                            ?: ""
                        trySend(
                            RecommendSceneUpdateModel(ownerId, operateType, recommendId, msgType)
                        ).onFailure {
                            L.e(TAG, "monitorMqtt400 RecommendSceneUpdate{recommendId: $recommendId} Downstream has been cancelled or failed, t: ${it?.message}", it)
                        }
                    }
                }
            }

            getMqttChannelInstance()?.registerMqttRetainChannelListener(listener)
            L.i(TAG, "start monitorRecommendSceneUpdateMqtt400.")

            awaitClose {
                getMqttChannelInstance()?.unRegisterMqttRetainChannelListener(listener)
                L.e(TAG, "monitorRecommendSceneUpdateMqtt400 close.")
            }
        }
    }

    /**
     * 监听场景变更。
     */
    fun loadSceneChange(executeService: IExecuteService): Flow<SceneChangeV1> {
        // Each callback method maps to exactly one SceneChangeTypeV1; for example,
        // onDeleteScene("s1") emits SceneChangeV1("s1", SCENE_DELETE).
        return callbackFlow {
            val listener = object : SceneChangeCallback {

                override fun onAddScene(sceneId: String) {
                    trySend(
                        SceneChangeV1(sceneId, SceneChangeTypeV1.SCENE_ADD)
                    ).onFailure {
                        L.e(TAG, "onAddScene{sceneId: $sceneId} Downstream has been cancelled or failed, t: ${it?.message}", it)
                    }
                }

                override fun onDeleteScene(sceneId: String) {
                    trySend(
                        SceneChangeV1(sceneId, SceneChangeTypeV1.SCENE_DELETE)
                    ).onFailure {
                        L.e(TAG, "onDeleteScene{sceneId: $sceneId} Downstream has been cancelled or failed, t: ${it?.message}", it)
                    }
                }

                override fun onDisableScene(sceneId: String) {
                    trySend(
                        SceneChangeV1(sceneId, SceneChangeTypeV1.SCENE_DISABLE)
                    ).onFailure {
                        L.e(TAG, "onDisableScene{sceneId: $sceneId} Downstream has been cancelled or failed, t: ${it?.message}", it)
                    }
                }

                override fun onEnableScene(sceneId: String) {
                    trySend(
                        SceneChangeV1(sceneId, SceneChangeTypeV1.SCENE_ENABLE)
                    ).onFailure {
                        L.e(TAG, "onEnableScene{sceneId: $sceneId} Downstream has been cancelled or failed, t: ${it?.message}", it)
                    }
                }

                override fun onUpdateScene(sceneId: String) {
                    trySend(
                        SceneChangeV1(sceneId, SceneChangeTypeV1.SCENE_UPDATE)
                    ).onFailure {
                        L.e(TAG, "onUpdateScene{sceneId: $sceneId} Downstream has been cancelled or failed, t: ${it?.message}", it)
                    }
                }

            }

            // The listener is registered on the service passed in, so the caller decides which
            // service instance feeds the flow.
            executeService.registerDeviceMqttListener(listener)
            L.i(TAG, "registerDeviceMqttListener to monitor scene change mqtt.")

            // The log line comes before unregistering, and the listener is removed from the same
            // executeService that registered it.
            awaitClose {
                L.e(TAG, "monitor scene change mqtt close, unRegisterSceneChangeMqttListener!")
                executeService.unRegisterDeviceMqttListener(listener)
            }
        }
    }


}
