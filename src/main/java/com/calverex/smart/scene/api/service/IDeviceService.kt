package com.calverex.smart.scene.api.service

import com.calverex.smart.scene.api.IResultCallback
import com.calverex.smart.scene.model.condition.ConditionItemDetail
import com.calverex.smart.scene.model.device.ActionDeviceDataPointList
import com.calverex.smart.scene.model.device.ActionDeviceGroup
import com.calverex.smart.scene.model.device.ActionDeviceGroupId
import com.calverex.smart.scene.model.device.FaceDeviceMember
import com.calverex.smart.scene.model.device.StandardSceneInfo
import com.calverex.smart.sdk.bean.DeviceBean

/**
 * 设备模块AOP接口
 */
interface IDeviceService {
    /**
     * 请求条件-设备列表
     *
     * @param relationId 家庭ID
     * @param callback 请求结果回调
     */
    fun getConditionDeviceAll(relationId: Long, callback: IResultCallback<List<DeviceBean?>?>?)
    fun getConditionDeviceIdAll(relationId: Long, callback: IResultCallback<List<String?>?>?)

    /**
     * 请求设备条件
     *
     * @param deviceId 设备ID
     * @param callback 请求结果回调
     */
    fun getConditionDeviceDpAll(
        deviceId: String,
        callback: IResultCallback<List<ConditionItemDetail?>?>?
    )

    /**
     * Variant of getConditionDeviceDpAll that also takes the home ID and returns the same
     * ConditionItemDetail list. Here relationId is a Long, unlike getStatusConditionDeviceDpAll,
     * which takes it as a String.
     */
    fun getConditionDeviceDpAllWithStruct(
        relationId: Long,
        deviceId: String,
        callback: IResultCallback<List<ConditionItemDetail?>?>?
    )

    /**
     * 请求动作-设备列表
     *
     * @param relationId 家庭ID
     * @param callback 请求结果回调
     */
    fun getActionDeviceAll(relationId: Long, callback: IResultCallback<ActionDeviceGroup>?)

    /**
     * 请求动作-设备DP点列表
     *
     * @param deviceId 设备ID
     * @param callback 请求结果回调
     */
    fun getActionDeviceDpAll(
        deviceId: String,
        callback: IResultCallback<List<ActionDeviceDataPointList?>?>?
    )

    /**
     * 请求动作-设备分组ID列表
     *
     * @param relationId 家庭ID
     * @param callback 请求结果回调
     */
    fun getActionDeviceIdAll(relationId: Long, callback: IResultCallback<ActionDeviceGroupId?>?)

    /**
     * Takes one group device ID as a String and returns the same type as getActionDeviceDpAll.
     * getActionFunctionAll takes devId and groupId separately, and groupPublishDps uses a Long
     * group ID, so the IDs are not interchangeable.
     */
    fun getActionGroupDeviceDpAll(
        groupDeviceId: String,
        callback: IResultCallback<List<ActionDeviceDataPointList?>?>?
    )

    /**
     * 请求动作-设备功能列表。
     */
    fun getActionFunctionAll(
        relationId: Long,
        devId: String?,
        groupId: String?,
        callback: IResultCallback<List<ActionDeviceDataPointList?>?>?
    )

    /**
     * 请求条件-状态设备ID列表。
     *
     * @param relationId 家庭ID
     * @param callback 请求结果回调
     */
    fun getStatusConditionDeviceIdAll(relationId: Long, callback: IResultCallback<List<String?>?>?)

    /**
     * 请求条件-状态设备列表。
     *
     * @param relationId 家庭ID
     * @param callback 请求结果回调
     */
    fun getStatusConditionDeviceAll(relationId: Long, callback: IResultCallback<List<DeviceBean?>?>?)

    /**
     * 请求条件-状态设备-条件列表。
     *
     * @param relationId 家庭ID
     * @param deviceId 条件设备的devId
     * @param callback 请求结果回调
     */
    fun getStatusConditionDeviceDpAll(
        relationId: String,
        deviceId: String,
        callback: IResultCallback<List<ConditionItemDetail?>?>?
    )

    /**
     * 请求动作-人脸可执行设备列表
     *
     * @param relationId 家庭ID
     * @param callback 请求结果回调
     */
    fun getFaceDeviceAll(relationId: Long, callback: IResultCallback<List<DeviceBean?>?>?)

    /**
     * 请求动作-人脸可执行设备ID列表
     *
     * @param relationId 家庭ID
     * @param callback 请求结果回调
     */
    fun getFaceDeviceIdAll(relationId: Long, callback: IResultCallback<List<String?>?>?)

    /**
     * 请求动作-人脸可执行设备成员列表
     *
     * @param relationId 家庭ID
     * @param callback 请求结果回调
     */
    fun getFaceMemberAll(relationId: Long, callback: IResultCallback<List<FaceDeviceMember?>?>?)

    /**
     * 请求条件-可给入门锁设置密码的设备列表
     *
     * @param relationId 家庭ID
     * @param callback 请求结果回调
     */
    fun getLockDeviceAll(relationId: Long, callback: IResultCallback<List<DeviceBean?>?>?)

    /**
     * 请求条件-可给入门锁设置密码的设备id列表
     *
     * @param relationId 家庭ID
     * @param callback 请求结果回调
     */
    fun getLockDeviceIdAll(relationId: Long, callback: IResultCallback<List<String?>?>?)

    /**
     * mesh 设备标准场景信息
     */
    fun getStandardInfo(meshIds: List<String>, callback: IResultCallback<List<StandardSceneInfo?>?>?)

    /**
     * wi-fi设备的分类分组
     */
    fun getCategoryDeviceGroups(): Map<String, Set<String>>

    /**
     * Releases what the implementation holds. getCategoryDeviceGroups is the only synchronous call
     * here; every other request reports through IResultCallback.
     */
    fun onDestroy()
}
