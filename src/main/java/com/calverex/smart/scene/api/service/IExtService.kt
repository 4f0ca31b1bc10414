/*
 * Declares the extension service for scenes: synchronous device and group lookups, checks on
 * whether a group-control action fits a device, device and gateway MQTT listeners, device DP
 * execution, geofences and room rules. Lookups and checks return their answer directly, while
 * banner, style, geofence and room-rule calls report back through an IResultCallback that may be
 * null. Each device listener is registered and unregistered by the same deviceId, but the gateway
 * MQTT listener is unregistered with no argument.
 */
package com.calverex.smart.scene.api.service

import com.calverex.smart.scene.api.IResultCallback
import com.calverex.smart.scene.model.action.SceneAction
import com.calverex.smart.scene.model.condition.SceneCondition
import com.calverex.smart.scene.model.device.StandardSceneInfo
import com.calverex.smart.scene.model.edit.SceneStyle
import com.calverex.smart.scene.model.ext.BannerList
import com.calverex.smart.sdk.bean.DeviceBean
import com.calverex.smart.sdk.bean.GroupBean

/**
 * 扩展模块AOP接口
 */
interface IExtService {
    /**
     * 获取引导Banner列表
     *
     * @param callback 请求结果回调
     */
    fun getGuideBannerAll(
        callback: IResultCallback<BannerList>?
    )

    /**
     * The style comes back only through the callback, so passing null starts the request with no
     * way to read its result.
     */
    fun getSceneStyle(callback: IResultCallback<SceneStyle>?)

    /**
     * These lookups return at once, not through a callback, and may return null, so callers must
     * handle a missing device or value.
     */
    fun getDevice(deviceId: String): DeviceBean?

    fun getDeviceCommunication(deviceId: String): String?

    fun getDeviceNodeId(deviceId: String): String?

    fun getGroupDevices(groupId: Long): List<DeviceBean>?

    /**
     * 获取分组信息
     */
    fun getGroupDevice(groupId: Long): GroupBean?

    /**
     * 分组控制是否包含这个设备
     */
    fun groupHasDevice(action: SceneAction, deviceId: String): Boolean

    /**
     * 分组控制：设备dp点是否可用
     */
    fun isDeviceDpOk(devId: String, executorProperty: Map<String, Any>): Boolean

    /**
     * 分组控制：设备模式是否匹配
     */
    fun isModeWR(devId: String, executorProperty: Map<String, Any>): Boolean

    /**
     * 注册设备事件监听
     */
    fun registerDeviceListener(deviceId: String, listener: (devId: String, dps: String) -> Unit)

    /**
     * 反注册设备事件监听
     */
    fun unRegisterDevListener(deviceId: String)

    /**
     * 注册设备mqtt事件监听
     */
    fun registerGwMqttListener(listener: (id: Int, s: String, dpIds: List<String>, dps1: List<Int>) -> Unit)

    /**
     * 反注册设备mqtt事件监听
     */
    fun unRegisterGwMqttListener()

    fun addGidSid(cids: List<String>, sidGid: StandardSceneInfo)

    fun clearGidSid(cids: List<String>, sidGid: StandardSceneInfo)

    /**
     * 执行设备DP动作
     *
     * @param action 动作参数
     */
    fun executeDeviceDp(action: SceneAction)

    fun onDestroy()
    /**
     * Unlike addGeofence and removeGeofence, this takes no callback, so callers get no completion
     * or failure result.
     */
    fun resetGeofence()

    /**
     * 添加Geofence
     * @param geofenceCondition 自定义条件数据
     * @param listener 请求结果回调
     */
    fun addGeofence(geofenceCondition: SceneCondition, listener: IResultCallback<Unit>? = null)

    /**
     * 删除所有Geofence
     */
    fun removeAllGeofence()

    /**
     * 删除Geofence
     * @param geofenceId Geofence ID
     * @param listener 请求结果回调
     */
    fun removeGeofence(geofenceId: String, listener: IResultCallback<Unit>?=null)


    /**
     * All rule ids go in one String, not a list, and the Boolean outcome comes only through the
     * listener.
     */
    fun removeRoomRules(
        relationId: Long, roomId: String, ruleIds: String,
        listener: IResultCallback<Boolean>?
    )


    /**
     * Takes the same relationId, roomId and single ruleIds string as removeRoomRules, with a
     * Boolean result through the listener.
     */
    fun sortRoomRule(
        relationId: Long, roomId: String, ruleIds: String,
        listener: IResultCallback<Boolean>?
    )


}
