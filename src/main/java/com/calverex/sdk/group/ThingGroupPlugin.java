/*
 * Registers the group service, which depends on the device plug-in and holds one GroupCacheManager
 * created with the plug-in. Every group model and every group it hands out is built on that same
 * cache, so they all read and write one set of cached group data. Init does no work, so the cache
 * is ready before any call.
 */
package com.calverex.sdk.group;

import android.app.Application;

import com.calverex.sdk.core.AbstractComponentService;
import com.calverex.smart.components.annotation.ThingComponentsService;
import com.calverex.smart.home.sdk.api.IThingGroupModel;
import com.calverex.smart.interior.api.IThingDevicePlugin;
import com.calverex.smart.interior.api.IThingGroupPlugin;
import com.calverex.smart.interior.device.IThingGroupCacheManager;
import com.calverex.smart.sdk.api.IThingGroup;

/**
 * The group plug-in: the group cache, and groups that send through the device plug-in.
 */
@ThingComponentsService(IThingGroupPlugin.class)
public class ThingGroupPlugin extends AbstractComponentService implements IThingGroupPlugin {

    private final GroupCacheManager cache = new GroupCacheManager();

    @Override
    public void init(Application application) {
    }

    @Override
    public void dependencies() {
        dependsOn(IThingDevicePlugin.class);
    }

    @Override
    public IThingGroupCacheManager getGroupCacheInstance() {
        return cache;
    }

    @Override
    public IThingGroupModel newGroupModelInstance() {
        return new ThingGroupModel(cache);
    }

    @Override
    public IThingGroup newGroupInstance(long groupId) {
        // A new ThingGroup is made on each call, even for the same id; only the cache is shared
        // between them.
        return new ThingGroup(groupId, cache);
    }
}
