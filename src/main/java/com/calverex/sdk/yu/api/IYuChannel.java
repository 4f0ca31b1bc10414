package com.calverex.sdk.yu.api;

import com.calverex.sdk.yu.api.bean.DeviceYuStatus;
import com.calverex.smart.sdk.api.IResultCallback;

import java.util.Map;
import java.util.Set;

/**
 * Yu 消息通道（节点间数据同步）。
 */
public interface IYuChannel {
    /**
     * 发送 DPS 给 Yu。
     *
     * @param devId 目标虚拟设备
     * @param dps DP 点
     * @param callback 回调
     */
    void sendDps(String devId, String dps, IResultCallback callback);

    /**
     * 将设备变为离线，并重新绑定成本地在线。
     *
     * @param devId 目标虚拟设备
     */
    void offlineYuAndAddLocalDevice(String devId);

    /**
     * 获取 Yu 在线状态
     *
     * @param devId 目标虚拟设备
     * @return Yu 是否在线
     */
    boolean isYuOnline(String devId);

    /**
     * 获取本地在线状态
     *
     * @param devId 目标虚拟设备
     * @return 本地设备是否在线
     */
    boolean isLocalOnline(String devId);

    /**
     * 查询拓扑树上的其他节点。
     *
     * @param devId 目标虚拟设备
     * @param listener 查询结果回调
     */
    void queryOtherNodes(String devId,IYuNodeQueryListener listener);

    /**
     * 获取 Yu 展现的状态
     *
     * @param devId 目标虚拟设备
     * @return 设备展现状态
     */
    DeviceYuStatus getStatus(String devId);

    /**
     * 上报 DPS
     *
     * @param devId 目标虚拟设备
     * @param dps DPS 点
     * @param dpsTimes 时间点
     */
    void reportDps(String devId, String dps, Map<String, Long> dpsTimes);

    /**
     * 发送 Yu 上线/离线
     *
     * @param devId 目标虚拟设备
     * @param state Yu 上线 离线
     */
    void sendYuState(String devId, int state);

    /**
     *
     * 上报设备上线/离线信息
     *
     * @param devId 目标虚拟设备
     * @param online 是否在线
     * @param time 时间点
     */
    void onlineStatusChanged(String devId, boolean online, String time);

    /**
     * 同步全量设备状态
     *
     * @param devId 目标虚拟设备
     */
    void sync(String devId);

    /**
     * 订阅特定状态设备
     *
     * @param devId 目标虚拟设备
     */
    void subscribe(String devId);

    /**
     * 订阅设备指定权限
     *
     * @param devId 目标虚拟设备
     * @param abilities 设备权限点
     */
    void subscribe(String devId, Set<String> abilities);

    /**
     * 取消订阅设备
     *
     * @param devId 目标虚拟设备
     */
    void unsubscribe(String devId);

    /**
     * 设备是否被订阅
     *
     * @param devId 目标虚拟设备
     * @return 是否已被订阅
     */
    boolean isSubscribed(String devId);

    /**
     * 移除本地缓存设备状态
     *
     * @param devId 目标虚拟设备
     */
    void removeLocal(String devId);

    /**
     * 启动通道
     */
    void start();

    /**
     * 释放 Channel
     *
     */
    void release();

    /**
     * 订阅所有 Group Space 的设备，并将没有缓存本地在线状态的设备全部缓存
     *
     */
    void subscribeAndSync();

}
