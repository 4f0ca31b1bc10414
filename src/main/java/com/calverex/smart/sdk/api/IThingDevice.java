package com.calverex.smart.sdk.api;

/**
 * One device: send it data points (JSON text such as {"1":true}), hear it, remove it.
 */
public interface IThingDevice {
    void publishDps(String dps, IResultCallback callback);

    void registerDevListener(IDevListener listener);

    void unRegisterDevListener();

    void removeDevice(IResultCallback callback);
}
