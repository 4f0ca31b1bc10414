/*
 * Holds each group's cloud description by id, with every method locked on this manager. GroupBean
 * values are built fresh on each read by pairing a description with the member devices the device
 * cache knows at that moment. They reflect later device cache changes only when asked for again.
 */
package com.calverex.sdk.group;

import com.calverex.sdk.core.PluginManager;
import com.calverex.smart.interior.api.IThingDevicePlugin;
import com.calverex.smart.interior.device.IThingGroupCacheManager;
import com.calverex.smart.interior.device.bean.GroupRespBean;
import com.calverex.smart.sdk.bean.DeviceBean;
import com.calverex.smart.sdk.bean.GroupBean;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The groups the app knows, as the cloud described them, seen with their member devices from the
 * device cache.
 */
public final class GroupCacheManager implements IThingGroupCacheManager {

    /**
     * Insertion order, so lists come back in the order groups were first added; putting an id
     * again replaces its value but keeps its place.
     */
    private final Map<Long, GroupRespBean> groups = new LinkedHashMap<>();

    @Override
    public synchronized GroupBean getGroupBean(long groupId) {
        GroupRespBean resp = groups.get(groupId);
        return resp == null ? null : new GroupBean(resp, getDeviceBeanList(groupId));
    }

    @Override
    public synchronized List<GroupBean> getGroupList() {
        List<GroupBean> list = new ArrayList<>();
        for (GroupRespBean resp : groups.values()) {
            list.add(new GroupBean(resp, getDeviceBeanList(resp.getId())));
        }
        return list;
    }

    /**
     * The members the device cache knows, in the group's order.
     */
    @Override
    public synchronized List<DeviceBean> getDeviceBeanList(long groupId) {
        List<DeviceBean> list = new ArrayList<>();
        GroupRespBean resp = groups.get(groupId);
        // An unknown group or a missing member list gives an empty list, never null.
        if (resp == null || resp.getDevIds() == null) {
            return list;
        }
        IThingDevicePlugin devices = PluginManager.service(IThingDevicePlugin.class);
        for (String devId : resp.getDevIds()) {
            // Ids the device cache does not know are skipped: members a, b and c with only a and c
            // cached give [a, c].
            DeviceBean device = devices.getDevListCacheManager().getDev(devId);
            if (device != null) {
                list.add(device);
            }
        }
        return list;
    }

    @Override
    public synchronized GroupRespBean getGroupRespBean(long groupId) {
        return groups.get(groupId);
    }

    @Override
    public synchronized List<GroupRespBean> getGroupRespBeanList() {
        return new ArrayList<>(groups.values());
    }

    @Override
    public synchronized void addGroupList(List<GroupRespBean> list) {
        for (GroupRespBean group : list) {
            // A later group with the same id overwrites the earlier one, including one earlier in
            // the same list.
            groups.put(group.getId(), group);
        }
    }
}
