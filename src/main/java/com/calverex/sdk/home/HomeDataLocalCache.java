/*
 * Keeps the user's home list in memory, keyed by home id, and mirrors it as a JSON string in
 * preferences so it can be read back later. The first read of an empty map loads that string back;
 * resets, additions and removals change the map and then write a snapshot on a background thread.
 * Methods that touch the map are synchronized on the instance, while preference writes are
 * serialized by a separate lock.
 */
package com.calverex.sdk.home;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.calverex.sdk.home.bean.HomeResponseBean;
import com.calverex.smart.android.base.utils.PreferencesUtil;
import com.calverex.smart.android.common.task.ThingExecutor;
import com.calverex.smart.android.common.utils.L;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class HomeDataLocalCache {
    public volatile static HomeDataLocalCache instance;
    public static final String TAG = "ThingHomeDataLocalCache";
    public Object lock = new Object();

    /**
     * LinkedHashMap keeps homes in the order they were first put, which is the order getHomeList
     * returns; putting an existing id replaces the bean but keeps its place.
     */
    public Map<Long, HomeResponseBean> homeCache = Collections.synchronizedMap(new LinkedHashMap<Long, HomeResponseBean>());

    /**
     * Lazily creates the one shared instance with double-checked locking; the volatile field makes
     * the fully built object visible to other threads.
     */
    public static HomeDataLocalCache getInstance() {
        if (instance == null) {
            synchronized (HomeDataCache.class) {
                if (instance == null) {
                    instance = new HomeDataLocalCache();
                }
            }
        }
        return instance;
    }

    public synchronized List<HomeResponseBean> getHomeList() {
        L.d(TAG,"get local cache");
        // Only an empty map triggers a reload, so homes already in memory always win over the
        // stored string.
        if (homeCache.isEmpty()) {
            String cacheStr = PreferencesUtil.getString("s_home_list_data","");
            if (!TextUtils.isEmpty(cacheStr)) {
                List<HomeResponseBean> list = JSON.parseArray(cacheStr,HomeResponseBean.class);
                // Loading through resetHomeList also writes the parsed list straight back to
                // preferences.
                resetHomeList(list);
            }
        }
        return new ArrayList<>(homeCache.values());
    }

    /**
     * Reads memory only, with no reload from preferences, so it gives null for every id until the
     * map has been filled.
     */
    public synchronized HomeResponseBean getHome(Long id) {
        return homeCache.get(id);
    }

    public synchronized void resetHomeList(List<HomeResponseBean> groups) {
        L.d(TAG,"resetHomeList");
        homeCache.clear();
        if (groups != null) {
            for (HomeResponseBean bean : groups) {
                // With duplicate gids the later bean wins but stays at the first one's position.
                homeCache.put(bean.getGid(), bean);
            }
        }
        // Persists a copy, since the background write runs later and must not see changes made to
        // the map meanwhile.
        persistHomeList(new ArrayList<>(homeCache.values()));
    }

    public synchronized void addOrReplaceHome(HomeResponseBean group) {
        L.i(TAG,"addOrReplaceHome");
        homeCache.put(group.getGid(), group);
        persistHomeList(getHomeList());
    }

    public synchronized void removeHome(Long homeId) {
        L.i(TAG,"removeHome:" + homeId);
        // Loads the stored list first when the map is empty, so the removal applies to it and the
        // write that follows does not store an empty list.
        getHomeList();
        homeCache.remove(homeId);
        persistHomeList(new ArrayList<>(homeCache.values()));
    }

    public synchronized void clearHomes() {
        // Clears memory only; the stored string stays, so the next getHomeList reloads it.
        homeCache.clear();
    }

    public void persistHomeList(final List<HomeResponseBean> homes) {
        ThingExecutor.getInstance().executeSingleThread(new Runnable() {
            @Override
            public void run() {
                // The lock keeps two writes from running at once.
                synchronized (lock) {
                    try {
                        // A null or empty list stores an empty string, which getHomeList reads as
                        // nothing stored.
                        if (homes == null || homes.size() == 0) {
                            PreferencesUtil.set("s_home_list_data","");
                        } else {
                            // DisableCircularReferenceDetect makes fastjson write repeated objects
                            // out in full instead of as $ref references.
                            PreferencesUtil.set("s_home_list_data",
                                    JSON.toJSONString(homes
                                            ,new SerializerFeature[] {SerializerFeature.DisableCircularReferenceDetect}));
                        }
                    } catch (Exception ex) {
                        L.e("",ex.getMessage());
                    }
                }
            }
        });
    }
}
