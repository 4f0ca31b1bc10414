/*
 * Registers the BLE plug-in as the component service behind IThingBlePlugin and declares that the
 * device plug-in must be present. The beacon manager is built with the object, so it exists from
 * the start. The BLE manager is only made in init, after the protocol layer is given the
 * application context. Until init runs, getThingBleManager returns null.
 */
package com.calverex.sdk.ble;

import android.app.Application;

import com.calverex.sdk.beacon.ThingBeaconManager;
import com.calverex.sdk.ble.core.BleProtocolInit;
import com.calverex.sdk.core.AbstractComponentService;
import com.calverex.smart.android.ble.IThingBleManager;
import com.calverex.smart.components.annotation.ThingComponentsService;
import com.calverex.smart.interior.api.IThingBeaconManager;
import com.calverex.smart.interior.api.IThingBlePlugin;
import com.calverex.smart.interior.api.IThingDevicePlugin;

/**
 * The BLE plug-in: its manager reaches the cached devices over BLE; its beacon manager keeps the
 * home's beacon meshes.
 */
@ThingComponentsService(IThingBlePlugin.class)
public class ThingBlePlugin extends AbstractComponentService implements IThingBlePlugin {

    private ThingBleManager manager;
    private final ThingBeaconManager beaconManager = new ThingBeaconManager();

    @Override
    public void dependencies() {
        dependsOn(IThingDevicePlugin.class);
    }

    @Override
    public void init(Application application) {
        BleProtocolInit.getInstance().setContext(application);
        manager = new ThingBleManager();
    }

    @Override
    public IThingBleManager getThingBleManager() {
        return manager;
    }

    @Override
    public IThingBeaconManager getThingBeaconManager() {
        return beaconManager;
    }
}
