/*
 * Process-wide singleton cache of mesh scan results keyed by device MAC: found device beans, pair
 * keys and node ids, plus a separate pre-request set of node ids, pair keys and one mesh id. Every
 * method normalizes the MAC by stripping colons and upper-casing it before reading or writing, so
 * "aa:bb:cc:dd:ee:ff" and "AABBCCDDEEFF" reach the same entry. The maps are ConcurrentHashMaps, so
 * single puts and gets from different threads need no outside lock. clearCache empties both sets,
 * while clearPairKey, remove and removeReqCache each empty only part of them.
 */
package com.calverex.sdk.beacon.core.transfer;

import com.calverex.smart.android.blemesh.bean.SearchDeviceBean;
import com.calverex.smart.android.common.utils.L;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public enum BeaconMeshScanCache {
    INSTANCE;

    private static final String TAG = "BeaconMeshScanCache";

    /**
     * Null until setPreReqMeshId or clearPreReqCache runs; clearPreReqCache sets it to an empty
     * string, not null.
     */
    private String preReqMeshId;

    /**
     * These maps are public, so code writing to them directly must use the same colon-free
     * upper-case key, or lookups through the methods below will miss.
     */
    public final Map<String, SearchDeviceBean> searchDeviceBeanMap = new ConcurrentHashMap<>();
    public final Map<String, String> pairKeyMap = new ConcurrentHashMap<>();
    public final Map<String, Integer> nodeIdMap = new ConcurrentHashMap<>();

    /**
     * Kept apart from the main maps: remove does not touch them; only removeReqCache and
     * clearPreReqCache do.
     */
    public final Map<String, Integer> preReqNodeIdMap = new ConcurrentHashMap<>();
    public final Map<String, String> preReqPairKeyMap = new ConcurrentHashMap<>();

    public void addNodeId(String mac, int meshId) {
        L.i(TAG, "[addNodeId] mac:" + mac + ", nodeId:" + meshId);
        // A null mac throws NullPointerException from replaceAll here, as in every method that
        // normalizes a key.
        nodeIdMap.put(mac.replaceAll(":", "").toUpperCase(), meshId);
    }

    public void addPairKey(String mac, String key) {
        pairKeyMap.put(mac.replaceAll(":", "").toUpperCase(), key);
    }

    public void addPreReqNodeId(String mac, int meshId) {
        L.i(TAG, "[addPreReqNodeId] mac:" + mac + ", nodeId:" + meshId);
        preReqNodeIdMap.put(mac.replaceAll(":", "").toUpperCase(), meshId);
    }

    public void addPreReqPairKey(String mac, String key) {
        preReqPairKeyMap.put(mac.replaceAll(":", "").toUpperCase(), key);
    }

    public void addSearchDeviceBean(SearchDeviceBean searchDeviceBean) {
        if (searchDeviceBean == null) {
            L.e(TAG, "[addScanDeviceBean] bean is NULL!!!");
            return;
        }
        L.i(TAG, "[addSearchDeviceBean] mac:" + searchDeviceBean.getMacAdress() + ", nodeId:" + searchDeviceBean.getMeshAddress());
        // Only the bean itself is null-checked; a bean with a null MAC still throws
        // NullPointerException on replaceAll.
        searchDeviceBeanMap.put(searchDeviceBean.getMacAdress().replaceAll(":", "").toUpperCase(), searchDeviceBean);
    }

    public void clearCache() {
        searchDeviceBeanMap.clear();
        pairKeyMap.clear();
        nodeIdMap.clear();
        clearPreReqCache();
        L.i(TAG, "[clearCache] ");
    }

    public void clearPairKey() {
        pairKeyMap.clear();
    }

    public void clearPreReqCache() {
        preReqMeshId = "";
        preReqNodeIdMap.clear();
        preReqPairKeyMap.clear();
        L.e(TAG, "[clearPreReqCache] ");
    }

    public SearchDeviceBean get(String uuid) {
        // The argument is normalized like the MACs stored by addSearchDeviceBean; an absent entry
        // returns null.
        return searchDeviceBeanMap.get(uuid.replaceAll(":", "").toUpperCase());
    }

    public int getNodeId(String mac) {
        Integer integer = nodeIdMap.get(mac.replaceAll(":", "").toUpperCase());
        // An absent entry returns 0 rather than null, so callers cannot tell a missing node id
        // from a stored 0.
        if (integer == null) {
            L.e(TAG, "[getNodeId] not nodeId cache:" + mac);
            return 0;
        }
        L.i(TAG, "[getNodeId] mac:" + mac + ", nodeId:" + integer);
        return integer;
    }

    public String getPairKey(String mac) {
        return pairKeyMap.get(mac.replaceAll(":", "").toUpperCase());
    }

    public String getPreReqMeshId() {
        return preReqMeshId;
    }

    public int getPreReqNodeId(String mac) {
        Integer integer = preReqNodeIdMap.get(mac.replaceAll(":", "").toUpperCase());
        if (integer == null) {
            L.e(TAG, "[getPreReqNodeId] not nodeId cache:" + mac);
            return 0;
        }
        L.i(TAG, "[getPreReqNodeId] key:" + mac + ", nodeId:" + integer);
        return integer;
    }

    public String getPreReqPairKey(String mac) {
        return preReqPairKeyMap.get(mac.replaceAll(":", "").toUpperCase());
    }

    public void remove(String mac) {
        // Clears the three main maps only; pre-request entries for the same MAC survive until
        // removeReqCache or clearPreReqCache.
        searchDeviceBeanMap.remove(mac.replaceAll(":", "").toUpperCase());
        pairKeyMap.remove(mac.replaceAll(":", "").toUpperCase());
        nodeIdMap.remove(mac.replaceAll(":", "").toUpperCase());
    }

    public void removeReqCache(String mac) {
        preReqNodeIdMap.remove(mac.replaceAll(":", "").toUpperCase());
        preReqPairKeyMap.remove(mac.replaceAll(":", "").toUpperCase());
    }

    public void setPreReqMeshId(String preReqMeshId) {
        L.d(TAG, "[setPreReqMeshId] preReqMeshId:" + preReqMeshId);
        this.preReqMeshId = preReqMeshId;
    }
}
