package com.calverex.smart.interior.api;

/**
 * The BLE plug-in, with the members the home area calls: the beacon mesh manager.
 */
public interface IThingBlePlugin {
    IThingBeaconManager getThingBeaconManager();
}
