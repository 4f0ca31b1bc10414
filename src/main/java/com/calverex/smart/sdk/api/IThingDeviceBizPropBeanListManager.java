package com.calverex.smart.sdk.api;

import com.calverex.smart.home.sdk.bean.DeviceBizPropBean;

import java.util.List;

/**
 * The devices' business properties, by device id, kept in memory and in the local store.
 */
public interface IThingDeviceBizPropBeanListManager {
    DeviceBizPropBean getDeviceBizPropBean(String devId);

    void putDeviceBizPropList(List<DeviceBizPropBean> list);

    /**
     * Replaces the bean kept under devId with the one given.
     */
    void update(String devId, DeviceBizPropBean bean);

    void remove(String devId);

    void remove(List<String> devIds);

    void clearByDevId(String devId);

    void clear();

    /**
     * Reads from the local store rather than from the beans kept in memory.
     */
    List<DeviceBizPropBean> getDeviceBizPropBeanListFromLocal();
}
