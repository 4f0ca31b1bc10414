/*
 * Registers this class as the Matter device plugin and serves as its factory. The fabric manager,
 * connect manager and device cache getters hand out shared instances, while the activator,
 * operation and device getters build a new object on every call, several of them bound to a device
 * id. init(Application) looks up the user-listener plugin and, when one exists, routes logout and
 * account cancellation into onDestroy. onDestroy tears down the fabric manager, the NSD resolver
 * and the engine file cache.
 */
package com.calverex.sdk.matter;

import android.app.Application;

import com.calverex.sdk.core.AbstractComponentService;
import com.calverex.sdk.core.PluginManager;
import com.calverex.sdk.matter.activator.IMatterActivator;
import com.calverex.sdk.matter.activator.IMatterDiscoveryActivator;
import com.calverex.sdk.matter.api.IMatterModel;
import com.calverex.sdk.matter.control.cache.EngineFileCacheManager;
import com.calverex.sdk.matter.discover.nsd.NsdResolver;
import com.calverex.sdk.matter.presenter.ThingMatterDeviceConnectManager;
import com.calverex.sdk.matter.presenter.ThingMatterMultipleFabricDevice;
import com.calverex.sdk.matter.presenter.ThingSmartMatterDevice;
import com.calverex.sdk.matter.presenter.FabricInfoManager;
import com.calverex.sdk.matterlib.MatterDeviceCacheManager;
import com.calverex.sdk.matterlib.MatterDiscoveryActivator;
import com.calverex.sdk.matterlib.MatterActivatorImpl;
import com.calverex.sdk.matterlib.MatterAttributeOperation;
import com.calverex.smart.components.annotation.ThingComponentsService;
import com.calverex.smart.interior.api.IThingUserListenerPlugin;
import com.calverex.smart.interior.callback.ICancelAccountListener;
import com.calverex.smart.interior.callback.ILoginSuccessListener;
import com.calverex.smart.interior.callback.ILogoutSuccessListener;
import com.calverex.smart.sdk.api.IThingMatterDevice;
import com.calverex.smart.sdk.api.IThingMatterDeviceCacheManager;
import com.calverex.smart.sdk.api.IThingMatterDeviceConnectManager;
import com.calverex.smart.sdk.api.IThingMatterDevicePlugin;
import com.calverex.smart.sdk.api.IThingMatterFabricManager;
import com.calverex.smart.sdk.api.IThingMatterMultipleFabricDevice;
import com.calverex.smart.sdk.api.IThingMatterOperation;

/**
 * The annotation ties this class to IThingMatterDevicePlugin, the interface it is provided under
 * as a component service.
 */
@ThingComponentsService(IThingMatterDevicePlugin.class)
public class ThingMatterPlugin extends AbstractComponentService implements IThingMatterDevicePlugin {

    @Override
    public void dependencies() {

    }

    @Override
    public IMatterDiscoveryActivator getDiscoveryActivatorInstance() {
        // Each call builds a new discovery activator, so no state is shared between callers
        // through this getter.
        return new MatterDiscoveryActivator();
    }

    @Override
    public IThingMatterFabricManager getFabricManager() {
        // Shared instance; callers all see the same fabric state, which onDestroy clears.
        return FabricInfoManager.getInstance();
    }

    @Override
    public IThingMatterDeviceConnectManager getMatterConnectManager() {
        // Enum singleton, so every caller gets the same connect manager.
        return ThingMatterDeviceConnectManager.INSTANCE;
    }

    @Override
    public IMatterActivator getMatterDevActivatorInstance() {
        // Each call builds a new activator instance.
        return new MatterActivatorImpl();
    }

    @Override
    public IThingMatterDeviceCacheManager getMatterDevCacheManager() {
        return MatterDeviceCacheManager.getInstance();
    }

    @Override
    public IThingMatterOperation getMatterOperationInstance(String devId) {
        // Each call builds a new operation object bound to the given device id.
        return new MatterAttributeOperation(devId);
    }

    @Override
    public IMatterModel newMatterModel() {
        return null;
    }

    @Override
    public IThingMatterMultipleFabricDevice newMatterMultipleFabricDeviceInstance(String devId) {
        // A new wrapper is built per call for the given device id.
        return new ThingMatterMultipleFabricDevice(devId);
    }

    @Override
    public void init() {

    }

    @Override
    public IThingMatterDevice newMatterDeviceInstance(String devId) {
        // A new device object is built per call for the given device id.
        return new ThingSmartMatterDevice(devId);
    }

    @Override
    public void onDestroy() {
        // Also runs from the logout and account-cancel listeners registered in init, so the
        // singletons cleared here are reused by any later session.
        FabricInfoManager.getInstance().destroy();
        NsdResolver.getInstance().onDestroy2();
        EngineFileCacheManager.INSTANCE.clearCache();
    }

    @Override
    public void setDeviceControllerInitCallback(DeviceControllerInitCallback callback) {
        // Forwarded as is; the plugin keeps no copy of the callback.
        FabricInfoManager.getInstance().setDeviceControllerInitCallback(callback);
    }

    @Override
    public void init(Application application) {
        // If the user-listener plugin is not available, init returns early and no session hooks
        // are installed, so teardown then happens only when onDestroy is called directly.
        IThingUserListenerPlugin lisInstance = (IThingUserListenerPlugin) PluginManager.service(IThingUserListenerPlugin.class);
        if (lisInstance == null) return;
        // Logging out clears fabric, discovery and engine-file caches so they are not carried into
        // the next account.
        lisInstance.registerLogoutListener(new ILogoutSuccessListener() {
            @Override
            public void logoutSuccess() {
                onDestroy();
            }
        });
        lisInstance.registerLoginSuccessListener(new ILoginSuccessListener() {
            @Override
            public void loginSuccess() {

            }
        });
        // Account cancellation clears the same state as logout.
        lisInstance.registerCancelAccountListener(new ICancelAccountListener(){
            @Override
            public void onCancelAccountSuccess() {
                onDestroy();
            }
        });
    }
}
