package com.calverex.smart.interior.api;

import com.calverex.smart.sdk.api.IThingGeoFenceOperate;

/**
 * The geofence operating plug-in: the geofences watched on this phone.
 */
public interface IThingGeoFenceOperatePlugin {
    /**
     * Operates the geofences watched on this phone, not the cloud copy.
     */
    IThingGeoFenceOperate getGeoFenceOperateInstance();
}
