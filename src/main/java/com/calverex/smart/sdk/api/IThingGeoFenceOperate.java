package com.calverex.smart.sdk.api;

import com.calverex.smart.sdk.bean.LocationInfo;
import com.calverex.smart.sdk.bean.ThingGeoFence;

import java.util.ArrayList;

/**
 * The geofences watched on this phone. A trigger type is 1 (entering), 2 (leaving) or 3 (both);
 * an initial trigger of 0 reports nothing for the side the phone is on when the fence is added.
 */
public interface IThingGeoFenceOperate {
    void addGeoFence(int triggerType, int initialTrigger, LocationInfo info, OnThingGeoFenceStatusListener listener);

    /**
     * Adds many fences with one initialTrigger and no status listener, so no outcome is reported
     * here.
     */
    void addAllGeoFence(ArrayList<ThingGeoFence> geoFences, int initialTrigger);

    void removeGeoFence(String geoFenceId, OnThingGeoFenceStatusListener listener);

    /**
     * Removes every fence watched on this phone; the outcome reaches the listener.
     */
    void removeAllGeoFence(OnThingGeoFenceStatusListener listener);
}
