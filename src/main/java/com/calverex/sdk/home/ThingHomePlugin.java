/*
 * Acts as the home component of the plug-in system. It names the device, group and MQTT plug-ins
 * it relies on, and returns the home entry points, some as shared instances and some new on each
 * call. It also serves as its own cache manager, reading devices through the device plug-in and
 * rooms through the relation cache.
 */
package com.calverex.sdk.home;

import android.app.Application;

import com.calverex.sdk.core.AbstractComponentService;
import com.calverex.sdk.core.PluginManager;
import com.calverex.sdk.home.cache.ThingHomeRelationCacheManager;
import com.calverex.smart.android.device.api.IThingDeviceMultiControl;
import com.calverex.smart.components.annotation.ThingComponentsService;
import com.calverex.smart.home.sdk.OptimusManager;
import com.calverex.smart.home.sdk.api.IHomePatchCacheManager;
import com.calverex.smart.home.sdk.api.IThingHomeManager;
import com.calverex.smart.home.sdk.api.IThingHomeMember;
import com.calverex.smart.home.sdk.api.IThingHomePatch;
import com.calverex.smart.home.sdk.api.IThingHomeSpeech;
import com.calverex.smart.home.sdk.bean.RoomBean;
import com.calverex.smart.interior.api.IThingDevicePlugin;
import com.calverex.smart.interior.api.IThingGroupPlugin;
import com.calverex.smart.interior.api.IThingHomePlugin;
import com.calverex.smart.interior.api.IThingMqttPlugin;
import com.calverex.smart.interior.device.bean.DeviceRespBean;
import com.calverex.smart.interior.home.IThingHomeCacheManager;
import com.calverex.smart.interior.home.IThingHomeDataLocalCache;
import com.calverex.smart.optimus.sdk.AbstractOptimusManager;

/**
 * The home plug-in, registered at the start: it hands out the home entry points, and registers
 * the SDK's identity (OptimusManager) under IOptimus.
 */
@ThingComponentsService(IThingHomePlugin.class)
public class ThingHomePlugin extends AbstractComponentService implements IThingHomePlugin, IThingHomeCacheManager {

    /**
     * Volatile, so a change made by setAutoLoadPanelInfo on one thread is seen on others; it is
     * true until set.
     */
    private volatile boolean autoLoadPanelInfo = true;
    private volatile IThingHomeManager homeManager;

    @Override
    public void init(Application application) {
        AbstractOptimusManager.register(application, OptimusManager.class);
    }

    @Override
    public void dependencies() {
        dependsOn(IThingDevicePlugin.class);
        dependsOn(IThingGroupPlugin.class);
        dependsOn(IThingMqttPlugin.class);
    }

    @Override
    public IThingHomeCacheManager getDataInstance() {
        // The plug-in itself answers the cache-manager calls below.
        return this;
    }

    @Override
    public DeviceRespBean getDevRespBean(String devId) {
        IThingDevicePlugin devicePlugin = PluginManager.service(IThingDevicePlugin.class);
        // Returns null when no device plug-in is registered, instead of failing.
        return devicePlugin == null ? null : devicePlugin.getDevListCacheManager().getDevRespBean(devId);
    }

    @Override
    public RoomBean getDeviceRoomBean(String devId) {
        return ThingHomeRelationCacheManager.getInstance().getRoomBeanBydevice(devId);
    }

    @Override
    public boolean shouldAutoLoadPanelInfo() {
        return autoLoadPanelInfo;
    }

    @Override
    public void setAutoLoadPanelInfo(boolean autoLoad) {
        autoLoadPanelInfo = autoLoad;
    }

    @Override
    public IThingHomeManager getHomeManagerInstance() {
        // Double-checked locking: the volatile field and the second null check under the lock mean
        // only one HomeManagerPresenter is built even when threads race, and later calls skip the
        // lock.
        if (homeManager == null) {
            synchronized (this) {
                if (homeManager == null) {
                    homeManager = new HomeManagerPresenter();
                }
            }
        }
        return homeManager;
    }

    @Override
    public IHomeModel newHomeInstance(long homeId) {
        // Returns a new model on each call, so two calls with the same id give two separate
        // objects, as do the room and patch factories. The member, patch-cache, local-cache,
        // speech and multi-control getters return shared getInstance objects instead.
        return new HomeModel(homeId);
    }

    @Override
    public RoomModelApi newRoomInstance(long roomId) {
        return new HomeRoomModel(roomId);
    }

    @Override
    public IThingHomeMember getMemberInstance() {
        return HomeMemberFacade.getInstance();
    }

    @Override
    public IThingHomePatch newHomePatchInstance(long homeId) {
        return new HomePatch(homeId);
    }

    @Override
    public IHomePatchCacheManager getHomePatchCacheInstance() {
        return HomePatchCacheManager.getInstance();
    }

    @Override
    public IThingHomeDataLocalCache getHomeDataLocalCacheInstance() {
        return HomeDataLocalCache2.getInstance();
    }

    @Override
    public IThingHomeSpeech getHomeSpeechInstance() {
        return HomeSpeechManager.getInstance();
    }

    @Override
    public IThingDeviceMultiControl getDeviceMultiControlInstance() {
        return MultiControlDelegate.getInstance();
    }
}
