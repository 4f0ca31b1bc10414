/*
 * Keeps the watched fences in a map shared by the add and remove calls, which are synchronized,
 * and by onLocationChanged, which runs on the main looper. GPS updates start when the first fence
 * enters the empty map and stop when the map empties again. Each position is measured against
 * every fence. A fence's first position only records which side of its edge the phone is on, and a
 * later change of side is reported when the fence's trigger type matches it.
 */
package com.calverex.sdk.geofence;

import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

import com.calverex.sdk.core.AbstractComponentService;
import com.calverex.smart.android.base.ApiParams;
import com.calverex.smart.android.network.Business;
import com.calverex.smart.components.annotation.ThingComponentsService;
import com.calverex.smart.interior.api.IThingGeoFenceOperatePlugin;
import com.calverex.smart.sdk.ThingBaseSdk;
import com.calverex.smart.sdk.api.IThingGeoFenceOperate;
import com.calverex.smart.sdk.api.OnThingGeoFenceStatusListener;
import com.calverex.smart.sdk.bean.LocationInfo;
import com.calverex.smart.sdk.bean.ThingGeoFence;

import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Watches geofences on this phone, as proximity alerts over LocationManager's location updates:
 * while any fence is added, the phone's positions are heard; crossing a fence's edge in a
 * direction its trigger type asks for is reported to the cloud (thing.m.linkage.pass.fence.report,
 * {"geofenceId", "type": "enter" | "exit"}).
 */
@ThingComponentsService(IThingGeoFenceOperatePlugin.class)
public class ThingGeoFenceOperatePlugin extends AbstractComponentService
        implements IThingGeoFenceOperatePlugin, IThingGeoFenceOperate, LocationListener {

    static final String API_FENCE_REPORT = "thing.m.linkage.pass.fence.report";

    /**
     * One watched fence: its place and radius, its trigger type (1 reports entering, 2 leaving, 3
     * both) and the side of its edge last seen.
     */
    private static final class Fence {
        final LocationInfo info;
        final int triggerType;
        /** Null until the first position is heard. */
        Boolean inside;

        Fence(LocationInfo info, int triggerType) {
            this.info = info;
            this.triggerType = triggerType;
        }
    }

    /**
     * Concurrent so that onLocationChanged, which takes no lock, can walk the fences while other
     * threads add or remove them.
     */
    private final Map<String, Fence> fences = new ConcurrentHashMap<>();
    private final Business business = new Business();

    @Override
    public void init(Application application) {
    }

    @Override
    public void dependencies() {
    }

    @Override
    public IThingGeoFenceOperate getGeoFenceOperateInstance() {
        return this;
    }

    private LocationManager locationManager() {
        return (LocationManager) ThingBaseSdk.getApplication().getSystemService(Context.LOCATION_SERVICE);
    }

    @Override
    public synchronized void addGeoFence(int triggerType, int initialTrigger, LocationInfo info, OnThingGeoFenceStatusListener listener) {
        try {
            // Updates are asked for only while the map is empty, so one registration serves all
            // fences; with zero time and distance limits every GPS fix is delivered, on the main
            // thread.
            if (fences.isEmpty()) {
                locationManager().requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, this, Looper.getMainLooper());
            }
            // Adding the same id again replaces the fence, so its side is forgotten and the next
            // position only records it. If the request above throws, for example a
            // SecurityException without location permission, no fence is stored and the listener
            // hears the error.
            fences.put(info.getGeoFenceId(), new Fence(info, triggerType));
        } catch (RuntimeException e) {
            if (listener != null) {
                listener.onFail(e);
            }
            return;
        }
        if (listener != null) {
            listener.onSuccess();
        }
    }

    @Override
    public void addAllGeoFence(ArrayList<ThingGeoFence> geoFences, int initialTrigger) {
        if (geoFences == null) {
            return;
        }
        for (ThingGeoFence fence : geoFences) {
            LocationInfo info = new LocationInfo();
            info.setGeoFenceId(fence.getGeoFenceId());
            info.setAddress(fence.getAddress());
            info.setLat(fence.getLat());
            info.setLng(fence.getLng());
            info.setGeoFenceRadius(fence.getRadius());
            // With a null listener, a fence that fails to add is dropped without notice and the
            // loop goes on to the next one.
            addGeoFence(fence.getTriggerType(), initialTrigger, info, null);
        }
    }

    @Override
    public synchronized void removeGeoFence(String geoFenceId, OnThingGeoFenceStatusListener listener) {
        // Updates stop only when this removal left the map empty; an unknown id changes nothing
        // but still reports success.
        if (fences.remove(geoFenceId) != null && fences.isEmpty()) {
            locationManager().removeUpdates(this);
        }
        if (listener != null) {
            listener.onSuccess();
        }
    }

    @Override
    public synchronized void removeAllGeoFence(OnThingGeoFenceStatusListener listener) {
        if (!fences.isEmpty()) {
            fences.clear();
            locationManager().removeUpdates(this);
        }
        if (listener != null) {
            listener.onSuccess();
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        for (Fence fence : fences.values()) {
            float[] distance = new float[1];
            Location.distanceBetween(location.getLatitude(), location.getLongitude(),
                    fence.info.getLat(), fence.info.getLng(), distance);
            // distanceBetween writes the distance in meters into distance[0]. With radius 100, a
            // point 80 m away is inside and one 150 m away is outside.
            boolean inside = distance[0] <= fence.info.getGeoFenceRadius();
            Boolean was = fence.inside;
            fence.inside = inside;
            // No report for the first position (was is null) or when the side did not change.
            if (was == null || was == inside) {
                continue;
            }
            // Going from outside to inside gives 1, which is reported for trigger types 1 and 3;
            // the request is sent without waiting for or reading its answer.
            int crossing = inside ? 1 : 2;
            if (fence.triggerType == crossing || fence.triggerType == 3) {
                ApiParams params = new ApiParams(API_FENCE_REPORT, "1.0");
                params.setSessionRequire(true);
                params.putPostData("geofenceId", fence.info.getGeoFenceId());
                params.putPostData("type", inside ? "enter" : "exit");
                business.asyncRequest(params);
            }
        }
    }
}
