package com.calverex.smart.interior.device;

import com.calverex.smart.interior.device.bean.GroupRespBean;
import com.calverex.smart.sdk.bean.DeviceBean;
import com.calverex.smart.sdk.bean.GroupBean;

import java.util.List;

/**
 * The cached groups, as the cloud described them and as the app sees them.
 */
public interface IThingGroupCacheManager {
    GroupBean getGroupBean(long groupId);

    List<GroupBean> getGroupList();

    /**
     * The member devices of that group, as DeviceBean.
     */
    List<DeviceBean> getDeviceBeanList(long groupId);

    GroupRespBean getGroupRespBean(long groupId);

    List<GroupRespBean> getGroupRespBeanList();

    /**
     * Adds cloud-described groups to the cache.
     */
    void addGroupList(List<GroupRespBean> groups);
}
