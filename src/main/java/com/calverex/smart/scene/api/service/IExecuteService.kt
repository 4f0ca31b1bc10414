package com.calverex.smart.scene.api.service

import com.calverex.smart.scene.model.NormalScene
import com.calverex.smart.sdk.api.IResultCallback
import com.calverex.smart.sdk.bean.BatchExecutionDps

/**
 * 执行模块AOP接口
 */
interface IExecuteService {
    /**
     * 手动执行场景(一键执行)
     *
     * @param normalScene 场景数据
     * @param callback 请求回调
     */
    fun executeScene(normalScene: NormalScene, callback: IResultCallback? = null)

    /**
     * 执行动作：普通设备发布指令
     *
     * @param deviceId 设备ID
     * @param dps 功能字符串
     * @param callback 请求结果回调
     */
    fun publishDps(deviceId: String, dps: String, callback: IResultCallback? = null)

    /**
     * 执行动作：蓝牙Mesh设备发布指令
     *
     * @param meshId MeshId
     * @param nodeId NodeId
     * @param pcc 命令值
     * @param dps 功能字符串
     * @param callback 请求结果回调
     */
    fun meshDevicePublishDps(meshId: String, nodeId: String, pcc: String, dps: String, callback: IResultCallback? = null)

    /**
     * SIG Mesh counterpart of meshDevicePublishDps, with the same parameters in the same order. In
     * this file IResultCallback is the SDK's non-generic one, not the generic scene callback. With
     * the default null callback, no result is reported.
     */
    fun sigMeshDevicePublishDps(
        meshId: String,
        nodeId: String,
        pcc: String,
        dps: String,
        callback: IResultCallback? = null
    )

    /**
     * 执行动作：蓝牙Mesh设备组发布指令
     *
     * @param meshId MeshId
     * @param localId 二级ID
     * @param category 一级ID
     * @param dps 功能字符串
     * @param callback 请求结果回调
     */
    fun meshGroupPublishDps(
        meshId: String,
        localId: String,
        category: String,
        dps: String,
        callback: IResultCallback? = null
    )

    /**
     * SIG Mesh counterpart of meshGroupPublishDps. localId comes before category, and both are
     * Strings, so swapping them compiles silently.
     */
    fun sigMeshGroupPublishDps(
        meshId: String,
        localId: String,
        category: String,
        dps: String,
        callback: IResultCallback? = null
    )

    /**
     * 执行动作：红外设备发布指令
     *
     * @param infraGwId 红外网关ID
     * @param subDeviceId 子红外设备ID
     * @param actionDps dps(发送数据)
     * @param reportDps dps(触发virtual设置)
     * @param callback 请求结果回调
     */
    fun infraredPublishDps(
        infraGwId: String,
        subDeviceId: String,
        actionDps: String,
        reportDps: String,
        callback: IResultCallback? = null
    )

    /**
     * 执行动作：设备分组发布指令
     *
     * @param groupId 设备分组ID
     * @param dps 功能字符串
     * @param callback 请求结果回调
     */
    fun groupPublishDps(groupId: Long, dps: String, callback: IResultCallback? = null)

    /**
     * 执行动作：批量设置普通设备DP点
     *
     * @param batchExecutionDpsList 批量设备DP点数据
     * @param retryCount 重试次数
     */
    fun batchExecuteDeviceDps(batchExecutionDpsList: MutableList<out BatchExecutionDps>, retryCount: Int)

    /**
     * mesh 设备标准场景信息
     */
    fun getStandardInfo(meshIds: List<String>, callback: IResultCallback?)

    /**
     * 注册普通设备的监听回调
     */
    fun registerDeviceListener(deviceId: String, listener: (devId: String, dps: String) -> Unit)

    /**
     * 注册mesh设备的监听回调
     */
    fun registerMeshDeviceListener(meshId: String, listener: (devId: String, dps: String) -> Unit)

    /**
     * 注册sigmesh设备的监听回调
     */
    fun registerSigMeshDeviceListener(
        meshId: String,
        listener: (devId: String, dps: String) -> Unit
    )

    /**
     * 注册设备组的监听回调
     */
    fun registerGroupListener(groupId: Long, listener: (devId: Long, dps: String) -> Unit)

    /**
     * 注册mqtt监听回调
     */
    fun registerDeviceMqttListener(callback: SceneChangeCallback)

    /**
     * 反注册普通设备的监听回调
     */
    fun unRegisterDevListener(deviceId: String)

    /**
     * 反注册mesh设备的监听回调
     */
    fun unRegisterMeshDevListener(meshId: String)

    /**
     * 反注册sigmesh设备的监听回调
     */
    fun unRegisterSigMeshDevListener(meshId: String)

    /**
     * 反注册设备组的监听回调
     */
    fun unRegisterGroupListener(groupId: Long)

    /**
     * 反注册mqtt监听回调
     */
    @Deprecated(
        "Use unRegisterDeviceMqttListener(callback: SceneChangeCallback) instead",
        ReplaceWith("unRegisterDeviceMqttListener(callback)")
    )
    /**
     * Deprecated form with no argument. Prefer the overload below, which names the callback to
     * remove.
     */
    fun unRegisterDeviceMqttListener()

    /**
     * Pass the same SceneChangeCallback that was given to registerDeviceMqttListener.
     */
    fun unRegisterDeviceMqttListener(callback: SceneChangeCallback)

    /*
     * 执行本地场景
     */
    fun executeLocalScene(
        gatewayId: String,
        gid: String,
        sid: String,
        callback: IResultCallback? = null
    )

    // 执行本地场景，使用新的模型
    fun executeLocalSceneNew(
        gatewayId: String,
        sceneId: String,
        callback: IResultCallback? = null
    )

    /**
     * Takes only a gateway ID and a scene ID, both nullable, unlike executeLocalScene, which also
     * takes gid and sid.
     */
    fun executeSceneMqtt(gatewayId: String, sceneId: String, callback: IResultCallback? = null)


    /**
     * sceneId is non-null here, unlike the local and MQTT variants. With the default null
     * callback, the outcome is not reported.
     */
    fun executeSceneOnCloud(sceneId: String, callback: IResultCallback? = null)

    /**
     * 资源释放
     */
    fun onDestroy()
}
