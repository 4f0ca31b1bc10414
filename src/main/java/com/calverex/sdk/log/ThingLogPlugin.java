/*
 * Forwards each logged event to CfgEventAnalysisImpl under the fixed tag "event"; init and
 * dependencies do nothing.
 */
package com.calverex.sdk.log;

import android.app.Application;

import com.calverex.sdk.core.AbstractComponentService;
import com.calverex.sdk.log.cfgLog.CfgEventAnalysisImpl;
import com.calverex.smart.components.annotation.ThingComponentsService;
import com.calverex.smart.interior.log.IThingLogPlugin;

import java.util.HashMap;
import java.util.Map;

/**
 * The log plug-in: each event goes to the cloud's real-time log through CfgEventAnalysisImpl.
 */
@ThingComponentsService(IThingLogPlugin.class)
public class ThingLogPlugin extends AbstractComponentService implements IThingLogPlugin {

    private static final String EVENT_TAG = "event";

    @Override
    public void init(Application application) {
    }

    @Override
    public void dependencies() {
    }

    @Override
    public void event(String eventId, Map<String, ?> attributes) {
        // Passes a shallow copy, so the caller's later changes to its map don't reach the logger;
        // a null map is passed on as null.
        Map<String, Object> copy = attributes == null ? null : new HashMap<>(attributes);
        CfgEventAnalysisImpl.INSTANCE.event(EVENT_TAG, eventId, copy, null);
    }
}
