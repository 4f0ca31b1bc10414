package com.calverex.smart.home.sdk.callback;

/**
 * Hears a device's firmware upgrade state.
 */
public interface IThingDeviceUpgradeStatusCallback {
}
