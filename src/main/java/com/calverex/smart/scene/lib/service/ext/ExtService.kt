/*
 * Exposes the scene extension API as a single shared object that holds no logic of its own.
 * Geofence calls are passed to GeofenceUtil, and device and group calls are passed to DeviceUtil,
 * with their arguments and return values unchanged. The banner, style and room-rule requests go
 * through one shared SceneBusiness. Each of those requests wraps the caller's IResultCallback in a
 * Business.ResultListener, so the outcome reaches the caller only through that callback. Apart
 * from that SceneBusiness instance, the object keeps no state, so calls need no particular order.
 */
package com.calverex.smart.scene.lib.service.ext

import com.calverex.smart.android.network.Business
import com.calverex.smart.android.network.http.BusinessResponse
import com.calverex.smart.scene.api.IResultCallback
import com.calverex.smart.scene.api.service.IExtService
import com.calverex.smart.scene.lib.service.SceneBusiness
import com.calverex.smart.scene.lib.util.DeviceUtil
import com.calverex.smart.scene.lib.util.GeofenceUtil
import com.calverex.smart.scene.model.action.SceneAction
import com.calverex.smart.scene.model.condition.SceneCondition
import com.calverex.smart.scene.model.device.StandardSceneInfo
import com.calverex.smart.scene.model.edit.SceneStyle
import com.calverex.smart.scene.model.ext.BannerList
import com.calverex.smart.sdk.bean.DeviceBean
import com.calverex.smart.sdk.bean.GroupBean

/**
 * 插件相关
 *
 */
object ExtService : IExtService {
    /**
     * Created once, when the object is first used, and shared by all four request methods below.
     * It is never replaced or released, since onDestroy leaves it alone.
     */
    private val extBusiness = SceneBusiness()

    /**
     * 添加地理围栏
     * @param geofenceCondition SceneCondition
     * @param listener IResultCallback
     */
    override fun addGeofence(
        geofenceCondition: SceneCondition,
        listener: IResultCallback<Unit>?
    ) {
        // The listener may be null and is handed over as is; what happens with a null listener is
        // up to GeofenceUtil.
        return GeofenceUtil.addGeofence(geofenceCondition,listener)
    }

    /**
     * 给SIG绑定子网关
     */
    override fun addGidSid(cids: List<String>, sidGid: StandardSceneInfo) {
        return DeviceUtil.addGidSid(cids,sidGid)
    }


    /**
     * 删除地理围栏
     */
    override fun removeGeofence(geofenceId: String, listener: IResultCallback<Unit>?) {
       return  GeofenceUtil.removeGeofence(geofenceId,listener)
    }

    /**
     * 清除所有地理围栏
     */
    override fun removeAllGeofence() {
        return  GeofenceUtil.removeAllGeofence()
    }

    /**
     * 重置地理围栏
     */
    override fun resetGeofence() {
        return  GeofenceUtil.resetGeofence()
    }

    /**
     * 获取子设备id
     */
    override fun getDeviceNodeId(deviceId: String): String? {
        return  DeviceUtil.getDeviceNodeId(deviceId)
    }

    /**
     * 向网关下行数据
     */
    override fun executeDeviceDp(action: SceneAction) {
        return  DeviceUtil.executeDeviceDp(action)
    }

    /**
     * 获取Dp状态
     * @return Boolean true表示符合要求
     */
    override fun isDeviceDpOk(devId: String, executorProperty: Map<String, Any>): Boolean {
        return  DeviceUtil.isDeviceDpOk(devId,executorProperty)
    }

    /**
     * 判断是否为联动设备
     */
    override fun isModeWR(devId: String, executorProperty: Map<String, Any>): Boolean {
        return  DeviceUtil.isModeWR(devId,executorProperty)
    }

    /**
     * 获取组设备
     */
    override fun getGroupDevice(groupId: Long): GroupBean? {
        return  DeviceUtil.getGroupDevice(groupId)
    }

    /**
     * 获取设备
     */
    override fun getDevice(deviceId: String): DeviceBean? {
        return  DeviceUtil.getDevice(deviceId)
    }

    /**
     * 获取网关通信方式
     */
    override fun getDeviceCommunication(deviceId: String): String? {
        return  DeviceUtil.getDeviceCommunication(deviceId)
    }

    /**
     * 获取组内子设备
     */
    override fun getGroupDevices(groupId: Long): List<DeviceBean>? {
        return  DeviceUtil.getGroupDevices(groupId)
    }

    /**
     * 解绑子网关
     */
    override fun clearGidSid(cids: List<String>, sidGid: StandardSceneInfo) {
        return DeviceUtil.clearGidSid(cids, sidGid)
    }

    /**
     *  注册添加删除设备
     */
    override fun registerDeviceListener(deviceId: String, listener: (type: String, id: String) -> Unit) {
        // Registration is keyed by deviceId, so the matching unRegisterDevListener call must pass
        // the same id to undo it.
        return DeviceUtil.registerDeviceListener(deviceId,listener)
    }

    /**
     * 取消注册添加删除设备
     */
    override fun unRegisterDevListener(deviceId: String) {
        return DeviceUtil.unRegisterDevListener(deviceId)
    }

    /**
     * 注册面板事件mqtt监听
     */
    override fun registerGwMqttListener(listener: (type: Int, devId: String, code: List<String>, value: List<Int>) -> Unit)
    {
        // This listener takes no key. Removing it goes through unRegisterGwMqttListener, which
        // also takes no argument.
        return  DeviceUtil.registerGwMqttListener(listener)
    }

    /**
     * 取消注册面板事件mqtt监听
     */
    override fun unRegisterGwMqttListener() {
        return  DeviceUtil.unRegisterGwMqttListener()
    }

    /**
     * 判断群组中是否包含该设备
     */
    override fun groupHasDevice(action: SceneAction, deviceId: String):Boolean {
        return  DeviceUtil.groupHasDevice(action,deviceId)
    }


    /**
     * 请求引导横幅
     * @param callback IResultCallback<BannerList>
     */
    override fun getGuideBannerAll(callback: IResultCallback<BannerList>?) {
        // The anonymous listener only translates between the two callback types. Dropping either
        // override would leave the caller's callback uncalled for that outcome.
        return extBusiness.getGuideBannerAll(object : Business.ResultListener<BannerList>{
            override fun onFailure(bizResponse: BusinessResponse?, bizResult: BannerList?, apiName: String?) {
                // bizResult is ignored on failure. The code and message are read through safe
                // calls, so a null bizResponse gives onError(null, null), and a null callback
                // drops the error silently.
                callback?.onError(bizResponse?.errorCode, bizResponse?.errorMsg)
            }

            override fun onSuccess(bizResponse: BusinessResponse?, bizResult: BannerList?, apiName: String?) {
                // bizResult is forwarded even when it is null, so callers must handle a successful
                // call that carries no banner list.
                callback?.onSuccess(bizResult)
            }
        })
    }

    /**
     * 获取自动化样式
     */
    override fun getSceneStyle(callback: IResultCallback<SceneStyle>?) {
       // Same adapter as getGuideBannerAll, typed for SceneStyle. The failure path sends the
       // response's error code and message, and the success path sends the raw result.
       return  extBusiness.getSceneStyle(object : Business.ResultListener<SceneStyle>{
            override fun onFailure(bizResponse: BusinessResponse?, bizResult: SceneStyle?, apiName: String?) {
                callback?.onError(bizResponse?.errorCode, bizResponse?.errorMsg)
            }

            override fun onSuccess(bizResponse: BusinessResponse?, bizResult: SceneStyle?, apiName: String?) {
                callback?.onSuccess(bizResult)
            }
        })
    }

    /**
     * 删除家庭的房间规则
     */
    override fun removeRoomRules(
        relationId: Long,
        roomId: String,
        ruleIds: String,
        listener: IResultCallback<Boolean>?
    ) {
        // There is no return here, unlike the other request methods, but the result is the same
        // Unit. The ruleIds string is sent unchanged, so any joining of several ids must happen in
        // the caller.
        extBusiness.removeRoomRules(relationId, roomId, ruleIds, object : Business.ResultListener<Boolean> {
            override fun onFailure(
                bizResponse: BusinessResponse?,
                bizResult: Boolean?,
                apiName: String?
            ) {
                listener?.onError(bizResponse?.errorCode, bizResponse?.errorMsg)
            }

            override fun onSuccess(
                bizResponse: BusinessResponse?,
                bizResult: Boolean?,
                apiName: String?
            ) {
                // The Boolean? result is passed through without a default, so a null result
                // reaches onSuccess as null rather than false.
                listener?.onSuccess(bizResult)
            }

        })
    }

    /**
     * 房间列表规则排序
     */
    override fun sortRoomRule(
        relationId: Long,
        roomId: String,
        ruleIds: String,
        listener: IResultCallback<Boolean>?
    ) {
            // Uses the same relationId, roomId and ruleIds shape as removeRoomRules. Because
            // ruleIds is one string, the order of ids within it is whatever the caller built.
            extBusiness.sortRoomRule(relationId,roomId, ruleIds, object : Business.ResultListener<Boolean> {
                override fun onFailure(
                    bizResponse: BusinessResponse?,
                    bizResult: Boolean?,
                    apiName: String?
                ) {
                    listener?.onError(bizResponse?.errorCode, bizResponse?.errorMsg)
                }

                override fun onSuccess(
                    bizResponse: BusinessResponse?,
                    bizResult: Boolean?,
                    apiName: String?
                ) {
                    listener?.onSuccess(bizResult)
                }

            })
    }

    /**
     * Releases nothing. Listeners added through registerDeviceListener or registerGwMqttListener
     * stay registered until their unRegister methods are called.
     */
    override fun onDestroy() {

    }
}
