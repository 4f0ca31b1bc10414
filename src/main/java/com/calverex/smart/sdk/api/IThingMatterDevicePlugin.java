/*
 * DeviceBean reaches this plug-in through PluginManager.service and may get null back. Callers
 * then ask it for shared managers for fabrics, connections and the device cache, for the
 * activators, or for handles built from a device id: a device, a multi-fabric device or an
 * operation handle. setDeviceControllerInitCallback registers the DeviceControllerInitCallback
 * described below.
 */
package com.calverex.smart.sdk.api;

import com.calverex.sdk.matter.activator.IMatterActivator;
import com.calverex.sdk.matter.activator.IMatterDiscoveryActivator;
import com.calverex.sdk.matter.api.IMatterModel;

/**
 * The Matter plug-in: fabric, connection, device, activator and cache entry points.
 */
public interface IThingMatterDevicePlugin {
    IMatterDiscoveryActivator getDiscoveryActivatorInstance();

    IThingMatterFabricManager getFabricManager();

    IThingMatterDeviceConnectManager getMatterConnectManager();

    IMatterActivator getMatterDevActivatorInstance();

    IThingMatterDeviceCacheManager getMatterDevCacheManager();

    IThingMatterOperation getMatterOperationInstance(String devId);

    IMatterModel newMatterModel();

    IThingMatterMultipleFabricDevice newMatterMultipleFabricDeviceInstance(String devId);

    void init();

    IThingMatterDevice newMatterDeviceInstance(String devId);

    void onDestroy();

    void setDeviceControllerInitCallback(DeviceControllerInitCallback callback);

    /** Told once the main device controller has been created. */
    interface DeviceControllerInitCallback {
        void onInitialized();
    }
}
