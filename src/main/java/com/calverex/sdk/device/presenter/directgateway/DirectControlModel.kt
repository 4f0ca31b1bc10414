/*
 * Decides from the cached device list whether a device should be reached over Bluetooth, and
 * whether a gateway's Bluetooth path is usable. It also sends a scene-publish command as
 * transparent data through the Bluetooth manager. Every member lives in the companion object, so
 * callers use it statically. The lazily fetched Bluetooth manager is shared by all publish calls,
 * and PublishSceneListener passes each send's outcome to the caller's callback.
 */
package com.calverex.sdk.device.presenter.directgateway

import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import com.alibaba.fastjson.serializer.SerializerFeature
import com.calverex.sdk.core.PluginManager
import com.calverex.sdk.device.DeviceCacheManager
import com.calverex.sdk.device.utils.DevUtil
import com.calverex.smart.android.ble.IThingBleManager
import com.calverex.smart.android.ble.api.OnBleSendChannelListener
import com.calverex.smart.android.common.utils.L
import com.calverex.smart.android.device.utils.ThingBleUtil
import com.calverex.smart.interior.api.IThingBlePlugin
import com.calverex.smart.interior.device.bean.CommunicationEnum
import com.calverex.smart.sdk.ByteProcessingUtil
import com.calverex.smart.sdk.api.IResultCallback

/**
 * DirectControlModel
 *
 * 直连设备控制模型
 */
class DirectControlModel {

    companion object {

        private const val TAG = "DirectControlModel"

        /**
         * The plugin lookup runs only on first access and its result is cached, so a null manager
         * stays null for later calls too.
         */
        private val thingBleManager: Lazy<IThingBleManager?> = lazy {
            PluginManager.service(IThingBlePlugin::class.java).thingBleManager
        }

        /**
         * IThingBleManager 实例
         */
        private val bleManager: IThingBleManager? get() = thingBleManager.value

        /**
         * 当前设备是否为蓝牙优先设备
         *
         * @param devId 要操作的devId，不能为空，设备必须为设备列表内已存在设备
         * @return 是否为蓝牙优先设备
         */
        fun isBleFirst(devId: String?): Boolean {
            // A null or blank id returns false before any cache lookup happens.
            if (devId.isNullOrBlank()) {
                L.e(TAG, "devId cannot be blank")
                return false
            }

            var isSupport = false
            val device = DeviceCacheManager.getInstance().getDeviceBean(devId)
            // Only the first communication mode counts. A device missing from the cache, or one
            // with no modes, is treated as not BLE-first.
            if (device?.communication?.communicationModes?.firstOrNull()?.type == CommunicationEnum.BLE.type) {
                isSupport = true
            }

            L.i(TAG, "isBleFirst devId: $devId, isSupport: $isSupport")
            return isSupport
        }

        /**
         * 网关设备蓝牙功能是否在线
         *
         * @param gatewayDevId 网关设备的devId，不能为空，设备必须为设备列表内已存在设备
         * @return 蓝牙功能是否在线
         */
        fun isGatewayBleOnline(gatewayDevId: String?): Boolean {
            if (gatewayDevId.isNullOrBlank()) {
                L.e(TAG, "gatewayDevId devId cannot be blank")
                return false
            }

            var isOnline = false
            val device = DeviceCacheManager.getInstance().getDeviceBean(gatewayDevId)
            // Without a capability value the gateway is reported offline, and its local Bluetooth
            // state is never checked.
            if (device?.deviceBizPropBean?.bluetoothCapability != null) {
                // 蓝牙能力是否在线
                val isSingleBleLocalOnline = DevUtil.isSingleBleLocalOnline(gatewayDevId)

                // 检查蓝牙能力第 19 位
                val isSuppportApiOnline = ThingBleUtil.parseBleDeviceCapability(
                    device.deviceBizPropBean.bluetoothCapability,
                    19
                )

                // Both the local single-BLE online state and the capability bit must hold. Either
                // one alone leaves the result false.
                if (isSingleBleLocalOnline && isSuppportApiOnline) {
                    isOnline = true
                }
            }

            return isOnline
        }

        /**
         * 子设备蓝牙功能是否在线
         *
         * @param subDevId 子设备devId
         * @return 子设备网关的蓝牙功能是否在线
         */
        fun isSubDeviceBleOnline(subDevId: String?): Boolean {
            if (subDevId.isNullOrBlank()) {
                L.e(TAG, "devId cannot be blank")
                return false
            }

            var isOnline = false
            val subDev = DeviceCacheManager.getInstance().getDeviceBean(subDevId)
            // A sub-device missing from the cache makes the safe-call chain yield null, so it also
            // takes this false path, as does one with no parent id.
            if (subDev?.deviceTopo?.parentDevId.isNullOrBlank()) {
                return false
            }
            // The parent id is non-blank here because of the check above.
            val gatewayDevId = subDev?.deviceTopo?.parentDevId
            val getawayDev = DeviceCacheManager.getInstance().getDeviceBean(gatewayDevId)
            // A gateway missing from the cache, or one without a capability value, ends the check
            // as offline.
            if (getawayDev?.deviceBizPropBean?.bluetoothCapability == null) {
                return false
            }

            // 蓝牙能力是否在线
            val isSingleBleLocalOnline = DevUtil.isSingleBleLocalOnline(gatewayDevId)

            // 检查蓝牙能力第 19 位
            val isSuppportApiOnline = ThingBleUtil.parseBleDeviceCapability(
                getawayDev.deviceBizPropBean.bluetoothCapability,
                19
            )

            if (isSingleBleLocalOnline && isSuppportApiOnline) {
                isOnline = true
            }

            return isOnline
        }

        /**
         * 发布场景
         *
         * @param devId 要发布场景下的设备的devId
         * @param sceneId 场景id
         * @param callback 发布结果回调
         */
        fun publishScene(
            devId: String?,
            sceneId: String?,
            callback: IResultCallback?,
        ) {
            L.i(TAG, "publishScene devId: $devId, sceneId: $sceneId")

            // 组装发布scene的数据
            val publishData = JSONObject()
            // Builds the payload {"data":{"sceneId":...}}.
            val schemaData = JSONObject()
            schemaData["sceneId"] = sceneId
            publishData["data"] = schemaData

            // WriteMapNullValue keeps a null sceneId as an explicit null entry instead of dropping
            // the key.
            val publishDataBytes = ByteProcessingUtil.stringToByte(
                JSON.toJSONString(publishData, SerializerFeature.WriteMapNullValue)
            )

            // 构建透传数据
            val appPublishSence = byteArrayOf(0x00.toByte(), 0x43.toByte())
            // The two-byte prefix is placed in front of the JSON bytes to form the frame that is
            // sent.
            val sendBytes = ByteProcessingUtil.mergeBytes(appPublishSence, publishDataBytes)

            // If the manager is null, nothing is sent and the callback is never invoked.
            bleManager?.publishTransparentData(
                32798,
                devId,
                sendBytes,
                PublishSceneListener(callback)
            )
        }

        /**
         * 私有实现类：OnBleSendChannelListener
         */
        private class PublishSceneListener(private val callback: IResultCallback?) : OnBleSendChannelListener {
            override fun onFailure(code: Int, msg: String?) {
                L.i(TAG, "publishScene onFailure code: $code, msg: $msg")
                // The integer failure code is turned into a string to fit IResultCallback.onError.
                callback?.onError(code.toString(), msg)
            }
            override fun onSuccess() {
                L.i(TAG, "publishScene onSuccess")
                callback?.onSuccess()
            }
        }

    }
}
