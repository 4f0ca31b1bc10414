package com.calverex.smart.android.ble.api;

/**
 * Hears a BLE pairing.
 */
public interface OnBleActivatorListener {
}
