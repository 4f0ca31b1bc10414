/*
 * Holds HomeBean objects by home id in a ConcurrentHashMap inside a lazily created, process-wide
 * singleton; getAllHomes returns a new list, so callers can change it without touching the map.
 */
package com.calverex.sdk.home;

import com.calverex.smart.home.sdk.bean.HomeBean;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 轻量级家庭数据缓存类
 */
public class HomeDataCache {

    /**
     * Volatile makes the double-checked creation in getInstance publish a fully built instance to
     * other threads.
     */
    public static volatile HomeDataCache instance;

    public ConcurrentHashMap<Long, HomeBean> homeMap;

    public HomeDataCache() {
        homeMap = new ConcurrentHashMap<>();
    }

    public static HomeDataCache getInstance() {
        if (instance == null) {
            synchronized (HomeDataCache.class) {
                if (instance == null) {
                    instance = new HomeDataCache();
                }
            }
        }
        return instance;
    }

    public HomeBean getHome(long key) {
        return homeMap.get(key);
    }

    public void removeHome(long key) {
        homeMap.remove(key);
    }

    public void putHome(long key, HomeBean bean) {
        homeMap.put(key, bean);
    }

    public List<HomeBean> getAllHomes() {
        // Copies the values at call time; the order follows the map's iteration and is not fixed.
        return new ArrayList<HomeBean>(homeMap.values());
    }

    public void clearHomes() {
        homeMap.clear();
    }
}
