package com.calverex.sdk.yu.api;

import com.calverex.sdk.yu.bean.SpaceInfo;
import com.calverex.smart.sdk.api.IResultCallback;

/**
 * Plugin entry point for Yu; as a MeshChangeListener it also receives mesh change callbacks
 * alongside its own lifecycle.
 */
public interface IYuPlugin extends MeshChangeListener {

    /**
     * 初始化 Plugin
     * 包含通道初始化、订阅列表获取
     */
    void init();

    /**
     * 释放 Plugin
     */
    void release();

    /**
     * 同步/查询 Yu 子设备
     */
    void syncYu();

    /**
     * 同步/查询指定设备的 Yu
     *
     * @param devId 指定设备
     */
    void syncYuDevice(String devId);

    /**
     * 获取通道
     *
     * @return Channel
     */
    IYuChannel getMqttChannel();


    /**
     * 查询拓扑树结构上的 Node 列表。
     *
     * @param devId 设备 id
     * @param listener 查询监听
     */
    void queryOtherNodes(String devId,IYuNodeQueryListener listener);


    /**
     * Deprecated; new callers should check per-device state with isYuOnline instead of this global
     * readiness flag.
     */
    @Deprecated
    boolean isReady();

    /**
     * 判断指定设备 Yu 是否在线
     *
     * @param devId 指定设备
     * @return 在线/不在线
     */
    boolean isYuOnline(String devId);

    /**
     * 保存指定设备 Yu 的状态
     *
     * @param devId 指定设备
     * @param status Yu 的状态
     * @param callback 回调
     */
    void saveYuDeviceState(String devId, int status, IResultCallback callback);

    /**
     * 设置全局开关状态
     *
     * @param enable 开关
     */
    void globalEnable(boolean enable);

    /**
     * 单个业务开启 Yu 能力
     *
     */
    void enableBusiness();

    /**
     * 开启单个业务初始化 Yu Plugin
     *
     * @param item 空间信息
     */
    void initYuChannelForBusiness(SpaceInfo item);

    /**
     * 设置 ProductId 准入 Yu
     *
     * @param id ProductId
     */
    void setEnabledPid(String id);


}
