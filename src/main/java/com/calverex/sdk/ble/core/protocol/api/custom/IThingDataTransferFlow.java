package com.calverex.sdk.ble.core.protocol.api.custom;

import com.calverex.sdk.ble.core.protocol.api.ActionNormalResponse;
import com.calverex.sdk.ble.core.protocol.api.ActionResponse;
import com.calverex.smart.android.ble.api.DevIotDataBean;
import com.calverex.smart.android.ble.api.DeviceDataBean;
import com.calverex.smart.android.ble.api.OnBleDataTransferListener;

/**
 * 设备透传
 */
public interface IThingDataTransferFlow {
    /**
     * 通过蓝牙发送数据到设备
     *
     * @param dataBean 发送的数据
     * @param callBack 回调
     */
    void transferDataApp2Device(DeviceDataBean dataBean, ActionResponse<Boolean> callBack);

    /**
     * 透传数据给IOT端
     */
    void startIotDataTransfer(DevIotDataBean dataBean, ActionResponse<Boolean> callBack);

    /**
     * 注册蓝牙数据传输监听
     */
    void registerTransferListener(OnBleDataTransferListener listener);

    /**
     * 注销蓝牙数据传输监听
     */
    void unregisterTransferListener(OnBleDataTransferListener listener);

    /**
     * 直接透传
     */
    void publishTransferData(byte[] bytes, ActionNormalResponse callBack);
}
