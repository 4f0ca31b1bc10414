package com.calverex.smart.sdk.api;

/**
 * The outcome of adding or removing a geofence.
 */
public interface OnThingGeoFenceStatusListener {
    void onSuccess();

    /**
     * Failures come as an exception, not as a code and message like the other callbacks.
     */
    void onFail(Exception e);
}
