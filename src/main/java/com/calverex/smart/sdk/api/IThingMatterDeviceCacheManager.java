/*
 * Keeps ThingMatterDeviceBean entries that are fetched or removed either by a pair of longs or by
 * one String, and getDevId maps a fabricId and nodeId pair to a device id.
 */
package com.calverex.smart.sdk.api;

import com.calverex.smart.sdk.bean.ThingMatterDeviceBean;
import java.util.List;

public interface IThingMatterDeviceCacheManager {
    void addMatterDevice(ThingMatterDeviceBean thingMatterDeviceBean);

    void addMatterDevices(List<ThingMatterDeviceBean> list);

    ThingMatterDeviceBean getMatterDeviceBean(long l, long l1);

    boolean remove(long l, long l1);

    ThingMatterDeviceBean getMatterDeviceBean(String s);

    boolean remove(String s);

    String getDevId(long fabricId, long nodeId);

    void removeCacheAndConnection(String devId);
}
