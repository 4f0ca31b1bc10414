package com.calverex.smart.android.device.api;

/**
 * Hears a device's data-point statistics.
 */
public interface IGetDataPointStatCallback {
}
