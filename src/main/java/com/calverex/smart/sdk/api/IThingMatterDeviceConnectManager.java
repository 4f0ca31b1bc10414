/*
 * DeviceBean.getCommunicationOnline asks isOnline with the device's own id for its THING_MATTER
 * case, and MatterOnlineListener instances registered here hear online changes as a device id with
 * a flag.
 */
package com.calverex.smart.sdk.api;

/**
 * Online state and CASE connections of Matter devices.
 */
public interface IThingMatterDeviceConnectManager {
    void registerMatterOnlineListener(MatterOnlineListener listener);

    void unregisterMatterOnlineListener(MatterOnlineListener listener);

    boolean isOnline(String devId);

    void connect(String devId, IMatterConnectedCallback connectedCallback);

    boolean isDiscovered(String devId);

    void addOperationalDeviceDiscoveryListener(IOperationalDeviceDiscoveryListener listener);

    void disconnect(String devId);

    void queryBridgeDeviceReachableStatus(String gatewayId);
}
