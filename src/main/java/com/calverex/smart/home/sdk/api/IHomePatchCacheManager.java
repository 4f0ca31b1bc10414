/*
 * Caches device business properties by device id and, in several methods, by home id. It lets
 * callers read one bean or a list, update one device's OTA status, store a list, and remove
 * entries per device, per home or all at once.
 */
package com.calverex.smart.home.sdk.api;

import com.calverex.smart.home.sdk.bean.DeviceBizPropBean;

import java.util.List;

/**
 * The cache of device business properties per home.
 */
public interface IHomePatchCacheManager {
    void remove(@Deprecated Long homeId, String devId);

    void clear(Long homeId);

    void clear();

    /**
     * This overload's home id is marked deprecated; the overload that takes only the device id
     * needs none.
     */
    DeviceBizPropBean getDeviceBizPropBean(@Deprecated Long homeId, String devId);

    void removeDevBizPropBeanInHome(Long homeId);

    DeviceBizPropBean getDeviceBizPropBean(String devId);

    /**
     * Changes only the OTA upgrade status of the cached bean for that device.
     */
    void update(String devId, int otaUpgradeStatus);

    List<DeviceBizPropBean> getDeviceBizPropBeanListFromLocal(@Deprecated Long homeId);

    List<DeviceBizPropBean> getDeviceBizPropBeanList(Long homeId);

    void putDeviceBizPropList(@Deprecated Long homeId, List<DeviceBizPropBean> propBeanList);
}
