package com.calverex.smart.interior.api;

import com.calverex.smart.interior.device.IThingGroupCacheManager;
import com.calverex.smart.sdk.api.IThingGroup;

/**
 * The group plug-in: the group cache, and one group.
 */
public interface IThingGroupPlugin {
    IThingGroupCacheManager getGroupCacheInstance();

    IThingGroup newGroupInstance(long groupId);
}
