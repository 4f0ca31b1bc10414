package com.calverex.smart.interior.api;

import com.calverex.smart.android.ble.IThingBleManager;

/**
 * The BLE plug-in: the BLE manager and the beacon mesh manager.
 */
public interface IThingBlePlugin {
    /**
     * Beacon meshes and general BLE are handed out as separate managers.
     */
    IThingBeaconManager getThingBeaconManager();

    IThingBleManager getThingBleManager();
}
