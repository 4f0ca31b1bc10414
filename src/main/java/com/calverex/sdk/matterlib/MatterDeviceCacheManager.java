/*
 * In-memory singleton cache of ThingMatterDeviceBean records, indexed two ways: by device id, and
 * by a "fabricId_nodeId" string that maps back to a device id. Adds write both maps, lookups by
 * fabric and node pass through the key map into the device map, and removals by either key clear
 * both entries. getDeviceBean and removeCacheAndConnection hand off to the device plugin's list
 * cache and the connect manager instead of these maps.
 */
package com.calverex.sdk.matterlib;

import android.text.TextUtils;

import com.calverex.sdk.core.PluginManager;
import com.calverex.sdk.matter.presenter.ThingMatterDeviceConnectManager;
import com.calverex.smart.android.common.utils.L;
import com.calverex.smart.interior.api.IThingDevicePlugin;
import com.calverex.smart.interior.device.IThingDevListCacheManager;
import com.calverex.smart.sdk.api.IThingMatterDeviceCacheManager;
import com.calverex.smart.sdk.bean.DeviceBean;
import com.calverex.smart.sdk.bean.ThingMatterDeviceBean;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class MatterDeviceCacheManager implements IThingMatterDeviceCacheManager {
    public final static String SEPARATOR = "_";
    public final static String TAG = "thing_matter _ThingMatterDeviceCacheManager";

    /**
     * Primary store keyed by device id; the beans held here are the values that lookups return.
     */
    public final Map<String, ThingMatterDeviceBean> devicesById;
    /**
     * Maps "fabricId_nodeId" strings to device ids; for example fabric 1 and node 42 give the key
     * "1_42".
     */
    public final Map<String, String> devIdByNodeKey;

    public static MatterDeviceCacheManager getInstance() {
        return MatterDeviceCacheManager.InstanceHolder.INSTANCE;
    }

    public MatterDeviceCacheManager() {
        devicesById = new ConcurrentHashMap<>();
        devIdByNodeKey = new ConcurrentHashMap<>();
    }

    /**
     * matter 设备信息存入缓存
     *
     * @param matterDeviceBean matter 设备信息
     */
    @Override
    public synchronized void addMatterDevice(ThingMatterDeviceBean matterDeviceBean) {
        // A null bean or one with an empty device id is logged and skipped, so neither map
        // changes.
        if (matterDeviceBean == null || TextUtils.isEmpty(matterDeviceBean.getDevId())) {
            L.e(TAG, "matterDeviceBean is empty or deviceId is null.");
            return;
        }

        devicesById.put(matterDeviceBean.getDevId(), matterDeviceBean);
        // Adding another bean with the same fabric and node but a new device id points the key at
        // the new id. The older bean stays in devicesById.
        String devKey = matterDeviceBean.getFabricId() + SEPARATOR + matterDeviceBean.getNodeId();
        devIdByNodeKey.put(devKey, matterDeviceBean.getDevId());
    }

    /**
     * matter 设备信息存入缓存
     *
     * @param matterDeviceBeans
     */
    @Override
    public void addMatterDevices(List<ThingMatterDeviceBean> matterDeviceBeans) {
        // No null or empty-id check here. A null device id makes ConcurrentHashMap.put throw
        // NullPointerException partway through the list, leaving earlier beans already stored.
        for (ThingMatterDeviceBean bean : matterDeviceBeans) {
            devicesById.put(bean.getDevId(), bean);
            String devKey = bean.getFabricId() + SEPARATOR + bean.getNodeId();
            devIdByNodeKey.put(devKey, bean.getDevId());
        }
    }

    @Override
    public String getDevId(long fabricId, long nodeId) {
        String devKey = fabricId + SEPARATOR + nodeId;
        return devIdByNodeKey.get(devKey);
    }

    @Override
    public ThingMatterDeviceBean getMatterDeviceBean(long fabricId, long nodeId) {
        // An empty device map returns null at once, even if the key map still holds an entry.
        if (devicesById.isEmpty()) return null;
        String devKey = fabricId + SEPARATOR + nodeId;
        String devId = devIdByNodeKey.get(devKey);
        if (TextUtils.isEmpty(devId)) return null;
        return devicesById.get(devId);
    }

    @Override
    public boolean remove(long fabricId, long nodeId) {
        if (devicesById.isEmpty()) return false;
        String devKey = fabricId + SEPARATOR + nodeId;
        // The key mapping is removed first. If it was absent, the method returns false and leaves
        // devicesById untouched.
        String devId = devIdByNodeKey.remove(devKey);
        if (TextUtils.isEmpty(devId)) return false;
        ThingMatterDeviceBean bean = devicesById.remove(devId);
        return bean != null;
    }

    @Override
    public void removeCacheAndConnection(String devId) {
        // Handled entirely by the connect manager; these maps are not touched here.
        ThingMatterDeviceConnectManager.INSTANCE.removeDeviceCacheAndConnection(devId);
    }

    /**
     * Reads the device plugin's general device list, not this cache, and returns null when the
     * plugin or its list cache is unavailable.
     */
    public DeviceBean getDeviceBean(String devId) {
        IThingDevicePlugin devicePlugin = PluginManager.service(IThingDevicePlugin.class);
        if (devicePlugin == null) return null;
        IThingDevListCacheManager listCache = devicePlugin.getDevListCacheManager();
        if (listCache == null) return null;
        return listCache.getDev(devId);
    }
    
    /**
     * 获取 Matter 设备对象
     *
     * @param devId 设备唯一标识
     * @return ThingMatterDeviceBean
     */
    @Override
    public ThingMatterDeviceBean getMatterDeviceBean(String devId) {
        if (devicesById.isEmpty()) return null;
        if (TextUtils.isEmpty(devId)) return null;
        return devicesById.get(devId);
    }

    /**
     * 根据设备唯一标识删除缓存的 Matter 设备信息
     *
     * @param devId 设备唯一标识
     * @return boolean true：删除设备缓存成功   false：删除设备缓存失败
     */
    @Override
    public boolean remove(String devId) {
        if (devicesById.isEmpty()) return false;
        if (TextUtils.isEmpty(devId)) return false;
        // The key entry is rebuilt from the stored bean's fabric and node ids, so both maps lose
        // their entries together.
        ThingMatterDeviceBean bean = devicesById.remove(devId);
        if (bean != null) {
            String devKey = bean.getFabricId() + SEPARATOR + bean.getNodeId();
            devIdByNodeKey.remove(devKey);
        }
        return bean != null;
    }

    public static class InstanceHolder {
        public static final MatterDeviceCacheManager INSTANCE = new MatterDeviceCacheManager();
    }
}
