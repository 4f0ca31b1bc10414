/*
 * Keeps each home's list of hidden devices and groups in a synchronized in-memory map, backed by
 * JSON strings in preferences under SHARE_PRE plus the home id. Reads check memory first; on a
 * miss they parse the stored JSON and cache the result, even a null one. Writes change the map at
 * once and then persist on ThingExecutor's single-thread path, with each save holding lock. Add
 * and remove first call getHomeHideDevList, so the stored list is loaded into memory before it is
 * merged or filtered.
 */
package com.calverex.sdk.home;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.calverex.smart.android.base.utils.PreferencesUtil;
import com.calverex.smart.android.common.task.ThingExecutor;
import com.calverex.smart.android.common.utils.L;
import com.calverex.smart.home.sdk.bean.DeviceAndGroupInHomeBean;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 隐藏设备数据缓存和存储
 */
public class HideDeviceListCache {

    private final static String SHARE_PRE = "s_home_hide_dev";

    public static final String TAG = "ThingHomeHideDevListCache";

    /**
     * Insertion-ordered map wrapped for synchronized access, because saves run on another thread
     * while the public methods lock on this instance.
     */
    public Map<Long, List<DeviceAndGroupInHomeBean>> hideListMap;

    /**
     * Held by every background save, so only one save touches preferences at a time.
     */
    public Object lock = new Object();


    public HideDeviceListCache() {
        hideListMap = Collections.synchronizedMap(new LinkedHashMap<>());
    }

    public volatile static HideDeviceListCache instance;

    public static HideDeviceListCache getInstance() {
        if (instance == null) {
            synchronized (HideDeviceListCache.class) {
                if (instance == null) {
                    instance = new HideDeviceListCache();
                }
            }
        }
        return instance;
    }


    //全量更新hideDevList
    public synchronized void setHomeHideDevList(Long homeId, List<DeviceAndGroupInHomeBean> devList) {
        L.d("ThingHomeHideDevListCache","resetHomeHideDevList " + (devList==null || devList.size()==0));
        // An existing entry is dropped when the new list is null or empty; for a home not yet in
        // the map, the empty or null list is stored as it is, and getHomeHideDevList then returns
        // it without reading preferences.
        if (hideListMap.containsKey(homeId) && (devList == null || devList.size() == 0)) {
            hideListMap.remove(homeId);
        } else {
            hideListMap.put(homeId, devList);
        }
        // Persistence is asynchronous, so a read of preferences right after this call may still
        // see the old value.
        saveHideDevListToLocal(homeId, devList);
    }

    public final void saveHideDevListToLocal(Long homeId, List<DeviceAndGroupInHomeBean> devList) {
        ThingExecutor.getInstance().executeSingleThread(new Runnable() {
            @Override
            public void run() {
                synchronized (lock) {
                    try {
                        // A null or empty list is stored as an empty string rather than removing
                        // the key.
                        if (devList == null || devList.size() == 0) {
                            //将key对应的value,设置为空字符串
                            PreferencesUtil.set(SHARE_PRE + String.valueOf(homeId), "");
                        } else {
                            // DisableCircularReferenceDetect makes fastjson write repeated objects
                            // in full instead of as $ref references, so the JSON parses back into
                            // plain beans.
                            String jsonString = JSON.toJSONString(devList, SerializerFeature.DisableCircularReferenceDetect);
                            PreferencesUtil.set(SHARE_PRE + String.valueOf(homeId), jsonString);
                        }
                        L.d(TAG,"saveHomeHideDevListToLocalCache:" + PreferencesUtil.getString(SHARE_PRE + String.valueOf(homeId)));
                    } catch (Exception e) {
                        L.e("", e.getMessage());
                    }
                }
            }
        });

    }


    public synchronized List<DeviceAndGroupInHomeBean> getHomeHideDevList(Long homeId) {
        try {
            // Uses containsKey rather than a non-null check, so a cached null entry is returned as
            // is and preferences are not read again.
            if (hideListMap.containsKey(homeId)) {
                return hideListMap.get(homeId);
            }
            String devListStr = PreferencesUtil.getString(SHARE_PRE + homeId);
            L.d(TAG, "read local data :" + devListStr);
            List<DeviceAndGroupInHomeBean> devList = JSON.parseArray(devListStr, DeviceAndGroupInHomeBean.class);
            // The parsed result is cached even when it is null; if parsing throws, nothing is
            // cached and null is returned.
            hideListMap.put(homeId, devList);
            return devList;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    //从全量隐藏设备列表中,移除一部分的缓存
    public synchronized void removeHomeHideDevList(Long homeId, List<DeviceAndGroupInHomeBean> devList) {
        L.d(TAG,"removeHomeHideDevList");
        // Loads the stored list into the map, if it isn't already there, so the filter below works
        // on the full list.
        getHomeHideDevList(homeId);
        if (hideListMap.containsKey(homeId)) {
            List<DeviceAndGroupInHomeBean> newDevList = new ArrayList<>();
            List<DeviceAndGroupInHomeBean> oldDevList = hideListMap.get(homeId);
            // Nothing changes, in memory or stored, when the home has no hidden list or the list to
            // remove is null or empty.
            if (devList != null && devList.size() > 0 && oldDevList != null) {
                // Matching uses the bean's equals and hashCode; for example, old [A, B, C] with
                // [B] removed leaves [A, C], in the old order.
                HashSet<DeviceAndGroupInHomeBean> removeDevSet = new HashSet<>(devList);
                for (DeviceAndGroupInHomeBean item : oldDevList) {
                    if (!removeDevSet.contains(item)) {
                        newDevList.add(item);
                    }
                }
                hideListMap.put(homeId, newDevList);
                saveHideDevListToLocal(homeId, newDevList);
            }
        }
    }

    /**
     * Any exception while scanning, such as a bean with a null bizId, is caught and gives false.
     */
    public synchronized Boolean isHidedDeviceGroup(Long homeId, String groupId) {
        try {
            List<DeviceAndGroupInHomeBean> allHideDevList = getHomeHideDevList(homeId);
            if (allHideDevList == null || allHideDevList.isEmpty()) {
                return false;
            }
            for (DeviceAndGroupInHomeBean devAndGroupBean : allHideDevList) {
                if (devAndGroupBean.getBizId().equals(groupId)) {
                    return true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public synchronized void addHomeHideDevList(Long homeId, List<DeviceAndGroupInHomeBean> devList) {
        L.d(TAG,"addHomeHideDevList");
        // After this call the map normally has an entry for the home; the else branch is reached
        // only when loading threw.
        getHomeHideDevList(homeId);
        if (hideListMap.containsKey(homeId)) {
            List<DeviceAndGroupInHomeBean> oldDevList = hideListMap.get(homeId);
            if (oldDevList == null) {
                oldDevList = new ArrayList<>();
            }
            // Merging through a HashSet drops duplicates but loses order; for example, old [A, B]
            // plus [B, C] gives three items in hash order.
            HashSet<DeviceAndGroupInHomeBean> hashSet = new HashSet<>(oldDevList);
            hashSet.addAll(devList);
            hideListMap.put(homeId, new ArrayList<>(hashSet));
        } else {
            hideListMap.put(homeId, devList);
        }
        // 持久化合并后的全量列表
        saveHideDevListToLocal(homeId, hideListMap.get(homeId));
    }

    public synchronized void deleteHomeHideDevList(Long homeId) {
        hideListMap.remove(homeId);
        // Unlike the other writes, this removes the stored key at once on the calling thread.
        PreferencesUtil.remove(SHARE_PRE + homeId);
    }

    public synchronized void clearAll() {
       // Clears memory only, so later reads reload each home from preferences.
       hideListMap.clear();
    }




}
