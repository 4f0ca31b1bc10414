/*
 * Component service registered under the regions marker interface; it declares no dependencies
 * and, on init, turns on the network layer's neutral domain switch.
 */
package com.calverex.sdk.regions;

import android.app.Application;

import com.calverex.sdk.core.AbstractComponentService;
import com.calverex.smart.android.network.ThingSmartNetWork;
import com.calverex.smart.components.annotation.ThingComponentsService;

@ThingComponentsService(IThingRegionsPlugin.class)
public class ThingRegionsPlugin extends AbstractComponentService implements IThingRegionsPlugin {

    @Override
    public void dependencies() {

    }

    @Override
    public void init(Application application) {
        // Any Throwable from enabling the switch is caught and ignored, so init returns normally.
        try {
            ThingSmartNetWork.setNeutralDomainSwitch(true);
        } catch (Throwable e) {
        }
    }
}
