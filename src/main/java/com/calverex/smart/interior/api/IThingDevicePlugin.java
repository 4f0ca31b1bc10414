package com.calverex.smart.interior.api;

import android.content.Context;

import com.calverex.smart.android.mqtt.IThingMqttChannel;
import com.calverex.smart.home.sdk.api.IDevModel;
import com.calverex.smart.interior.device.IThingDevListCacheManager;
import com.calverex.smart.interior.device.IThingDeviceEventCenter;
import com.calverex.smart.interior.device.IThingDeviceDataCacheManager;
import com.calverex.smart.interior.mqtt.IThingMqttServer;
import com.calverex.smart.sdk.api.IThingDevice;
import com.calverex.smart.sdk.api.IThingDeviceListManager;

/**
 * The device plug-in: the device and product caches, the devices' MQTT channel, and one device.
 */
public interface IThingDevicePlugin {
    /**
     * DeviceBean views of the cached devices; the cloud's DeviceRespBean view is under
     * getDevListCacheManager.
     */
    IThingDeviceListManager getThingSmartDeviceInstance();

    IThingDevListCacheManager getDevListCacheManager();

    /**
     * Same channel type that IThingMqttPlugin.getMqttChannelInstance returns.
     */
    IThingMqttChannel getMqttChannelInstance();

    /**
     * Device ids are strings here, while group and home ids are longs.
     */
    IThingDevice newDeviceInstance(String devId);

    IDevModel getDevModel(Context context, String devId);

    IThingBatchExecutionManager getBatchExecutionManager();

    /**
     * Same server type that IThingMqttPlugin.getMqttServerInstance returns.
     */
    IThingMqttServer getServerInstance();

    IThingDeviceDataCacheManager getThingDeviceDataInstance();

    /**
     * Same type as getThingDeviceDataInstance, built by a separate factory method.
     */
    IThingDeviceDataCacheManager newThingDeviceDataCacheManager();

    /** A device reached over Wi-Fi (MQTT or LAN). */
    IThingDevice newWiFiDeviceInstance(String devId);

    /** Every cached device's events, for global listeners. */
    IThingDeviceEventCenter getEventCenter();
}
