package com.calverex.smart.interior.api;

import com.calverex.smart.home.sdk.api.IThingGroupModel;
import com.calverex.smart.interior.device.IThingGroupCacheManager;
import com.calverex.smart.sdk.api.IThingGroup;

/**
 * The group plug-in: the group cache, one group, and the creation of groups.
 */
public interface IThingGroupPlugin {
    IThingGroupCacheManager getGroupCacheInstance();

    /**
     * Group ids are longs, unlike device ids, which are strings.
     */
    IThingGroup newGroupInstance(long groupId);

    IThingGroupModel newGroupModelInstance();
}
