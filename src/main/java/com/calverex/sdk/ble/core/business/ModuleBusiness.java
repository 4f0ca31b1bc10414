/*
 * Static lookups of a devId in the device plug-in's cached device list. Each returns null instead
 * of failing when the plug-in service is not registered.
 */
package com.calverex.sdk.ble.core.business;

import com.calverex.sdk.core.PluginManager;
import com.calverex.smart.interior.api.IThingDevicePlugin;
import com.calverex.smart.interior.device.bean.DeviceRespBean;
import com.calverex.smart.sdk.bean.DeviceBean;

/**
 * The cached device of a devId, from the device plug-in.
 */
public final class ModuleBusiness {
    private ModuleBusiness() {
    }

    public static DeviceBean getDeviceBean(String devId) {
        IThingDevicePlugin plugin = PluginManager.service(IThingDevicePlugin.class);
        // The null check covers only a missing plug-in; an unknown devId yields whatever the cache
        // returns for it.
        return plugin == null ? null : plugin.getDevListCacheManager().getDev(devId);
    }

    public static DeviceRespBean getDeviceRespBean(String devId) {
        IThingDevicePlugin plugin = PluginManager.service(IThingDevicePlugin.class);
        return plugin == null ? null : plugin.getDevListCacheManager().getDevRespBean(devId);
    }
}
