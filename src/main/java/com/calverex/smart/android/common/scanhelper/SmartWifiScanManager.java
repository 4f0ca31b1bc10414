/*
 * Runs timed rounds of Wi-Fi scans, merges each result into one BSSID-keyed cache and pushes the
 * whole cache to all registered listeners after each scan result or refused scan. A round starts
 * from startScan with fromCache true. The scan-result callback built in the constructor and the
 * handler's delayed message then move runStatus through a first scan, an immediate second scan, a
 * 5 s wait, a third scan, a wait until 30 s before the round's end, and a fourth scan. It then
 * sleeps until a 2 minute reset message returns it to the initial phase. startScan must run first,
 * since it stores the context every later scan uses. The same cache, together with the connected
 * network's frequency, answers band queries for an SSID.
 */
package com.calverex.smart.android.common.scanhelper;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Message;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;

import com.calverex.smart.android.common.scanhelper.bean.WifiScanBean;
import com.calverex.smart.android.common.utils.L;
import com.calverex.smart.android.common.utils.SafeHandler;
import com.calverex.smart.sdk.api.IThingDataCallback;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * WifiScanManagement
 * 按分阶段的扫描周期自动扫描 wifi，合并扫描结果后回调给所有监听者。
 */
public class SmartWifiScanManager {
    private static final String TAG = "WifiScanManagement";

    //----------------------- 扫描周期 start----------------
    // 时间单位 ms
    // 第一次扫描间隔 0
    private static final long DELAY_1 = 5 * 1000;
    //----------------------- 扫描周期 end------------------

    public static final SmartWifiScanManager INSTANCE = new SmartWifiScanManager();

    private static final List<WifiScanBean> EMPTY_WIFI_LIST = new ArrayList<>(0);

    private final List<IThingDataCallback<List<WifiScanBean>>> mWifiScanListeners = new ArrayList<>();
    /**
     * Entries are keyed by BSSID, so a network seen in several scans keeps only its latest entry;
     * the map survives status resets and is emptied only by clearWifiCache.
     */
    private final Map<String, WifiScanBean> wifiScanBeanListCache = new HashMap<>();
    /**
     * Round phase, from 0 to 7 as in the constants below; updateStatus raises it by one and stops
     * at STATUS_SLEEP, and resetStatus sets it back to STATUS_INIT.
     */
    private int runStatus = 0;
    private static final int STATUS_INIT = 0;
    private static final int STATUS_FIRST = 1;
    private static final int STATUS_SECOND = 2;
    private static final int STATUS_DELAY_1 = 3;
    private static final int STATUS_THIRD = 4;
    private static final int STATUS_DELAY_2 = 5;
    private static final int STATUS_FORTH = 6;
    private static final int STATUS_SLEEP = 7;//sleep
    /**
     * Length of one round in milliseconds (120000); when it elapses the reset message returns
     * runStatus to STATUS_INIT, and the fourth scan is timed to run 30 s before that.
     */
    private static final int MAX_SCAN_CYCLE = 2 * 60 * 1000;
    private long startTimeMillis = 0;
    private long endTimeMillis = 0;
    private static final int MSG_WHAT_DELAY_SCAN = 0;
    private static final int MSG_WHAT_END_RESET = 1;

    /**
     * Buffer reused for every non-empty broadcast: it is cleared and refilled each time, so
     * listeners receive the same list instance on every call.
     */
    private final List<WifiScanBean> resultWifiList = new ArrayList<>();

    /**
     * Application context saved by startScan and used by every scan, including those fired later
     * by the handler.
     */
    private Context mContext;
    private final SafeHandler handler = new SafeHandler() {
        @SuppressLint("HandlerLeak")
        @Override
        public void handleMessage(Message msg) {
            // This message is posted just as the phase moves to STATUS_DELAY_1 or STATUS_DELAY_2,
            // so scanning and then advancing normally lands on STATUS_THIRD or STATUS_FORTH.
            switch (msg.what) {
                case MSG_WHAT_DELAY_SCAN:
                    realScanWifi();
                    updateStatus();
                    break;
                // Posted once, when a round starts, and ends the round whatever phase it has
                // reached.
                case MSG_WHAT_END_RESET:
                    resetStatus();
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };

    private final IWifiScanResult<List<WifiScanBean>> mWifiScanResultCallback;

    private SmartWifiScanManager() {
        // Each scan result is merged and broadcast first, then the current phase picks the next
        // step; only this callback, the handler and startAutoScan advance runStatus.
        mWifiScanResultCallback = value -> {
            mergeWifiList(value);
            onResultCallback();
            if (runStatus == STATUS_FIRST) {
                L.i(TAG, "receive 1st scan result and will scan second immediately");
                realScanWifi();
                updateStatus();
            } else if (runStatus == STATUS_SECOND) {
                L.i(TAG, "receive 2nd scan result and will scan third in " + DELAY_1 + " milliseconds");
                handler.sendEmptyMessageDelayed(MSG_WHAT_DELAY_SCAN, DELAY_1);
                updateStatus();
            } else if (runStatus == STATUS_THIRD) {
                long currentTimeMillis = System.currentTimeMillis();
                // Times the fourth scan 30 s before the round's end: for a round started at 0 ms
                // (end 120000) whose third result arrives at 6000 ms, the delay is 120000 - 6000 -
                // 30000 = 84000 ms, so the fourth scan runs at about 90000 ms.
                long delayTime = endTimeMillis - currentTimeMillis - 30000L;
                L.i(TAG, "receive 3rd scan and will scan forth in " + delayTime + " milliseconds");
                handler.sendEmptyMessageDelayed(MSG_WHAT_DELAY_SCAN, delayTime);
                updateStatus();
            } else if (runStatus == STATUS_FORTH) {
                L.i(TAG, "receive 4th scan result");
                // Moving past STATUS_FORTH lands on STATUS_SLEEP, where later startAutoScan calls
                // only replay the cache until the reset message fires.
                updateStatus();
            }
        };
    }

    @SuppressLint("MissingPermission")
    private int realScanWifi() {
        L.i(TAG, "realScanWifi");
        boolean scned = WifiScanManager.getInstance().startScan(mContext, 5, mWifiScanResultCallback);
        if (!scned) {
            L.e(TAG, "realScanWifi refused");
            // 如果调用扫描失败，后续也不会进入回调了，直接回调当前结果
            onResultCallback();
        }
        return  (scned ? 0 : -1);
    }

    /**
     * Returns to the initial phase and restamps the start time; the merged cache and any pending
     * handler messages are left as they are.
     */
    private void resetStatus() {
        L.i(TAG, "resetStatus");
        startTimeMillis = System.currentTimeMillis();
        runStatus = STATUS_INIT;
    }

    @SuppressLint("MissingPermission")
    private int startAutoScan() {
        L.i(TAG, "startScan runStatus:" + runStatus);
        if (runStatus == STATUS_FIRST
                || runStatus == STATUS_SECOND
                || runStatus == STATUS_THIRD
                || runStatus == STATUS_FORTH) {
            L.e(TAG, "WifiScanManagement is working, do nothing and wait for scan-result");
            // 正在交互中
            return -2;
        } else if (runStatus == STATUS_SLEEP) {
            L.e(TAG, "WifiScanManagement is sleep, do nothing and return scan-result directly");
            // sleep是为了让下次调用的时候，直接返回扫描结果，此种情况返回当前结果
            onResultCallback();
            return -3;
        } else if (runStatus == STATUS_INIT) {
            L.e(TAG, "WifiScanManagement is init, start scan wifi");
            // 正在初始化，需要开启新的一轮扫描
            startTimeMillis = System.currentTimeMillis();
            // Fixes the round's end, which the fourth-scan delay is measured from; a start at 1000
            // ms gives an end of 121000 ms.
            endTimeMillis = startTimeMillis + MAX_SCAN_CYCLE;
            handler.sendEmptyMessageDelayed(MSG_WHAT_END_RESET, MAX_SCAN_CYCLE);
            realScanWifi();
            updateStatus();
            return 0;
        } else if (runStatus == STATUS_DELAY_1 || runStatus == STATUS_DELAY_2) {
            L.e(TAG, "WifiScanManagement Currently in delayed waiting, the next scan will be advanced");
            // 当前处于等待扫描状态，提前执行下一次扫描
            handler.removeMessages(MSG_WHAT_DELAY_SCAN);
            realScanWifi();
            updateStatus();
            return 1;
        } else {
            onResultCallback();
            return -4;
        }
    }

    private void updateStatus() {
        L.i(TAG, ">>> update status start<<<");
        L.i(TAG, "pre status : " + runStatus);
        // The cap keeps repeated results or calls during sleep at STATUS_SLEEP.
        if (runStatus < STATUS_SLEEP) {
            runStatus++;
        }
        L.i(TAG, "next status : " + runStatus);
        L.i(TAG, ">>> update status end<<<");
    }

    /**
     * Listeners may be added or removed while results are being delivered, because delivery
     * iterates over a copy of this list.
     */
    public void addWifiScanListener(IThingDataCallback<List<WifiScanBean>> listener) {
        mWifiScanListeners.add(listener);
    }

    public boolean removeWifiScanListener(IThingDataCallback<List<WifiScanBean>> listener) {
        return mWifiScanListeners.remove(listener);
    }

    /**
     * Cancels pending scan and reset messages, returns to the initial phase and empties both this
     * merged cache and WifiScanManager's cache, so the next round starts with no results.
     */
    public void clearWifiCache() {
        handler.removeCallbacksAndMessages(null);
        resetStatus();
        wifiScanBeanListCache.clear();
        WifiScanManager.getInstance().clearCache();
    }

    /**
     * Cancels pending messages, returns to the initial phase and stops the underlying scan, but
     * keeps merged results for the next broadcast.
     */
    public void stopScan() {
        handler.removeCallbacksAndMessages(null);
        resetStatus();
        WifiScanManager.getInstance().stopScan();
    }

    public int startScan(Context context) {
        return startScan(context, false);
    }

    /**
     * Returns -1 for a null context and -5 when the runtime permissions for this API level are
     * missing. Otherwise it returns the code of startAutoScan when fromCache is true, or of a
     * single immediate scan when false. That single scan's result still goes through the round
     * callback, so it is merged and broadcast.
     */
    public int startScan(Context context, boolean fromCache) {
        if (context == null) {
            return -1;
        }
        boolean permit = false;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // Android 10+ 需要动态的 CHANGE_WIFI_STATE、ACCESS_FINE_LOCATION 权限
            permit = hasPermissions(context, Manifest.permission.CHANGE_WIFI_STATE, Manifest.permission.ACCESS_FINE_LOCATION);
        } else {
            if (Build.VERSION.SDK_INT == Build.VERSION_CODES.P) {
                // Android 9 需要动态的 CHANGE_WIFI_STATE、ACCESS_COARSE_LOCATION 或者 ACCESS_FINE_LOCATION 权限
                permit = hasPermissions(context, Manifest.permission.CHANGE_WIFI_STATE) && (hasPermissions(context, Manifest.permission.ACCESS_COARSE_LOCATION) || hasPermissions(context, Manifest.permission.ACCESS_FINE_LOCATION));
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // Android 8+ 需要动态的 CHANGE_WIFI_STATE、ACCESS_COARSE_LOCATION 或者 ACCESS_FINE_LOCATION 的其中一个权限
                permit = hasPermissions(context, Manifest.permission.CHANGE_WIFI_STATE) || hasPermissions(context, Manifest.permission.ACCESS_COARSE_LOCATION) || hasPermissions(context, Manifest.permission.ACCESS_FINE_LOCATION);
            } else {
                // Android 8 以下不需要检查动态权限
                permit = true;
            }
        }

        if (!permit) {
            L.e(TAG, "has no scan permission");
            return -5;
        }

        mContext = context.getApplicationContext();
        if (fromCache) {
            return startAutoScan();
        } else {
            return realScanWifi();
        }
    }

    /**
     * Strips one pair of surrounding double quotes, which the connected network's SSID may carry:
     * "\"Home\"" becomes "Home"; other strings are returned unchanged.
     */
    private String parseSSID(String originSSID) {
        if (originSSID.startsWith("\"") && originSSID.endsWith("\"")) {
            return originSSID.substring(1,originSSID.length() - 1);
        }
        return originSSID;
    }

    /**
     * Null or empty on either side counts as different, so two empty SSIDs never match; otherwise
     * quotes are stripped from both before comparing.
     */
    private boolean isTwoSsidSame(String source, String target) {
        if (TextUtils.isEmpty(source) || TextUtils.isEmpty(target)) {
            return false;
        }
        source = parseSSID(source);
        target = parseSSID(target);
        return TextUtils.equals(source, target);
    }

    /**
     * True when the SSID is the connected network on a 2.4 GHz frequency, or when any cached entry
     * with isWifiType() equal to 1 has that SSID; a connected match on another band still falls
     * through to the cache check.
     */
    private boolean determineWifi24GType(Context context, String ssid) {
        if (TextUtils.isEmpty(ssid)) {
            return false;
        }
        //确定当前连接的热点
        WifiInfo wifiInfo = getConnectedWifiInfo(context);
        if (wifiInfo != null && isTwoSsidSame(ssid, wifiInfo.getSSID())) {
            int frequency = getWifiConnectedFrequency(context);
            if (is24GHz(frequency)) {
                return true;
            }
        }
        Collection<WifiScanBean> collection = wifiScanBeanListCache.values();
        if (collection.isEmpty()) {
            return false;
        }
        for (WifiScanBean item : collection) {
            if (item == null) {
                continue;
            }
            if (item.isWifiType() == 1 && isTwoSsidSame(ssid, item.getSsid())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Same two checks as the 2.4 GHz version, using the 5 GHz range and cached entries with
     * isWifiType() equal to 2.
     */
    private boolean determineWifi5GType(Context context, String ssid) {
        if (TextUtils.isEmpty(ssid)) {
            return false;
        }
        WifiInfo wifiInfo = getConnectedWifiInfo(context);
        if (wifiInfo != null && isTwoSsidSame(ssid, wifiInfo.getSSID())) {
            //确保是同一个热点的情况，才会从当前连接的热点获取频段信息
            int frequency = getWifiConnectedFrequency(context);
            if (is5G(frequency)) {
                return true;
            }
        }
        Collection<WifiScanBean> collection = wifiScanBeanListCache.values();
        if (collection.isEmpty()) {
            return false;
        }
        for (WifiScanBean item : collection) {
            if (item == null) {
                continue;
            }
            if (item.isWifiType() == 2 && isTwoSsidSame(ssid, item.getSsid())) {
                return true;
            }
        }
        return false;
    }

    /**
     * For requestType 3 both bands must be found; 5 GHz is checked first, so a miss there skips
     * the 2.4 GHz check.
     */
    public boolean determineWifiType(Context context, String ssid, int requestType) {
        if (context == null || TextUtils.isEmpty(ssid)) {
            return false;
        }
        // 1: 2.4G, 2: 5G, 3: 同时存在 2.4G 与 5G
        if (requestType == 2) {
            return determineWifi5GType(context, ssid);
        } else if (requestType == 1) {
            return determineWifi24GType(context, ssid);
        } else if (requestType == 3) {
            return determineWifi5GType(context, ssid)
                    && determineWifi24GType(context, ssid);
        } else {
            return false;
        }
    }

    private WifiInfo getConnectedWifiInfo(Context context) {
        if (context == null) {
            return null;
        }
        Context appContext = context.getApplicationContext();
        WifiManager wifiManager = (WifiManager) appContext.getSystemService(Context.WIFI_SERVICE);
        if (wifiManager == null) {
            return null;
        }
        return wifiManager.getConnectionInfo();
    }

    /**
     * Returns -1 when there is no context, Wi-Fi service or connection info; -1 lies outside both
     * band ranges, so it never counts as a band.
     */
    private int getWifiConnectedFrequency(Context context) {
        if (context == null) {
            return -1;
        }
        //确定当前连接的热点
        Context appContext = context.getApplicationContext();
        WifiManager wifiManager = (WifiManager) appContext.getSystemService(Context.WIFI_SERVICE);
        if (wifiManager == null) {
            return -1;
        }
        WifiInfo wifiInfo = getConnectedWifiInfo(context);
        if (wifiInfo == null) {
            return -1;
        }
        return wifiInfo.getFrequency();
    }

    /**
     * A later scan replaces an earlier entry with the same BSSID; null or empty input leaves the
     * cache unchanged.
     */
    private void mergeWifiList(List<WifiScanBean> newValue) {
        if (newValue == null || newValue.isEmpty()) {
            return;
        }
        for (WifiScanBean bean : newValue) {
            if (bean == null) {
                continue;
            }
            wifiScanBeanListCache.put(bean.getBssid(), bean);
        }
    }

    /**
     * Every listed permission must be granted; with none listed it returns true.
     */
    private boolean hasPermissions(Context context, String... permissions) {
        if (permissions != null && permissions.length > 0) {
            for (String permission : permissions) {
                if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    L.i(TAG, "no Permission :" + permission);
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Bounds are exclusive: 2412 MHz counts as 2.4 GHz, while exactly 2400 does not.
     */
    public static boolean is24GHz(int freq) {
        return freq > 2400 && freq < 2900;
    }

    public static boolean is5G(int freq) {
        return freq > 4900 && freq < 5900;
    }

    /**
     * Sends the full merged cache, not just the last scan, to every non-null listener.
     */
    private void onResultCallback() {
        List<WifiScanBean> result;
        if (!wifiScanBeanListCache.isEmpty()) {
            resultWifiList.clear();
            resultWifiList.addAll(wifiScanBeanListCache.values());
            result = resultWifiList;
        } else {
            result = EMPTY_WIFI_LIST;
            result.clear();
        }
        L.i(TAG, "onResultCallback, result's size: " + result.size() + result);
        // Iterating over a copy lets a listener remove itself or others from inside onSuccess.
        for (IThingDataCallback<List<WifiScanBean>> listener : new ArrayList<>(mWifiScanListeners)) {
            if (listener == null) {
                continue;
            }
            listener.onSuccess(result);
        }
    }
}
