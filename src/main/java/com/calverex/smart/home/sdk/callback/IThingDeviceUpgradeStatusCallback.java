package com.calverex.smart.home.sdk.callback;

public interface IThingDeviceUpgradeStatusCallback {
}
