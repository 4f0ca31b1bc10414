/*
 * Process-wide singleton set of identifiers for dual-mode devices, each entry either a raw UUID or
 * a MAC normalized by ThingBleUtil.convertMac. putUuidOrMacInSet stores one key per bean;
 * isMacInSet normalizes its argument the same way before the lookup, while isUuidInSet matches the
 * raw string. Both kinds of key share one set, and the copy-on-write set lets readers and writers
 * run concurrently without locking.
 */
package com.calverex.sdk.config.service.activator;

import android.text.TextUtils;

import com.calverex.smart.android.common.utils.L;
import com.calverex.smart.android.device.utils.ThingBleUtil;
import com.calverex.smart.sdk.bean.MultiModeActivatorBean;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * 记录双模设备的uuid或mac
 */
public enum MultiActivatorHelp {
    INSTANCE;

    private final static String TAG = "MultiActivatorHelp";

    /**
     * CopyOnWriteArraySet copies its contents on each write, which suits frequent lookups and rare
     * adds; adding a key already present leaves the set unchanged.
     */
    private final Set<String> multiUuidOrMacSet = new CopyOnWriteArraySet<>();

    /**
     * 清空双模设备set
     */
    public void clearMacOrUuidSet() {
        L.i(TAG, "clearMacOrUuidSet");
        multiUuidOrMacSet.clear();
    }

    /**
     * 在双模设备集合中是否存在当前设备mac
     */
    public boolean isMacInSet(String scanMacAddress) {
        // Null or empty input returns false before the set is touched.
        if (TextUtils.isEmpty(scanMacAddress)) {
            return false;
        }
        if (multiUuidOrMacSet.isEmpty()) {
            return false;
        } else
            return multiUuidOrMacSet.contains(ThingBleUtil.convertMac(scanMacAddress));
    }

    /**
     * 在双模设备集合中是否存在当前uuid
     */
    public boolean isUuidInSet(String scanUuid) {
        if (TextUtils.isEmpty(scanUuid)) {
            return false;
        }
        if (multiUuidOrMacSet.isEmpty()) {
            return false;
        } else
            return multiUuidOrMacSet.contains(scanUuid);
    }

    /**
     * 存入当前双模设备uuid，mac或address
     */
    public void putUuidOrMacInSet(MultiModeActivatorBean multiModeActivatorBean) {
        if (multiModeActivatorBean == null){
            return;
        }

        // Only the first non-empty identifier is stored, in the order uuid, mac, address, so a
        // bean carrying both a uuid and a mac is later found by isUuidInSet but not by isMacInSet.
        if (!TextUtils.isEmpty(multiModeActivatorBean.uuid)) {
            L.i(TAG, "put uuid:" + multiModeActivatorBean.uuid + ", in set");
            // 优先从uuid添加
            multiUuidOrMacSet.add(multiModeActivatorBean.uuid);
        } else if (!TextUtils.isEmpty(multiModeActivatorBean.mac)) {
            L.i(TAG, "put mac:" + multiModeActivatorBean.mac + ", in set");
            //一是从mac中添加，一是从address添加
            multiUuidOrMacSet.add(ThingBleUtil.convertMac(multiModeActivatorBean.mac));
        } else if (!TextUtils.isEmpty(multiModeActivatorBean.address)) {
            L.i(TAG, "put address:" + multiModeActivatorBean.address + ", in set");
            //一是从mac中添加，一是从address添加
            multiUuidOrMacSet.add(ThingBleUtil.convertMac(multiModeActivatorBean.address));
        }
    }
}
