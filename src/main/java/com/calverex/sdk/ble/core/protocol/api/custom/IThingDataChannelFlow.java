/*
 * Declares data-channel control for a BLE device: a running check, a V1 start, and a V4 start
 * keyed by a process id, optionally with a uid. It also covers request-listener registration for
 * each protocol, a stop, and clearing of big data.
 */
package com.calverex.sdk.ble.core.protocol.api.custom;

import com.calverex.sdk.ble.core.protocol.api.ActionResponse;
import com.calverex.sdk.bluetooth.bpddddq;
import com.calverex.sdk.bluetooth.ddpbbqq;

public interface IThingDataChannelFlow {
    /**
     * 数据通道是否在运行
     */
    boolean isDataChannelRunning();

    /**
     * 启动V1协议数据通道
     */
    void startV1DataChannel();

    /**
     * 启动V4协议数据通道
     */
    void startV4DataChannel(int processId);

    /**
     * 启动V4协议数据通道
     */
    void startV4DataChannel(int processId, String uid);

    /**
     * 注册数据通道请求监听
     */
    void registerDataChannelRequestListener(bpddddq listener);

    /**
     * V4 counterpart of registerDataChannelRequestListener; it takes a ddpbbqq instead of a
     * bpddddq.
     */
    void registerV4DataChannelRequestListener(ddpbbqq listener);

    /**
     * 停止datachannel
     */
    void stopDataChannel();

    /**
     * 清除大数据
     */
    void clearBigData(int u1cid, ActionResponse<Boolean> result);

    /**
     * 清除V4协议的大数据
     */
    void clearV4BigData(int processId);
}
