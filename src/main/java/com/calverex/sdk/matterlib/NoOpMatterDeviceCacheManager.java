/*
 * Implements the Matter device cache interface without storing anything: adds and removal of cache
 * and connection do nothing, lookups return null, and removals report false.
 */
package com.calverex.sdk.matterlib;

import com.calverex.smart.sdk.api.IThingMatterDeviceCacheManager;
import com.calverex.smart.sdk.bean.ThingMatterDeviceBean;

import java.util.List;

public class NoOpMatterDeviceCacheManager implements IThingMatterDeviceCacheManager {

    @Override
    public void addMatterDevice(ThingMatterDeviceBean thingMatterDeviceBean) {

    }

    @Override
    public void addMatterDevices(List<ThingMatterDeviceBean> list) {

    }

    @Override
    public ThingMatterDeviceBean getMatterDeviceBean(long l, long l1) {
        return null;
    }

    @Override
    public boolean remove(long l, long l1) {
        return false;
    }

    @Override
    public ThingMatterDeviceBean getMatterDeviceBean(String s) {
        return null;
    }

    @Override
    public boolean remove(String s) {
        return false;
    }

    /**
     * Returns an empty string, not null, for every fabric and node pair.
     */
    @Override
    public String getDevId(long fabricId, long nodeId) {
        return "";
    }

    @Override
    public void removeCacheAndConnection(String devId) {

    }
}
