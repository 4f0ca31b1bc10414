/*
 * Performs a single Wi-Fi scan for callers and reuses the previous result for a short time instead
 * of scanning again. startScanWithType first checks the runtime permissions for the device's API
 * level and reports ERROR_CODE_NO_PERMISSION through onError when they are missing. Otherwise it
 * either hands back mCacheScanBean or starts a new scan through WifiScanManager, whose result
 * replaces the cached list before reaching the caller. The single instance keeps the last result,
 * its scan type and the time that scan was started.
 */
package com.calverex.smart.android.common.scanhelper;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.content.ContextCompat;

import com.calverex.smart.android.common.scanhelper.bean.WifiScanBean;
import com.calverex.smart.android.common.utils.L;
import com.calverex.smart.sdk.api.IThingDataCallback;

import java.util.List;

public class WifiScanHelper {
    private static final String TAG = "WifiScanHelper";

    // 30s内的扫描结果可直接使用缓存
    private static long TIME_HOLD = 30 * 1000;

    // 多次调用时，上次调用结果缓存
    private List<WifiScanBean> mCacheScanBean;
    private long preStartScanTime = 0;
    private int preScanType;

    private static final String CHANGE_WIFI_STATE = Manifest.permission.CHANGE_WIFI_STATE;
    private static final String ACCESS_COARSE_LOCATION = Manifest.permission.ACCESS_COARSE_LOCATION;
    private static final String ACCESS_FINE_LOCATION = Manifest.permission.ACCESS_FINE_LOCATION;

    public static final String ERROR_CODE_NO_PERMISSION = "-1";
    public static final String ERROR_CODE_SCAN_FAILURE = "-2";

    /**
     * The instance is created when this holder class is first loaded, which happens on the first
     * getInstance call.
     */
    public static class SingleHolder {
        private static final WifiScanHelper S_INSTANCE = new WifiScanHelper();

        private SingleHolder() {
        }
    }

    public static WifiScanHelper getInstance() {
        return SingleHolder.S_INSTANCE;
    }

    private WifiScanHelper() {
    }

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
     * 0 until the first scan is started; it is set even when WifiScanManager refuses the scan.
     */
    public long getPreStartScanTime() {
        return preStartScanTime;
    }

    /**
     * Uses scan type 1 with reuse of earlier results allowed.
     */
    public void startScan(Context context, final IThingDataCallback<List<WifiScanBean>> resultCallback) {
        startScanWithType(context, 1, resultCallback);
    }

    public void startScanWithType(
            Context context, int scanType, final IThingDataCallback<List<WifiScanBean>> resultCallback) {
        startScanWithType(context, scanType, true, resultCallback);
    }

    @SuppressLint("MissingPermission")
    public void startScanWithType(
            Context context, final int type, boolean cache, final IThingDataCallback<List<WifiScanBean>> resultCallback) {

        boolean permit = false;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // Android 10+ 需要动态的 CHANGE_WIFI_STATE、ACCESS_FINE_LOCATION 权限
            permit = hasPermissions(context, CHANGE_WIFI_STATE, ACCESS_FINE_LOCATION);
        } else {
            if (Build.VERSION.SDK_INT == Build.VERSION_CODES.P) {
                // Android 9 需要动态的 CHANGE_WIFI_STATE、ACCESS_COARSE_LOCATION 或者 ACCESS_FINE_LOCATION 权限
                permit = hasPermissions(context, CHANGE_WIFI_STATE) && (hasPermissions(context, ACCESS_COARSE_LOCATION) || hasPermissions(context, ACCESS_FINE_LOCATION));
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // Android 8+ 需要动态的 CHANGE_WIFI_STATE、ACCESS_COARSE_LOCATION 或者 ACCESS_FINE_LOCATION 的其中一个权限
                permit = hasPermissions(context, CHANGE_WIFI_STATE) || hasPermissions(context, ACCESS_COARSE_LOCATION) || hasPermissions(context, ACCESS_FINE_LOCATION);
            } else {
                // Android 8 以下不需要检查动态权限
                permit = true;
            }
        }

        if (!permit) {
            L.i(TAG, "has no scan permission");
            if (resultCallback != null) {
                resultCallback.onError(ERROR_CODE_NO_PERMISSION, "has no scan permission");
            }
            return;
        }

        // 检测是否可以直接使用缓存结果
        if (!cache || Build.VERSION.SDK_INT < Build.VERSION_CODES.P || preScanType != type || preStartScanTime == 0 || System.currentTimeMillis() - preStartScanTime > TIME_HOLD || mCacheScanBean == null) {
            L.i(TAG, "startWifiScan");
            // Stamped before the scan is accepted, so a refused scan still restarts the reuse
            // window.
            preStartScanTime = System.currentTimeMillis();
            preScanType = type;
            boolean scned = WifiScanManager.getInstance().startScan(context, type, new IWifiScanResult<List<WifiScanBean>>() {
                @Override
                public void onResult(List<WifiScanBean> value) {
                    // 缓存本次扫描结果
                    mCacheScanBean = value;
                    if (resultCallback != null) {
                        resultCallback.onSuccess(value);
                    }
                }
            });
            // 如果调用扫描失败，后续也不会进入回调了，直接回调缓存结果
            if (resultCallback != null && !scned) {
                L.e(TAG, "[startScanWithType] startScan called NOT success，use cache");
                // Gives the result of an earlier scan, which is null if none has completed yet.
                resultCallback.onSuccess(mCacheScanBean);
            }
        } else {
            L.i(TAG, "wifi scan use cache");
            if (resultCallback != null) {
                resultCallback.onSuccess(mCacheScanBean);
            }
        }
    }

    public void stopScan() {
        WifiScanManager.getInstance().stopScan();
    }

}
