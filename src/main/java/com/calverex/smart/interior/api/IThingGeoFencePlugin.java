package com.calverex.smart.interior.api;

import com.calverex.smart.sdk.api.IThingGeoFence;

/**
 * The geofence plug-in: the user's geofences on the cloud.
 */
public interface IThingGeoFencePlugin {
    /**
     * The cloud side of geofences; local watching is IThingGeoFenceOperatePlugin's.
     */
    IThingGeoFence getGeoFenceInstance();
}
