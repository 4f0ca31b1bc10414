package com.calverex.sdk.ble.core.protocol.api.custom;

import com.calverex.sdk.ble.core.bean.WiFiDevInfo;
import com.calverex.sdk.ble.core.protocol.api.ActionResponse;
import com.calverex.sdk.ble.core.protocol.api.OnMultiModeDevStatusListener;

import java.util.Map;

/**
 * 配网协议flow
 */
public interface IThingBleWifiFlow {
    /**
     * 发送wifi配网的属性点
     */
    void sendWifiInfo(Map<String, String> dps, ActionResponse<Boolean> respCallback);

    /**
     * 发送配网相关信息
     *
     * @param mDps dp
     */
    void sendActivateInfo(Map<String, String> mDps, ActionResponse<Boolean> response);

    /**
     * 发送配网相关信息
     *
     * @param mDps dp
     * @param flag 标志位
     */
    void sendActivatedInfo(Map<String, Object> mDps, int flag, ActionResponse<Boolean> response);

    /**
     * 设备返回的激活信息
     */
    void fetchWifiDevInfoRet(ActionResponse<WiFiDevInfo> resp);

    /**
     * 注册配网监听
     */
    void registerWifiActivatorStatusListener(OnMultiModeDevStatusListener listener);
}
