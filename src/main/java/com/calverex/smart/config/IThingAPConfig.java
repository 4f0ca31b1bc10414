package com.calverex.smart.config;

import android.content.Context;

import com.calverex.smart.home.sdk.bean.ApHandlerBean;
import com.calverex.smart.home.sdk.bean.DeviceLogBean;
import com.calverex.smart.home.sdk.bean.WiFiInfoBean;
import com.calverex.smart.home.sdk.callback.IThingResultCallback;
import com.calverex.smart.interior.hardware.IDeviceActivatorConfigListener;
import com.calverex.smart.interior.hardware.IDeviceHardwareConfigListener;
import com.calverex.smart.sdk.api.IResultCallback;

import java.util.List;
import java.util.Map;

/**
 * General AP pairing driver interface.
 */
public interface IThingAPConfig {

    /**
     * Start general AP pairing.
     * @param context                           ActivityContext information
     * @param ssid                              Ssid of wifi home
     * @param password                          Password for wifi home
     * @param token                             Home token information
     */
    void startConfig(Context context, String ssid, String password, String token);

    /**
     * Start general AP pairing.
     * @param context                           ActivityContext information
     * @param ssid                              Ssid of wifi home
     * @param password                          Password for wifi home
     * @param token                             Home token information
     * @param iDeviceHardwareConfigListener     Listeners for pairing general AP access with network
     */
    void startConfig(Context context, String ssid, String password, String token, IDeviceHardwareConfigListener iDeviceHardwareConfigListener);

    /**
     * Start general AP pairing.
     * @param context                           ActivityContext information
     * @param ssid                              Ssid of wifi home
     * @param password                          Password for wifi home
     * @param token                             Home token information
     * @param iDeviceHardwareConfigListener     Listeners for pairing general AP access with network
     * @param iDeviceActivatorConfigListener    Service to activate listeners
     */
    void startConfig(Context context, String ssid, String password, String token, IDeviceHardwareConfigListener iDeviceHardwareConfigListener, IDeviceActivatorConfigListener iDeviceActivatorConfigListener);

    /**
     * Start general AP pairing.
     * @param context                           ActivityContext information
     * @param ssid                              Ssid of wifi home
     * @param password                          Password for wifi home
     * @param token                             Home token information
     * @param regionCode                        Grid domain information
     * @param timezoneId                        Time zone
     * @param mqttConfigInfo                    Connect to ThingApi (gateway) configuration information
     * @param iDeviceHardwareConfigListener     Listeners for pairing general AP access with network
     * @param iDeviceActivatorConfigListener    Service to activate listeners
     */
    void startConfig(Context context, String ssid, String password, String token, String regionCode, String timezoneId, Map<String, Object> mqttConfigInfo,
                            IDeviceHardwareConfigListener iDeviceHardwareConfigListener,
                            IDeviceActivatorConfigListener iDeviceActivatorConfigListener);

    /**
     * Start general AP pairing.
     * @param context                           ActivityContext information
     * @param ssid                              Ssid of wifi home
     * @param password                          Password for wifi home
     * @param token                             Home token information
     * @param mqttConfigInfo                    Connect to ThingApi (gateway) configuration information
     * @param iDeviceHardwareConfigListener     Listeners for pairing general AP access with network
     * @param iDeviceActivatorConfigListener    Service to activate listeners
     */
    void startConfig(Context context, String ssid, String password, String token, Map<String, Object> mqttConfigInfo,
                     IDeviceHardwareConfigListener iDeviceHardwareConfigListener,
                     IDeviceActivatorConfigListener iDeviceActivatorConfigListener);

    /**
     * Stop general AP pairing.
     */
    void stopConfig();

    /**
     * Lists the Wi-Fi networks the device can see; the ap handler bean identifies the device
     * already reached over its access point.
     */
    void queryWifiList(ApHandlerBean apHandlerBean, IThingResultCallback<List<WiFiInfoBean>> callback);

    /**
     * Reopens the TCP link to the device and reports the outcome through the callback.
     */
    void reconnectTcp(IResultCallback callback);

    /**
     * Releases everything held by the pairing session; call it when the owning screen goes away.
     */
    void onDestroy();

    /**
     * Reads the device's log over the existing AP connection and delivers it as a DeviceLogBean.
     */
    void fetchDeviceLog(ApHandlerBean apHandlerBean, IThingResultCallback<DeviceLogBean> callback);

    /**
     * Passes the given string to the device as an update acknowledgement.
     */
    void ackUpdate(String str);

    /**
     * Resumes sending Wi-Fi settings to a device already reached over AP; the int result is
     * returned straight to the caller.
     */
    int resumeAPConfigWifi(ApHandlerBean apHandlerBean);

    /**
     * Start general AP pairing.
     * @param ssid                              Ssid of wifi home
     * @param password                          Password for wifi home
     * @param token                             Home token information
     */
    @Deprecated
    void startConfig(String ssid, String password, String token);
}
