package com.calverex.smart.sdk.api;

import com.calverex.smart.sdk.bean.DeviceBean;

/**
 * Queries for the capabilities of a single device. Every method takes the DeviceBean to inspect.
 */
public interface IDeviceExtCap {

    /**
     * Check whether the device supports Bluetooth Mesh
     * @return {@link boolean} true is mesh, false is not mesh
     */
    boolean supportBleMesh(DeviceBean deviceBean);

    /**
     * Get the BLE group type of a device
     *
     * @param deviceBean The device needs check ext capability.
     * @return the BLE group type
     */
    int getBleGroupTypeByDevice(DeviceBean deviceBean);

    /**
     * Check if a device supports BLE beacon capabilities
     *
     * @param deviceBean  The device needs check ext capability.
     * @return {@link boolean} {@code true } Device supports BLE beacon capabilities
     * {@code false } Device does not support BLE beacon capabilities
     */
    boolean supportBleBeacon(DeviceBean deviceBean);

    /**
     * Check if a device supports BLE group capabilities
     *
     * @return {@link boolean} {@code true } Device supports BLE group capabilities
     * {@code false } Device does not support BLE group capabilities
     */
    boolean supportBleGroup(DeviceBean devBean);

    /**
     * Check if a device supports long range capabilities
     *
     * @return {@link boolean} {@code true } Device supports long range
     *         {@code false } Device does not support long range
     */
    public boolean supportLongRange(DeviceBean devBean);
}
