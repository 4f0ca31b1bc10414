package com.calverex.smart.interior.device;

import com.calverex.smart.interior.device.bean.DeviceRespBean;
import com.calverex.smart.sdk.bean.DeviceBean;

import java.util.List;
import java.util.Map;

/**
 * The cached devices, as the cloud described them and as the app sees them.
 */
public interface IThingDevListCacheManager {
    /**
     * DeviceBean is the app's view; DeviceRespBean below is the cloud's description of the same
     * device.
     */
    DeviceBean getDev(String devId);

    List<DeviceBean> getDevList();

    DeviceRespBean getDevRespBean(String devId);

    List<DeviceRespBean> getDevRespBeanList();

    /**
     * The devices whose parent (gateway) is that device.
     */
    List<DeviceBean> getSubDevList(String parentDevId);

    List<DeviceRespBean> getSubDevRespList(String parentDevId);

    /**
     * The sub-device of that gateway (or node of that mesh) with that node id, null for none.
     */
    DeviceRespBean getSubDev(String parentDevId, String nodeId);

    /**
     * The node of that mesh with that node id, null for none.
     */
    DeviceBean getDev(String meshId, String nodeId);

    /** The devices behind each Matter bridge: bridge id, then the bridged devices by device id. */
    Map<String, Map<String, DeviceRespBean>> getBridgedMatterDevices();

    /**
     * Looks a device up by uuid instead of device id.
     */
    DeviceRespBean getDevByUuid(String uuid);
}
