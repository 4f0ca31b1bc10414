package com.calverex.smart.sdk.api;

/**
 * The user's geofences as the cloud keeps them.
 */
public interface IThingGeoFence {
    /**
     * Fetches the user's geofences from the cloud, for the caller to register on this phone.
     */
    void batchRegisterGeoFenceFromRemote(OnThingGeoFencesListener listener);
}
