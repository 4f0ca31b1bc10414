package com.calverex.smart.interior.api;

import com.calverex.sdk.home.IHomeModel;
import com.calverex.sdk.home.RoomModelApi;
import com.calverex.smart.android.device.api.IThingDeviceMultiControl;
import com.calverex.smart.home.sdk.api.IHomePatchCacheManager;
import com.calverex.smart.home.sdk.api.IThingHomeManager;
import com.calverex.smart.home.sdk.api.IThingHomeMember;
import com.calverex.smart.home.sdk.api.IThingHomePatch;
import com.calverex.smart.home.sdk.api.IThingHomeSpeech;
import com.calverex.smart.interior.home.IThingHomeCacheManager;
import com.calverex.smart.interior.home.IThingHomeDataLocalCache;

/**
 * The home plug-in: the home list, one home, one room, members, device business properties,
 * local caches, speech and multi-control, and what it knows of the loaded homes.
 */
public interface IThingHomePlugin {
    /**
     * Home data is cached through two interfaces; the other one comes from
     * getHomeDataLocalCacheInstance.
     */
    IThingHomeCacheManager getDataInstance();

    IThingHomeManager getHomeManagerInstance();

    /**
     * Home and room ids are longs.
     */
    IHomeModel newHomeInstance(long homeId);

    RoomModelApi newRoomInstance(long roomId);

    IThingHomeMember getMemberInstance();

    /**
     * One patch per home id; the shared patch cache comes from getHomePatchCacheInstance.
     */
    IThingHomePatch newHomePatchInstance(long homeId);

    IHomePatchCacheManager getHomePatchCacheInstance();

    IThingHomeDataLocalCache getHomeDataLocalCacheInstance();

    IThingHomeSpeech getHomeSpeechInstance();

    /**
     * Multi-control sits here with the home, not with the device plug-in.
     */
    IThingDeviceMultiControl getDeviceMultiControlInstance();
}
