/*
 * Turns incoming MQ_401_SmartEnableUpdate messages into scene-change notifications. onResult reads
 * "type" and "ruleId" from the payload's smartData. notifySceneChange then calls the method that
 * matches the type on each registered SceneChangeCallback. Callbacks join and leave through
 * registerCallback and unregisterCallback, which may run while a dispatch is in progress.
 */
package com.calverex.smart.scene.lib.service.execute

import com.alibaba.fastjson.JSONObject
import com.calverex.smart.android.common.utils.L
import com.calverex.smart.interior.device.IDeviceMqttProtocolListener
import com.calverex.smart.interior.device.confusebean.MQ_401_SmartEnableUpdate
import com.calverex.smart.scene.api.service.SceneChangeCallback
import java.util.concurrent.CopyOnWriteArrayList

/**
 * scene mqtt change callback
 */
internal class DeviceMqttProtocolListener :
    IDeviceMqttProtocolListener<MQ_401_SmartEnableUpdate> {
    /**
     * Copy-on-write iteration works on a snapshot, so a callback that registers or unregisters
     * during dispatch does not break the loop.
     */
    private var callbackList = CopyOnWriteArrayList<SceneChangeCallback>()
    private fun notifySceneChange(sceneId: String?, type: String?) {
        if (callbackList.isNotEmpty()) {
            // The iterator reflects the list at the moment it is created, so a callback removed
            // mid-loop still receives the current event.
            val it = callbackList.iterator()
            while (it.hasNext()) {
                val callback = it.next()
                // Each callback is isolated: an exception is logged and the next callback still
                // runs. A null or unrecognised type matches no branch and notifies nobody.
                try {
                    when (type) {
                        "delete-simple" -> callback.onDeleteScene(sceneId)
                        "update-simple" -> callback.onUpdateScene(sceneId)
                        "add-simple" -> callback.onAddScene(sceneId)
                        "enable" -> callback.onEnableScene(sceneId)
                        "disable" -> callback.onDisableScene(sceneId)
                    }
                } catch (e: Exception) {
                    L.e(TAG, "notifySceneChange error: $e")
                }
            }
        }
    }

    fun registerCallback(callback: SceneChangeCallback) {
        // Membership uses equals, so registering the same callback twice still yields only one
        // notification per message.
        if (callbackList.contains(callback)) {
            return
        }
        callbackList.add(callback)
    }

    fun unregisterCallback(callback: SceneChangeCallback) {
        callbackList.remove(callback)
    }

    override fun onResult(data: MQ_401_SmartEnableUpdate?) {
        L.i(TAG, "MQ_401_SmartEnableUpdate onResult: $data")
        val smartData: JSONObject? = data?.smartData
        smartData?.let {
            val type = smartData.getString("type")
            val ruleId = smartData.getString("ruleId")
            // Messages without a ruleId are dropped, while a missing type is still dispatched and
            // has no effect.
            ruleId ?: return
            notifySceneChange(ruleId, type)

        }
    }

    companion object {
        private const val TAG = "DeviceMqttProtocolListener"
    }
}
