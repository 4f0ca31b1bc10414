/*
 * Keeps device business-property beans in memory for each home, in two parallel views: an ordered
 * list per home id and a map keyed by devId per home id. put replaces both views of a home
 * together. Lookups by home go through the map. Searches without a home, and OTA updates, walk the
 * lists of each home and stop at the first home that holds the device. removeBean, remove and
 * clearAll drop entries from both views so they stay in step, and all access goes through the
 * single lazily created instance.
 */
package com.calverex.sdk.home;

import android.text.TextUtils;

import com.calverex.smart.android.common.utils.L;
import com.calverex.smart.home.sdk.bean.DeviceBizPropBean;

import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

@Deprecated
public class DeviceBizPropMemoryCache {

    public static final String TAG = "ThingDeviceBizPropMemoryCache";
    /**
     * volatile so the double-checked creation in getInstance publishes a fully built instance to
     * other threads.
     */
    public static volatile DeviceBizPropMemoryCache instance;

    /**
     * Lists are copy-on-write copies made in put, so iterating them in the lookup methods does not
     * throw while removeBean changes a list.
     */
    public final ConcurrentHashMap<Long, List<DeviceBizPropBean>> beanListsByHomeId = new ConcurrentHashMap<>();
    /**
     * Holds the same beans as the list for a home, keyed by devId, except null beans and beans
     * with an empty devId.
     */
    public final ConcurrentHashMap<Long, Map<String, DeviceBizPropBean>> beanMapsByHomeId = new ConcurrentHashMap<>();

    public static DeviceBizPropMemoryCache getInstance() {
        // The first check skips locking once the instance exists; the second check inside the lock
        // stops two threads that both saw null from each creating an instance.
        if (instance == null) {
            synchronized (DeviceBizPropMemoryCache.class) {
                if (instance == null) {
                    instance = new DeviceBizPropMemoryCache();
                }
            }
        }
        return instance;
    }

    public void put(Long homeId, List<DeviceBizPropBean> deviceBizPropBeans) {
                // A null home, null list or empty list is logged and ignored, so data already
                // cached for that home is kept rather than cleared.
                if (homeId == null || deviceBizPropBeans == null || deviceBizPropBeans.isEmpty()) {
            L.d(TAG, String.format(Locale.ENGLISH, "illegalParams, homeId: %d, beans == null || beans.isEmpty(): %b",
                    homeId,
                    (deviceBizPropBeans == null || deviceBizPropBeans.isEmpty()))
            );
            return;
        }

        // Beans with a duplicate devId collapse to the last one in the map while the list keeps
        // all of them; e.g. two beans with devId "a" give a list of 2 and a map of 1.
        Map<String, DeviceBizPropBean> beanMap = new ConcurrentHashMap<>();
        deviceBizPropBeans.forEach(deviceBizPropBean -> {
            if (deviceBizPropBean != null && !TextUtils.isEmpty(deviceBizPropBean.getDevId())) {
                beanMap.put(deviceBizPropBean.getDevId(), deviceBizPropBean);
            } else {
                L.e(TAG, "illegal deviceBizPropBean.");
            }
        });
        // The list is copied, so later changes to the caller's list do not reach the cache;
        // invalid beans left out of the map are still kept here.
        beanListsByHomeId.put(homeId, new CopyOnWriteArrayList<>(deviceBizPropBeans));
        // put returns the previous map, so a non-null result means this home was already cached
        // and both views were replaced.
        if (beanMapsByHomeId.put(homeId, beanMap) != null) {
            L.i(TAG, "put -> UPDATE.");
        } else {
            L.i(TAG, "put -> NEW.");
        }
    }

    public List<DeviceBizPropBean> getBeanList(Long homeId) {
        if (homeId == null) {
            // A null home yields null, the same as a home that was never put, so callers cannot
            // tell the two apart.
            return null;
        }
        return beanListsByHomeId.get(homeId);
    }

    public Map<String, DeviceBizPropBean> getBeanMap(Long homeId) {
        if (homeId == null) {
            return null;
        }
        return beanMapsByHomeId.get(homeId);
    }

    public void removeBean(Long homeId, String devId) {
        if (devId == null) {
            L.w(TAG, "illegal params devId.");
            return;
        }
        DeviceBizPropBean beanRemoved;
        if (homeId == null) {
                        // No home given: remove the device from the first home that holds it.
                        for (Map.Entry<Long, List<DeviceBizPropBean>> entry : beanListsByHomeId.entrySet()) {
                List<DeviceBizPropBean> beanList = entry.getValue();
                beanRemoved = findInList(devId, beanList);
                if (beanRemoved != null) {
                    L.d(TAG, String.format(Locale.ENGLISH, "found deviceBizPropBean{devId=%s} in homeId: %d)",
                            beanRemoved.getDevId(),
                            entry.getKey()));
                    // The bean is removed from the list by object and from the map by its devId,
                    // keeping both views of this home consistent.
                    beanList.remove(beanRemoved);
                    Map<String, DeviceBizPropBean> beanMap = beanMapsByHomeId.get(entry.getKey());
                    if (beanMap != null) {
                        beanMap.remove(beanRemoved.getDevId());
                    }
                    return;
                }
            }
        } else {
            // With a home given, only that home's list and map are searched; a devId not held by
            // that home is left alone without any log.
            List<DeviceBizPropBean> beanList = beanListsByHomeId.get(homeId);
            if (beanList != null) {
                beanRemoved = findInList(devId, beanList);
                if (beanRemoved != null) {
                    L.d(TAG, String.format(Locale.ENGLISH, "found deviceBizPropBean{devId=%s} in homeId: %d)",
                            beanRemoved.getDevId(),
                            homeId));
                    beanList.remove(beanRemoved);
                    Map<String, DeviceBizPropBean> beanMap = beanMapsByHomeId.get(homeId);
                    if (beanMap != null) {
                        beanMap.remove(beanRemoved.getDevId());
                    }
                }
            }
        }
    }

    /**
     * Goes through the map view, so an empty devId or an unknown home returns null without
     * scanning any list.
     */
    public DeviceBizPropBean getBean(Long homeId, String devId) {
        Map<String, DeviceBizPropBean> beanMap = getBeanMap(homeId);
        if (beanMap != null) {
            if (!TextUtils.isEmpty(devId)) {
                return beanMap.get(devId);
            }
        }
        return null;
    }

    public DeviceBizPropBean findBean(String devId) {
        if (devId == null) {
            L.w(TAG, "illegal params devId.");
            return null;
        }

        DeviceBizPropBean find = null;
        // Homes are tried in the map's iteration order, which ConcurrentHashMap does not define,
        // so when two homes hold the same devId either bean may be returned.
        for (Map.Entry<Long, List<DeviceBizPropBean>> entry : beanListsByHomeId.entrySet()) {
            List<DeviceBizPropBean> beanList = entry.getValue();
            find = findInList(devId, beanList);
            if (find != null) {
                L.d(TAG, String.format(Locale.ENGLISH, "found deviceBizPropBean{devId=%s} in homeId: %d)",
                        find.getDevId(),
                        entry.getKey()));
                break;
            }
        }

        return find;
    }

    public void updateOtaStatus(String devId, int otaStatus) {
        if (devId == null) {
            L.w(TAG, "illegal params devId.");
            return;
        }
        // Stops after the first home where updateOtaInList reports a match; other homes holding
        // the same devId keep their old status.
        for (Map.Entry<Long, List<DeviceBizPropBean>> entry : beanListsByHomeId.entrySet()) {
            boolean find = updateOtaInList(devId, otaStatus, entry.getKey(), entry.getValue());
            if (find) {
                break;
            }
        }

    }

    public final DeviceBizPropBean findInList(
            String devId,
            List<DeviceBizPropBean> deviceBizPropBeans) {
        if (devId == null || deviceBizPropBeans == null) {
            L.w(TAG, "illegal params devId or deviceBizPropBeans.");
            return null;
        }

        // Linear scan that returns the first non-null bean whose devId equals the argument
        // exactly.
        for (DeviceBizPropBean propBean : deviceBizPropBeans) {
            if (propBean != null && devId.equals(propBean.getDevId())) {
                L.i(TAG, "find devId: " + devId + ", with bean: " + propBean);
                return propBean;
            }
        }
        return null;
    }

    public final boolean updateOtaInList(String devId,
                                 int otaStatus,
                                 Long homeId,
                                 List<DeviceBizPropBean> deviceBizPropBeans) {
        if (devId == null || homeId == null || deviceBizPropBeans == null) {
            L.w(TAG, "illegal params devId or homeId or deviceBizPropBeans.");
            return false;
        }

        boolean result = false;
        L.d(TAG, "findBeanAndUpdate, traverse homeId: " + homeId);
        // Unlike findInList, the loop does not stop at a match, so each bean in this list with the
        // devId gets the new status, and the result is true if at least one did.
        for (DeviceBizPropBean oldBean : deviceBizPropBeans) {
            if (oldBean != null && devId.equals(oldBean.getDevId())) {
                L.i(TAG, "find devId: " + devId + ", with bean: " + oldBean);
                oldBean.setOtaUpgradeStatus(otaStatus);

                // The map entry for the devId is updated too, so getBean sees the new status as
                // well as the list-based lookups.
                Map<String, DeviceBizPropBean> beanMap = beanMapsByHomeId.get(homeId);
                if (beanMap != null) {
                    DeviceBizPropBean newBean = beanMap.get(devId);
                    if (newBean != null)
                        newBean.setOtaUpgradeStatus(otaStatus);
                }

                L.d(TAG, "updated devId: " + devId + " with new ota status: " + otaStatus + " successfully");
                result = true;
            }
        }
        return result;
    }

    public void remove(Long homeId) {
        // Drops both views of one home; a null home is ignored.
        if (homeId != null) {
            beanListsByHomeId.remove(homeId);
            beanMapsByHomeId.remove(homeId);
        }
    }

    public void clearAll() {
        beanListsByHomeId.clear();
        beanMapsByHomeId.clear();
    }

}
