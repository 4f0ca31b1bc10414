package com.calverex.smart.sdk.api;

import com.calverex.smart.sdk.bean.ThingGeoFence;

import java.util.ArrayList;

/**
 * The geofences the cloud keeps for the user, or why they could not be had.
 */
public interface OnThingGeoFencesListener {
    void onSuccess(ArrayList<ThingGeoFence> geoFences);

    /**
     * The error is one string, with no separate code.
     */
    void onError(String error);
}
