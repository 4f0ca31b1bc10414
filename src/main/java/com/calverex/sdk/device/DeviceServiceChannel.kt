package com.calverex.sdk.device

import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import com.calverex.sdk.core.PluginManager
import com.calverex.smart.interior.api.IThingDevicePlugin
import com.calverex.smart.interior.device.IDeviceMqttProtocolListener
import com.calverex.smart.interior.device.confusebean.MQ_CommDataReceived
import com.calverex.smart.interior.mqtt.MqttErrorCode
import com.calverex.smart.sdk.api.IResultCallback

/**
 * The service exchange with devices, over the device plug-in's MQTT channel: each request goes to
 * the device as a protocol-64 message {"reqType", "data"}, and the device's protocol-64 answers
 * whose reqType starts with "svc" reach the response listener.
 */
class DeviceServiceChannel private constructor() : IDeviceMqttProtocolListener<MQ_CommDataReceived> {

    companion object {
        const val PROTOCOL = 64
        /**
         * One channel per process, created on first use.
         */
        val instance: DeviceServiceChannel by lazy { DeviceServiceChannel() }
    }

    private var initialized = false
    private var responseListener: DeviceServiceResponseListener? = null

    @Synchronized
    fun initialize() {
        // Registers once however often this runs; no answers reach the listener before the first
        // call.
        if (!initialized) {
            DeviceCacheManager.getInstance().registerDeviceMqttListener(MQ_CommDataReceived::class.java, this)
            initialized = true
        }
    }

    fun setResponseListener(listener: DeviceServiceResponseListener?) {
        responseListener = listener
    }

    /**
     * Sends the request to the device; a device the cache does not know fails at once.
     */
    fun sendRequest(devId: String, request: JSONObject, callback: IResultCallback) {
        val plugin = PluginManager.service(IThingDevicePlugin::class.java)
        // Without the plug-in or the cached device, nothing is published and the callback fails at
        // once.
        if (plugin?.devListCacheManager?.getDevRespBean(devId) == null) {
            callback.onError(MqttErrorCode.DEV_PUBLISH_ERROR, "no device $devId")
            return
        }
        plugin.mqttChannelInstance.sendDeviceMqttMessage(devId, request, PROTOCOL, callback)
    }

    override fun onResult(received: MQ_CommDataReceived) {
        // Messages without a device id are ignored.
        val devId = received.devId ?: return
        // This listener hears every protocol, so all but 64 are dropped here.
        if (received.protocol != PROTOCOL) {
            return
        }
        val reqType = JSON.parseObject(received.data).getString("reqType")
        // Other protocol-64 reqTypes, such as gateway upgrade answers, are not passed on.
        if (reqType != null && reqType.startsWith("svc")) {
            responseListener?.onResponse(devId, received.data)
        }
    }
}
