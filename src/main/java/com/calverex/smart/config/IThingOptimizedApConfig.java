/*
 * Declares the operations of an access-point pairing flow. Starting a run takes the context, Wi-Fi
 * credentials, token, MQTT settings and one result listener. The other methods find or connect to
 * the device, query its info, state, log or Wi-Fi list, resume, reset, stop or release it.
 */
package com.calverex.smart.config;

import android.content.Context;

import com.calverex.smart.home.sdk.bean.ApHandlerBean;
import com.calverex.smart.home.sdk.bean.DeviceLogBean;
import com.calverex.smart.home.sdk.bean.ExtendedConfig;
import com.calverex.smart.home.sdk.bean.WiFiInfoBean;
import com.calverex.smart.home.sdk.callback.IThingResultCallback;
import com.calverex.smart.interior.hardware.IApActivatorConfigListener;
import com.calverex.smart.interior.hardware.IThingApFindListener;
import com.calverex.smart.sdk.api.IResultCallback;
import com.calverex.smart.sdk.api.IThingDataCallback;

import java.util.List;
import java.util.Map;

public interface IThingOptimizedApConfig {

    /**
     * Results of the whole run are reported through the single listener passed here, while the
     * other methods each report through their own callback.
     */
    void startConfig(Context context, String ssid, String password, String token, Map<String, Object> mqttConfigInfo,
                     IApActivatorConfigListener apActivatorConfigListener);

    void stopConfig();

    void connectDevice(IResultCallback iResultCallback);

    void findDevice(Context context, IThingApFindListener iThingApFindListener);

    void reconnectTcp(IResultCallback iResultCallback);

    void onDestroy();

    /**
     * Only this method uses IThingDataCallback, so implementers and callers need both callback
     * types.
     */
    void fetchDeviceInfo(ApHandlerBean apHandlerBean, IThingDataCallback<String> iThingDataCallback);

    void queryDeviceState(ApHandlerBean apHandlerBean, IThingResultCallback<String> iThingResultCallback);

    int resumeAPConfigWifi(ApHandlerBean apHandlerBean);

    void fetchDeviceLog(ApHandlerBean apHandlerBean, IThingResultCallback<DeviceLogBean> iThingResultCallback);

    void queryWifiList(ApHandlerBean apHandlerBean, IThingResultCallback<List<WiFiInfoBean>> iThingResultCallback);

    void resetDevice(IResultCallback iResultCallback);

    void connectDeviceWithIP(ExtendedConfig extendedConfig, IResultCallback iResultCallback);
}
