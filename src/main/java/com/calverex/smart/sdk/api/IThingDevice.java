package com.calverex.smart.sdk.api;

/**
 * One device: send it data points (JSON text such as {"1":true}), hear it, remove it.
 */
public interface IThingDevice {
    /**
     * dps is JSON text keyed by dp id; the outcome reaches callback.
     */
    void publishDps(String dps, IResultCallback callback);

    void registerDevListener(IDevListener listener);

    /**
     * Takes no listener argument, so it cannot name which registered listener to drop.
     */
    void unRegisterDevListener();

    void removeDevice(IResultCallback callback);

    /**
     * Sends an infrared sub-device's action through this device (its infrared gateway).
     */
    void infraredPublishDps(String subDeviceId, String actionDps, String reportDps, IResultCallback callback);
}
