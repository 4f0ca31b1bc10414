package com.calverex.smart.interior.api;

import com.calverex.smart.android.ble.IThingBleManager;

/**
 * The BLE plug-in.
 */
public interface IThingBlePlugin {
    IThingBleManager getThingBleManager();
}
