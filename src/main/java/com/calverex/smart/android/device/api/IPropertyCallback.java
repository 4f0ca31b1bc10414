package com.calverex.smart.android.device.api;

/**
 * Hears a device's properties.
 */
public interface IPropertyCallback<T> {
}
