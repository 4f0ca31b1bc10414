/*
 * Registers the device component with the plug-in manager and hands out the device package's
 * shared objects. init hooks the device cache to the MQTT retain channel and the event center to
 * the SDK event bus. That step needs the MQTT plug-in, so dependencies names it. The cache, list
 * and data accessors all return the one DeviceCacheManager, while the device accessors build a new
 * ThingDevice on each call.
 */
package com.calverex.sdk.device;

import android.app.Application;
import android.content.Context;

import com.calverex.sdk.core.AbstractComponentService;
import com.calverex.sdk.core.PluginManager;
import com.calverex.smart.android.base.ThingSmartSdk;
import com.calverex.smart.android.mqtt.IThingMqttChannel;
import com.calverex.smart.components.annotation.ThingComponentsService;
import com.calverex.smart.home.sdk.api.IDevModel;
import com.calverex.smart.interior.api.IThingBatchExecutionManager;
import com.calverex.smart.interior.api.IThingDevicePlugin;
import com.calverex.smart.interior.api.IThingMqttPlugin;
import com.calverex.smart.interior.device.IThingDevListCacheManager;
import com.calverex.smart.interior.device.IThingDeviceEventCenter;
import com.calverex.smart.interior.device.IThingDeviceDataCacheManager;
import com.calverex.smart.interior.mqtt.IThingMqttServer;
import com.calverex.smart.sdk.api.IThingDevice;
import com.calverex.smart.sdk.api.IThingDeviceListManager;

/**
 * The device plug-in: the device cache hears the MQTT channel from the start.
 */
@ThingComponentsService(IThingDevicePlugin.class)
public class ThingDevicePlugin extends AbstractComponentService implements IThingDevicePlugin {

    /**
     * One batch manager for the plug-in's whole lifetime, returned on every call.
     */
    private final IThingBatchExecutionManager batchExecutionManager = new BatchExecutionManager();

    @Override
    public void dependencies() {
        // Names the MQTT plug-in as a dependency, because init and the channel and server
        // accessors fetch it through PluginManager.
        dependsOn(IThingMqttPlugin.class);
    }

    @Override
    public void init(Application application) {
        // From here on, DeviceCacheManager hears the retained MQTT channel.
        getMqttChannelInstance().registerMqttRetainChannelListener(DeviceCacheManager.getInstance());
        ThingSmartSdk.getEventBus().register(DeviceEventCenter.getInstance());
    }

    @Override
    public IThingDeviceListManager getThingSmartDeviceInstance() {
        return DeviceCacheManager.getInstance();
    }

    @Override
    public IThingDevListCacheManager getDevListCacheManager() {
        return DeviceCacheManager.getInstance();
    }

    @Override
    public IThingMqttChannel getMqttChannelInstance() {
        return PluginManager.service(IThingMqttPlugin.class).getMqttChannelInstance();
    }

    @Override
    public IThingDevice newDeviceInstance(String devId) {
        // Each call gives a fresh wrapper, so a listener registered on one instance can only be
        // removed through that same instance.
        return new ThingDevice(devId);
    }

    @Override
    public IDevModel getDevModel(Context context, String devId) {
        // Every device id gets a GatewayDevModel, and the context is not used.
        return new GatewayDevModel(devId);
    }

    @Override
    public IThingBatchExecutionManager getBatchExecutionManager() {
        return batchExecutionManager;
    }

    @Override
    public IThingMqttServer getServerInstance() {
        return PluginManager.service(IThingMqttPlugin.class).getMqttServerInstance();
    }

    @Override
    public IThingDeviceDataCacheManager getThingDeviceDataInstance() {
        return DeviceCacheManager.getInstance();
    }

    @Override
    public IThingDeviceDataCacheManager newThingDeviceDataCacheManager() {
        // Despite the name, no new manager is made; the shared DeviceCacheManager is returned.
        return DeviceCacheManager.getInstance();
    }

    @Override
    public IThingDevice newWiFiDeviceInstance(String devId) {
        return new ThingDevice(devId);
    }

    @Override
    public IThingDeviceEventCenter getEventCenter() {
        return DeviceEventCenter.getInstance();
    }
}
