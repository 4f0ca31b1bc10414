package com.calverex.smart.android.ble;

/**
 * Controls one scanned device over BLE.
 */
public interface IThingBleCommRodCtrl {
}
