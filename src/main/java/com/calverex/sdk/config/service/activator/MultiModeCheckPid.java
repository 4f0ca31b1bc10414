/*
 * Caches product info fetched before a multi-mode device finishes activation, and later compares
 * that cached product ID with the activated device's product ID, reporting the comparison as a log
 * event. getProductInfo must run first: it skips devices already cached, requests product info
 * through TaskLock, and on success stores the result under every identifier the bean carries.
 * checkPid then finds the cached package by the DeviceBean's uuid or MAC and passes both to
 * checkPidStat. Both entry points do nothing once the wall clock passes the fixed cutoff in
 * isNeedRequest.
 */
package com.calverex.sdk.config.service.activator;

import android.text.TextUtils;

import com.calverex.sdk.core.PluginManager;
import com.calverex.sdk.hardware.TaskLock;
import com.calverex.smart.android.ble.api.ScanDeviceBean;
import com.calverex.smart.android.common.utils.L;
import com.calverex.smart.android.device.utils.ThingBleUtil;
import com.calverex.smart.android.network.Business;
import com.calverex.smart.android.network.http.BusinessResponse;
import com.calverex.smart.home.sdk.bean.ConfigProductInfoBean;
import com.calverex.smart.interior.api.IThingDevicePlugin;
import com.calverex.smart.interior.log.IThingLogPlugin;
import com.calverex.smart.sdk.bean.DeviceBean;
import com.calverex.smart.sdk.bean.MultiModeActivatorBean;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * An enum with one constant, so INSTANCE is the single cache shared across the process.
 */
public enum MultiModeCheckPid {
    INSTANCE;

    private final static String TAG = "Act_MultiModeCheckPid";

    /***
     * 接口请求类
     */
    private final TaskLock configBusiness = new TaskLock();

    /***
     * 本地存储mac 与 实体类的对应关系
     */
    private final Map<String, MultiModeActivatorPackage> macProductInfo = new ConcurrentHashMap<>();

    /***
     *日志采集
     */
    private final IThingLogPlugin mIThingLogPlugin = PluginManager.service(IThingLogPlugin.class);

    /**
     * Pairs the bean used for the product request with the info it returned; one instance is
     * stored under several keys, so lookups by uuid, mac or address all return the same object.
     */
    public static class MultiModeActivatorPackage {
        public final MultiModeActivatorBean activatorBean;
        public final ConfigProductInfoBean productInfoBean;

        public MultiModeActivatorPackage(MultiModeActivatorBean multiModeActivatorBean, ConfigProductInfoBean configProductInfoBean) {
            activatorBean = multiModeActivatorBean;
            productInfoBean = configProductInfoBean;
        }
    }

    /**
     * 从listener添加记录
     */
    public static void putPackageFromListener(MultiModeCheckPid multiModeCheckPid, MultiModeActivatorPackage multiModeActivatorPackage) {
        // Called from getProductInfo's success listener with the enum instance, routing the new
        // package into the private store method.
        multiModeCheckPid.putMultiModeActivatorPackage(multiModeActivatorPackage);
    }

    /**
     * 统计上报
     */
    private void checkPidStat(DeviceBean deviceBean, MultiModeActivatorPackage multiModeActivatorPackage) {
        // All values start as empty strings, so any source bean that is missing shows up as empty
        // entries in the event rather than as absent keys.
        Map<String, Object> map;
        String configPid = "";
        String configName = "";
        String devId = "";
        String mac = "";
        String uuid = "";
        String scanProductId = "";
        String prePid = "";
        String preName = "";
        boolean isPidEquals;
        if (deviceBean != null) {
            devId = deviceBean.devId;
            mac = deviceBean.getMac();
            configPid = deviceBean.getProductId();
            configName = deviceBean.getName();
            uuid = deviceBean.getUuid();
            L.i(TAG, "checkPidStat, deviceBean is not null, devId:" + devId + ", mac:" + mac + ", configPid:" + configPid + ",configName:" + configName + ", uuid:" + uuid);
        } else {
            L.e(TAG, "checkPidStat, deviceBean is null");
        }

        if (multiModeActivatorPackage != null) {
            L.i(TAG, "checkPidStat, multiModeActivatorPackage is not null");
            final ConfigProductInfoBean configProductInfoBean = multiModeActivatorPackage.productInfoBean;
            if (configProductInfoBean != null) {
                prePid = configProductInfoBean.getProductId();
                preName = configProductInfoBean.getName();
                L.i(TAG, "checkPidStat, configProductInfoBean is not null, prePid:" + prePid + ", preName:" + preName);
            } else {
                L.e(TAG, "checkPidStat, configProductInfoBean is null");
            }


            final MultiModeActivatorBean multiModeActivatorBean = multiModeActivatorPackage.activatorBean;
            if (multiModeActivatorBean != null) {
                ScanDeviceBean scanDeviceBean = multiModeActivatorBean.getScanDeviceBean();
                if (scanDeviceBean != null) {
                    scanProductId = scanDeviceBean.getProductId();
                }
                // The scan bean's product ID wins; the activator bean's own productId is used only
                // when the scan bean is missing or its ID is empty.
                if (TextUtils.isEmpty(scanProductId)) {
                    scanProductId = multiModeActivatorBean.productId;
                }
                L.i(TAG, "checkPidStat, multiModeActivatorBean is not null, scanProductId:" + scanProductId);
            } else {
                L.e(TAG, "checkPidStat, multiModeActivatorBean is null");
            }
        }

        // True only when both IDs are non-empty and equal: prePid "abc" with configPid "abc" gives
        // true, but two empty IDs give false, so a cache miss never counts as a match.
        if (!TextUtils.isEmpty(prePid) && !TextUtils.isEmpty(configPid) && TextUtils.equals(prePid, configPid)) {
            isPidEquals = true;
        } else {
            isPidEquals = false;
        }

        // The plugin is resolved once when the enum initializes; if it was absent, no event is
        // sent and the summary log line is skipped as well.
        if (mIThingLogPlugin != null) {
            map = new HashMap<>();
            map.put("devId", devId);
            map.put("mac", mac);
            map.put("scanProductId", scanProductId);
            map.put("uuid", uuid);
            map.put("prePid", prePid);
            map.put("preName", preName);
            map.put("configPid", configPid);
            map.put("configName", configName);
            map.put("isPidEquals", isPidEquals);
            mIThingLogPlugin.event("thing_0a7pprozbmvlor3tcgyhtj7bm07tkklm", map);
            L.i(TAG, "checkPidStat, \ndevId:" + devId + ", \nmac:" + mac + ", \nconfigPid:" + configPid + ",\nconfigName:" + configName + ",\nisPidEquals:" + isPidEquals + ",\nscanProductId:" + scanProductId + ",\nuuid:" + uuid + ",\nprePid:" + prePid + ",\npreName :" + preName);
        }
    }

    /**
     * Strips colons and lowercases, so "AA:BB:CC:DD:EE:FF" becomes "aabbccddeeff"; a null argument
     * throws NullPointerException.
     */
    public static String toLowMacAddress(String macAddress) {
        return macAddress.replace(":", "").toLowerCase();
    }

    /**
     * 监测pid是否和以往的相同
     */
    public void checkPid(DeviceBean deviceBean) {
        if (!isNeedRequest()) {
            L.e(TAG, "The statute of limitations has expired！");
            return;
        }
        if (deviceBean == null) {
            return;
        }
        // A cache miss still produces an event, with empty pre-fetch fields and isPidEquals false.
        checkPidStat(deviceBean, getMultiModeActivatorPackageByDeviceBean(deviceBean));
    }

    /**
     * 用于在配网完成之前 获取产品信息
     */
    public void getProductInfo(MultiModeActivatorBean activatorBean) {

        if (activatorBean == null) {
            return;
        }

        if (!isNeedRequest()) {
            return;
        }

        // Any identifier already present means this device's info was fetched, so no second
        // request is sent; uuid, mac and address are tried in turn, mac and address normalized the
        // same way as the stored keys.
        if (cached(getUuid(activatorBean)) != null) {
            return;
        }

        if (cached(ThingBleUtil.convertMac(activatorBean.mac)) != null) {
            return;
        }

        if (cached(ThingBleUtil.convertMac(activatorBean.address)) != null) {
            return;
        }

        // The request carries the colon-free lowercase MAC from getMacAddress, not the convertMac
        // form used as cache keys; a failure is only logged and caches nothing, so a later call
        // can retry.
        configBusiness.requestProductInfo(activatorBean.productId, getUuid(activatorBean), getMacAddress(activatorBean), new Business.ResultListener<ConfigProductInfoBean>() {
            @Override
            public void onFailure(BusinessResponse businessResponse, ConfigProductInfoBean configProductInfoBean, String s) {
                L.i(TAG, "getProductInfo onFailure");
            }

            @Override
            public void onSuccess(BusinessResponse businessResponse, ConfigProductInfoBean configProductInfoBean, String s) {
                L.i(TAG, "getProductInfo onSuccess");
                // Keys are taken from the same bean fields checked above, so a repeat call for
                // this device hits the cache.
                MultiModeCheckPid.putPackageFromListener(MultiModeCheckPid.this, new MultiModeActivatorPackage(activatorBean, configProductInfoBean));
            }
        });
    }

    /**
     * 获取mac地址
     */
    private String getMacAddress(MultiModeActivatorBean multiModeActivatorBean) {
        if (multiModeActivatorBean == null) {
            return "";
        }
        // address takes priority over mac here, the reverse of MultiActivatorHelp's order; the
        // result is empty when neither is set.
        if (!TextUtils.isEmpty(multiModeActivatorBean.address)) {
            return toLowMacAddress(multiModeActivatorBean.address);
        } else if (!TextUtils.isEmpty(multiModeActivatorBean.mac)) {
            return toLowMacAddress(multiModeActivatorBean.mac);
        }
        return "";
    }

    /**
     * 获取uuid
     */
    private String getUuid(MultiModeActivatorBean multiModeActivatorBean) {
        // Callers must pass a non-null bean; both callers here check first. Without a uuid on the
        // bean, it falls back to the device already in the device-list cache under devId,
        // returning null when the plugin or that device is absent.
        if (!TextUtils.isEmpty(multiModeActivatorBean.uuid)) {
            return multiModeActivatorBean.uuid;
        }
        final IThingDevicePlugin pluginManagerService = PluginManager.service(IThingDevicePlugin.class);
        if (pluginManagerService == null) {
            return null;
        }
        final DeviceBean oldDeviceBean = pluginManagerService.getDevListCacheManager().getDev(multiModeActivatorBean.devId);
        return oldDeviceBean == null ? null : oldDeviceBean.getUuid();
    }

    /**
     * The package kept under that uuid or mac; none for a missing key.
     */
    private MultiModeActivatorPackage cached(String key) {
        return key == null ? null : macProductInfo.get(key);
    }

    /**
     * 获取App 缓存记录
     */
    private MultiModeActivatorPackage getMultiModeActivatorPackageByDeviceBean(DeviceBean deviceBean) {
        if (deviceBean == null) {
            return null;
        }
        // An empty map short-circuits before any MAC conversion.
        if (macProductInfo.isEmpty()) {
            return null;
        }
        MultiModeActivatorPackage multiModeActivatorPackage;
        //匹配uuid
        String uuid = deviceBean.getUuid();
        // A uuid with no entry falls through to the MAC lookup instead of returning null.
        if (!TextUtils.isEmpty(uuid)) {
            multiModeActivatorPackage = macProductInfo.get(uuid);
            if (multiModeActivatorPackage != null) {
                return multiModeActivatorPackage;
            }
        }
        //匹配mac
        String mac = deviceBean.getMac();
        if (!TextUtils.isEmpty(mac)) {
            String formatMac = ThingBleUtil.convertMac(mac);
            if (!TextUtils.isEmpty(formatMac)) {
                // Normalized with convertMac to match the keys written by
                // putMultiModeActivatorPackage.
                return macProductInfo.get(formatMac);
            }
        }
        return null;
    }

    /**
     * 仅在固定截止时间之前进行请求
     */
    private boolean isNeedRequest() {
        long currentTimeMillis = System.currentTimeMillis();
        // Compares wall-clock time with a fixed epoch-millisecond cutoff, so the outcome depends
        // on the device clock.
        boolean isNeed = currentTimeMillis <= 1714492800000L;
        L.i(TAG, "isNeedRequest,currentTimeMillis:" + currentTimeMillis);
        return isNeed;
    }

    /**
     * 记录mac-productInfo
     */
    private void putMultiModeActivatorPackage(MultiModeActivatorPackage multiModeActivatorPackage) {
        if (multiModeActivatorPackage == null) {
            L.e(TAG, "putMultiModeActivatorPackage error, multiModeActivatorPackage is null. ");
            return;
        }
        final MultiModeActivatorBean multiModeActivatorBean = multiModeActivatorPackage.activatorBean;
        if (multiModeActivatorBean == null) {
            L.e(TAG, "putMultiModeActivatorPackage error, multiModeActivatorBean is null. ");
            return;
        }
        // The package is stored under every present key, mac, address and uuid, unlike
        // MultiActivatorHelp's single key; a later package overwrites an earlier one under the
        // same key.
        if (!TextUtils.isEmpty(multiModeActivatorBean.mac)) {
            String mac = ThingBleUtil.convertMac(multiModeActivatorBean.mac);
            L.i(TAG, "putMultiModeActivatorPackage mac:" + mac);
            macProductInfo.put(mac, multiModeActivatorPackage);
        }
        if (!TextUtils.isEmpty(multiModeActivatorBean.address)) {
            String address = ThingBleUtil.convertMac(multiModeActivatorBean.address);
            L.i(TAG, "putMultiModeActivatorPackage address:" + address);
            macProductInfo.put(address, multiModeActivatorPackage);
        }
        // getUuid runs twice here, so its device-list fallback lookup can run twice.
        if (!TextUtils.isEmpty(getUuid(multiModeActivatorBean))) {
            final String uuid = getUuid(multiModeActivatorBean);
            L.i(TAG, "putMultiModeActivatorPackage uuid:" + uuid);
            macProductInfo.put(uuid, multiModeActivatorPackage);
        }
    }
}
