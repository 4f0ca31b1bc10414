package com.calverex.smart.sdk.api;

import java.util.Map;

/**
 * callback the change of devices
 *
 */
public abstract class IDevExtendListener implements IDevListener {
    /**
     * Legacy callbacks are empty no-ops here. Subclasses get updates through the extended
     * overloads below.
     */
    @Override
    public void onDpUpdate(String devId, String dpStr) {

    }

    @Override
    public void onStatusChanged(String devId, boolean online) {

    }

    @Override
    public void onNetworkStatusChanged(String devId, boolean status) {

    }

    /**
     * onAdded, the extended onDpUpdate, the extended onStatusChanged and onRemoved stay abstract,
     * so every subclass must implement them.
     */
    @Override
    public void onDevInfoUpdate(String devId) {

    }

    /**
     * callback the change of devices
     *
     * @param devId devId The  union of the devices
     */
    public abstract void onAdded(String devId);

    /**
     * callback the change of devices
     *
     * @param devId                 devId The  union of the devices
     * @param dpStr                 dpStr Devices bind to the status of the  dps
     * @param dpCodeTimestampsMap   dpCodeTimestampsMap The timestamp of the  dps change
     * @param source                the source of the message
     */
    public abstract void onDpUpdate(String devId, String dpStr, Map<String,Long> dpCodeTimestampsMap, int source);

    /**
     * callback the change of devices
     *
     * @param devId devId Devices Unique id
     * @param isOnline whether the device is online
     * @param status the source of the status change
     */
    public abstract void onStatusChanged(String devId, boolean isOnline, int status);

    /**
     *  Device remove
     *  callback the change of devices
     * @param devId Devices Unique id
     */
    @Override
    public abstract void onRemoved(String devId);
}
