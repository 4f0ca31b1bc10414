/*
 * Component service registered under IThingQuicPlugin. It hands out the shared
 * ThingSmartQuicManager singleton and reports QUIC as available when the Cronet provider installer
 * class can be loaded; init and dependencies do nothing.
 */
package com.calverex.smart.android.network.quic;

import android.app.Application;

import com.calverex.sdk.core.AbstractComponentService;
import com.calverex.smart.components.annotation.ThingComponentsService;

@ThingComponentsService(IThingQuicPlugin.class)
class ThingQuicPlugin extends AbstractComponentService implements IThingQuicPlugin {

    public ThingQuicPlugin() {
    }

    @Override
    public void init(Application application) {

    }

    @Override
    public void dependencies() {
        return;
    }

    @Override
    public IThingSmartQuicManager getThingSmartQuicManager() {
        return ThingSmartQuicManager.getInstance();
    }

    @Override
    public boolean isAvailable() {
        return CronetInstaller.isAvailable();
    }

}
