/*
 * Keeps the business-property beans in a concurrent map keyed by device id and, after each change
 * (batch put, update, either remove, clear), writes the whole map as one JSON array under a single
 * preference key. getDeviceBizPropBeanListFromLocal parses that stored array rather than reading
 * the map.
 */
package com.calverex.sdk.device;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.calverex.smart.android.base.utils.PreferencesUtil;
import com.calverex.smart.home.sdk.bean.DeviceBizPropBean;
import com.calverex.smart.sdk.api.IThingDeviceBizPropBeanListManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The devices' business properties by device id; every change is also written to the local store.
 */
final class DeviceBizPropBeanListManager implements IThingDeviceBizPropBeanListManager {

    static final String LOCAL_KEY = "s_device_biz_prop_list";

    /**
     * A later bean for the same device id replaces the earlier one.
     */
    private final Map<String, DeviceBizPropBean> props = new ConcurrentHashMap<>();

    @Override
    public DeviceBizPropBean getDeviceBizPropBean(String devId) {
        // A null id is answered here because ConcurrentHashMap.get throws on a null key.
        return devId == null ? null : props.get(devId);
    }

    @Override
    public void putDeviceBizPropList(List<DeviceBizPropBean> list) {
        // A null list changes nothing and writes nothing, while an empty list still rewrites the
        // store.
        if (list != null) {
            for (DeviceBizPropBean bean : list) {
                props.put(bean.getDevId(), bean);
            }
            // The store is written once after the whole batch, not once per bean.
            save();
        }
    }

    @Override
    public void update(String devId, DeviceBizPropBean bean) {
        props.put(devId, bean);
        save();
    }

    @Override
    public void remove(String devId) {
        props.remove(devId);
        save();
    }

    @Override
    public void remove(List<String> devIds) {
        for (String devId : devIds) {
            props.remove(devId);
        }
        save();
    }

    @Override
    public void clearByDevId(String devId) {
        remove(devId);
    }

    @Override
    public void clear() {
        props.clear();
        save();
    }

    @Override
    public List<DeviceBizPropBean> getDeviceBizPropBeanListFromLocal() {
        String json = PreferencesUtil.getString(LOCAL_KEY);
        // A missing or empty stored value gives an empty list instead of null.
        return TextUtils.isEmpty(json) ? new ArrayList<>() : JSON.parseArray(json, DeviceBizPropBean.class);
    }

    /**
     * Synchronized so that two writers cannot interleave. Each call snapshots the current values
     * and replaces the whole stored array.
     */
    private synchronized void save() {
        PreferencesUtil.set(LOCAL_KEY, JSON.toJSONString(new ArrayList<>(props.values())));
    }
}
