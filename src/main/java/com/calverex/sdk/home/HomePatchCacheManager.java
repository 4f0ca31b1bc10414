/*
 * Implements IHomePatchCacheManager as a lazily created singleton that forwards every operation to
 * the device plugin's biz-prop list manager, which is keyed by device id. Operations scoped to a
 * home first read that home's device list from ThingHomeRelationCacheManager and then act on each
 * device id, while the methods whose homeId is marked deprecated ignore it entirely. If the plugin
 * or its device list manager was missing at construction, the manager field stays null and every
 * method does nothing or returns null or an empty list.
 */
package com.calverex.sdk.home;

import com.calverex.sdk.core.PluginManager;
import com.calverex.sdk.home.cache.ThingHomeRelationCacheManager;
import com.calverex.smart.android.common.utils.L;
import com.calverex.smart.home.sdk.api.IHomePatchCacheManager;
import com.calverex.smart.home.sdk.bean.DeviceBizPropBean;
import com.calverex.smart.interior.api.IThingDevicePlugin;
import com.calverex.smart.sdk.api.IThingDeviceBizPropBeanListManager;
import com.calverex.smart.sdk.api.IThingDeviceListManager;
import com.calverex.smart.sdk.bean.DeviceBean;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class HomePatchCacheManager implements IHomePatchCacheManager {

    public static final String TAG = "ThingHomePatchCacheManager";

    /**
     * volatile makes the double-checked lock in getInstance publish a fully constructed object to
     * other threads.
     */
    public static volatile HomePatchCacheManager instance;

    /**
     * Looked up only once, in the constructor, and never refreshed, so a plugin that becomes
     * available later is not picked up by the existing singleton.
     */
    public IThingDeviceBizPropBeanListManager bizPropBeanListManager;

    public HomePatchCacheManager() {
        IThingDevicePlugin thingDevicePlugin = PluginManager.service(IThingDevicePlugin.class);
        if (thingDevicePlugin != null) {
            IThingDeviceListManager thingDeviceListManager = thingDevicePlugin.getThingSmartDeviceInstance();
            if (thingDeviceListManager != null) {
                this.bizPropBeanListManager = thingDeviceListManager.getThingDeviceBizPropBeanListManager();
            }
        }
    }

    /**
     * The second null check inside the lock stops two threads that both saw null from creating two
     * instances.
     */
    public static IHomePatchCacheManager getInstance() {
        if (instance == null) {
            synchronized (HomePatchCacheManager.class) {
                if (instance == null) {
                    instance = new HomePatchCacheManager();
                }
            }
        }
        return instance;
    }

    @Override
    public void remove(@Deprecated Long homeId, String devId) {
        if (this.bizPropBeanListManager != null) {
            this.bizPropBeanListManager.remove(devId);
        }
    }

    @Override
    public void clear(Long homeId) {
        // Clears the entries for the devices the relation cache currently lists in this home, so a
        // device already moved out of that home keeps its entry.
        List<DeviceBean> deviceList = ThingHomeRelationCacheManager.getInstance().getDevList(homeId);

        // The size is turned into text only for the log line, and "0" is logged when the home is
        // not cached.
        String devListSize = 0 + "";
        if (deviceList != null) {
            devListSize = deviceList.size() + "";
        }

        L.d(TAG, String.format(Locale.ENGLISH, "clear, dev list：%s in home %s: ", devListSize, homeId));
        // Logging happens before this return, so a missing home still shows up in the log with a
        // count of 0.
        if (deviceList == null || this.bizPropBeanListManager == null) {
            return;
        }
        for (DeviceBean deviceBean : deviceList) {
            this.bizPropBeanListManager.clearByDevId(deviceBean.getDevId());
        }
    }

    @Override
    public void clear() {
        if (this.bizPropBeanListManager != null) {
            this.bizPropBeanListManager.clear();
        }
    }

    @Override
    public DeviceBizPropBean getDeviceBizPropBean(@Deprecated Long homeId, String devId) {
        return getDeviceBizPropBean(devId);
    }

    @Override
    public void removeDevBizPropBeanInHome(Long homeId) {
        List<DeviceBean> deviceList = ThingHomeRelationCacheManager.getInstance().getDevList(homeId);
        String devListSize = 0 + "";
        if (deviceList != null) {
            devListSize = deviceList.size() + "";
        }
        L.d(TAG, String.format(Locale.ENGLISH, "removeDevBizPropBeanInHome, dev list：%s in home %s: ", devListSize, homeId));
        if (deviceList == null || this.bizPropBeanListManager == null) {
            return;
        }
        // Gathers every device id first and removes them in a single batch call.
        List<String> idList = new ArrayList<>();
        for (DeviceBean deviceBean : deviceList) {
            idList.add(deviceBean.getDevId());
        }
        bizPropBeanListManager.remove(idList);
    }

    @Override
    public DeviceBizPropBean getDeviceBizPropBean(String devId) {
        // A null device id returns null rather than being passed on to the manager.
        if (this.bizPropBeanListManager == null || devId == null) {
            return null;
        }
        DeviceBizPropBean bizPropBean = bizPropBeanListManager.getDeviceBizPropBean(devId);
        return bizPropBean;
    }

    @Override
    public void update(String devId, int otaUpgradeStatus) {
        if (null == this.bizPropBeanListManager || devId == null) {
            return;
        }

        // Reads the existing entry, changes its OTA status and writes it back under its own device
        // id. A device with no entry gets nothing new created.
        DeviceBizPropBean propBean = bizPropBeanListManager.getDeviceBizPropBean(devId);
        if (propBean != null) {
            propBean.setOtaUpgradeStatus(otaUpgradeStatus);
            bizPropBeanListManager.update(propBean.getDevId(), propBean);
        }

    }

    @Override
    public List<DeviceBizPropBean> getDeviceBizPropBeanListFromLocal(@Deprecated Long homeId) {
        if (this.bizPropBeanListManager != null) {
            return this.bizPropBeanListManager.getDeviceBizPropBeanListFromLocal();
        }
        // A fresh empty list is returned when no manager is available, so callers never receive
        // null.
        return new ArrayList<>();
    }

    @Override
    public List<DeviceBizPropBean> getDeviceBizPropBeanList(Long homeId) {
        // The result keeps the order of the home's device list and skips devices that have no
        // biz-prop entry, so it can be shorter than the device list.
        List<DeviceBean> deviceList = ThingHomeRelationCacheManager.getInstance().getDevList(homeId);
        String devListSize = 0 + "";
        if (deviceList != null) {
            devListSize = deviceList.size() + "";
        }
        L.d(TAG, String.format(Locale.ENGLISH, "getDeviceBizPropBeanList, dev list：%s in home %s: ", devListSize, homeId));
        if (deviceList == null || this.bizPropBeanListManager == null) {
            return new ArrayList<>();
        }
        List<DeviceBizPropBean> pairList = new ArrayList<>();

        for (DeviceBean deviceBean : deviceList) {
            DeviceBizPropBean pair = bizPropBeanListManager.getDeviceBizPropBean(deviceBean.getDevId());
            if (pair != null) {
                pairList.add(pair);
            }
        }
        return pairList;
    }

    @Override
    public void putDeviceBizPropList(@Deprecated Long homeId, List<DeviceBizPropBean> propBeanList) {
        if (this.bizPropBeanListManager != null) {
            this.bizPropBeanListManager.putDeviceBizPropList(propBeanList);
        }
    }
}
