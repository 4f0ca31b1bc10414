package com.calverex.smart.interior.api;

import com.calverex.smart.android.ble.IThingBleManager;

/**
 * The BLE plug-in, with the members the home area calls: the beacon mesh manager.
 */
public interface IThingBlePlugin {
    IThingBeaconManager getThingBeaconManager();

    IThingBleManager getThingBleManager();
}
