/*
 * A single session-bound call, thing.m.linkage.geofence.list version 1.0, returns the fences. The
 * answer is read as an array of ThingGeoFence and handed to the listener, or the error message is
 * handed over on failure. Nothing is stored or watched here, and init and dependencies do nothing.
 */
package com.calverex.sdk.geofence;

import android.app.Application;

import com.calverex.sdk.core.AbstractComponentService;
import com.calverex.smart.android.base.ApiParams;
import com.calverex.smart.android.network.Business;
import com.calverex.smart.android.network.http.BusinessResponse;
import com.calverex.smart.components.annotation.ThingComponentsService;
import com.calverex.smart.interior.api.IThingGeoFencePlugin;
import com.calverex.smart.sdk.api.IThingGeoFence;
import com.calverex.smart.sdk.api.OnThingGeoFencesListener;
import com.calverex.smart.sdk.bean.ThingGeoFence;

import java.util.ArrayList;

/**
 * The geofence plug-in: fetches the user's geofences from the cloud.
 */
@ThingComponentsService(IThingGeoFencePlugin.class)
public class ThingGeoFencePlugin extends AbstractComponentService implements IThingGeoFencePlugin, IThingGeoFence {

    static final String API_GEOFENCE_LIST = "thing.m.linkage.geofence.list";

    private final Business business = new Business();

    @Override
    public void init(Application application) {
    }

    @Override
    public void dependencies() {
    }

    /**
     * The plug-in is its own geofence API object, so every caller gets this same instance.
     */
    @Override
    public IThingGeoFence getGeoFenceInstance() {
        return this;
    }

    @Override
    public void batchRegisterGeoFenceFromRemote(OnThingGeoFencesListener listener) {
        ApiParams params = new ApiParams(API_GEOFENCE_LIST, "1.0");
        params.setSessionRequire(true);
        // The listener is not kept after the answer, and onError receives only the message, not
        // the error code.
        business.asyncArrayList(params, ThingGeoFence.class, new Business.ResultListener<ArrayList<ThingGeoFence>>() {
            @Override
            public void onFailure(BusinessResponse response, ArrayList<ThingGeoFence> result, String apiName) {
                listener.onError(response.getErrorMsg());
            }

            @Override
            public void onSuccess(BusinessResponse response, ArrayList<ThingGeoFence> result, String apiName) {
                listener.onSuccess(result);
            }
        });
    }
}
