package com.calverex.sdk.yu.api;

import com.calverex.smart.sdk.api.IResultCallback;

import java.util.List;
import java.util.Map;

/**
 * Local engine behind the channel: it tracks Yu and local online state per device and relays DPS
 * between nodes.
 */
public interface IYuWorkStation {
    /**
     * Version of the workstation implementation, which callers can compare before relying on newer
     * behaviour.
     */
    int getVersion();

    /**
     * True between start and release; calls made while it is not running may have no effect.
     */
    boolean isRunning();
    /**
     * 启动 WorkStation
     */
    void start();

    /**
     * 销毁 WorkStation
     */
    void release();

    /**
     *
     * 查找其他节点
     */
    void queryOtherNodes(String devId,IYuNodeQueryListener listener);

    /**
     * 将设备离线同时加入本地在线
     */
    void offlineYuAndAddLocalDevice(String devId);

    /**
     * 获得 Yu 节点是否在线
     *
     * @param devId 设备 Id
     */
    boolean isYuOnline(String devId);

    /**
     * 获得本地在线状态
     *
     * @param devId 设备 Id
     */
    boolean isLocalOnline(String devId);

    /**
     * 上报 Dps 点
     *
     * @param devId 设备 Id
     * @param dps Dps 值
     * @param dpsTimes Dps 上报时间戳
     */
    void dpsReport(String devId,String dps,Map<String, Long> dpsTimes);

    /**
     * 同步指定设备
     *
     * @param devId 设备 Id
     */
    void sync(String devId);

    /**
     * Yu 上线或者下线
     *
     * @param devId 设备 Id
     * @param state 上线或者下线
     */
    void sendYuState(String devId, int state);

    /**
     * 设备上线或者下线
     *
     * @param devId 设备 Id
     * @param online 上线或者下线
     * @param time Yu 上线或者下线的时间
     */
    void onlineStatusReport(String devId,boolean online,String time);

    /**
     * 移除本地缓存
     *
     * @param devId 设备 Id
     */
    void removeLocal(String devId);

    /**
     * 同步所有设备
     *
     */
    void sync();

    /**
     * 下发 Dps 指令
     *
     * @param devId 设备 Id
     * @param dps Dps 信息
     * @param callback 回调
     */
    void dpsSend(String devId, String dps, IResultCallback callback);

    /**
     * 发送心跳
     *
     */
    void sendHeartbeat();

    /**
     * 将 Yu 设备变为离线。
     *
     * @param devId 目标虚拟设备
     */
    void offlineYuDevice(String devId);

    /**
     * 信息变更监听
     */
    interface InfoChangedListener{
        /**
         * The boolean result lets a listener report whether it handled the DPS change.
         */
        boolean onInfoChanged(String devId, String dps, String time);
        /**
         * Same contract as onInfoChanged, but for online and offline transitions.
         */
        boolean onOnlineChanged(String devId, boolean online);
    }

    /**
     * 增加信息变更监听
     */
    boolean addInfoChangedListener(InfoChangedListener listener);

    /**
     * Lookup and request hook the workstation uses to read stored values and send commands through
     * the host.
     */
    interface YuDataQuery {

        /**
         * Returns the stored value for one key; each key comes from queryList.
         */
        String queryValue(String key);

        /**
         *  返回 "key"s
         */
        List<String> queryList();


        /**
         * Returns whether the request was dispatched; the final outcome arrives through the
         * listener.
         */
        boolean sendRequest(String command, String data, IResultCallback listener);
    }
}
