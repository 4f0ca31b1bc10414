/*
 * Records two wall-clock millisecond times per device MAC address in a process-wide enum
 * singleton: when it was last scanned and when a start was recorded. Addresses are normalized by
 * dropping colons and lowercasing, so "AA:BB:CC:DD:EE:FF" and "aabbccddeeff" share one entry. The
 * adders overwrite any earlier time. The getters return -1 for an empty address and 0 when nothing
 * is stored. Each clear method empties only its own map.
 */
package com.calverex.sdk.ble.core.scan;

import android.text.TextUtils;

import com.calverex.smart.android.common.utils.L;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public enum BLEScanTimeCache {
    INSTANCE;

    private static final String TAG = "BLEScanTimeCache";

    private final Map<String, Long> mScanTimeMap = new ConcurrentHashMap<>();

    private final Map<String, Long> mStartTimeMap = new ConcurrentHashMap<>();

    /**
     * 添加扫描时间
     *
     * @param macAddress 设备地址
     */
    public void addScanTime(String macAddress) {
        if (TextUtils.isEmpty(macAddress)) {
            return;
        }
        L.d(TAG, "[addScanTime] uuid:" + macAddress + " time:" + System.currentTimeMillis());
        mScanTimeMap.put(macAddress.replace(":", "").toLowerCase(), System.currentTimeMillis());
    }

    /**
     * 添加开始时间
     *
     * @param macAddress 设备地址
     */
    public void addStartTime(String macAddress) {
        if (TextUtils.isEmpty(macAddress)) {
            return;
        }
        L.d(TAG, "[addStartTime] uuid:" + macAddress);
        mStartTimeMap.put(macAddress.replace(":", "").toLowerCase(), System.currentTimeMillis());
    }

    /**
     * 清除扫描时间
     */
    public void clearScanTime() {
        L.i(TAG, "[clearScanTime] clear scan time cache");
        mScanTimeMap.clear();
    }

    /**
     * 清除开始时间
     */
    public void clearStartTime() {
        L.i(TAG, "[clearStartTime] clear start time cache");
        mStartTimeMap.clear();
    }

    /**
     * 获取扫描时间，地址为空返回-1，无记录返回0
     *
     * @param macAddress 设备地址
     */
    public Long getScanTime(String macAddress) {
        if (TextUtils.isEmpty(macAddress)) {
            return -1L;
        }
        String newMacAddress = macAddress.replace(":", "").toLowerCase();
        // The lookup key is normalized the same way as in addScanTime, so an address stored in any
        // casing or colon form is found here.
        if (!mScanTimeMap.containsKey(newMacAddress) || mScanTimeMap.get(newMacAddress) == null) {
            return 0L;
        }
        L.d(TAG, "[getScanTime] uuid:" + newMacAddress + " time:" + mScanTimeMap.get(newMacAddress));
        return mScanTimeMap.get(newMacAddress);
    }

    /**
     * 获取开始时间，地址为空返回-1，无记录返回0
     *
     * @param macAddress 设备地址
     */
    public Long getStartTime(String macAddress) {
        if (TextUtils.isEmpty(macAddress)) {
            return -1L;
        }
        String newMacAddress = macAddress.replace(":", "").toLowerCase();
        // Unlike getScanTime, this logs before the presence check, so a missing entry is logged as
        // time:null before 0 is returned.
        L.d(TAG, "[getStartTime] uuid:" + newMacAddress + " time:" + mStartTimeMap.get(newMacAddress));
        if (!mStartTimeMap.containsKey(newMacAddress) || mStartTimeMap.get(newMacAddress) == null) {
            return 0L;
        }
        return mStartTimeMap.get(newMacAddress);
    }
}
