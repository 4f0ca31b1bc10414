/*
 * Watches Wi-Fi network state broadcasts and reports when the device has joined the target SSID.
 * On each CONNECTED broadcast it strips the quotes from the NetworkInfo extra info and compares
 * the result with the target. If they differ, it reads the SSID again from WifiManager and
 * compares once more. A match calls the callback with the active network. The receiver keeps no
 * state, so each matching broadcast calls the callback again.
 */
package com.calverex.smart.android.common.connecthelper;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Parcelable;
import android.text.TextUtils;

import com.calverex.smart.android.common.utils.L;

/**
 * 监听wifi连接改变
 */
public class WiFiBroadcastReceiver extends BroadcastReceiver {
    private static final String TAG = "WiFiBroadcastReceiver";

    /**
     * Matched with TextUtils.equals against names whose enclosing quotes were removed.
     */
    private final String targetSSID;
    private final INetConnectResultCallback callback;

    public WiFiBroadcastReceiver(String targetSSID, INetConnectResultCallback callback) {
        this.targetSSID = targetSSID;
        this.callback = callback;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        final String action = intent.getAction();
        if (TextUtils.equals(action, WifiManager.NETWORK_STATE_CHANGED_ACTION)) {
            final Parcelable parcelableExtra = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
            // Broadcasts of other actions, and broadcasts without the NetworkInfo extra, are
            // ignored.
            if (null != parcelableExtra) {
                final NetworkInfo networkInfo = (NetworkInfo) parcelableExtra;
                final NetworkInfo.State state = networkInfo.getState();
                // Only CONNECTED counts; CONNECTING or DISCONNECTED broadcasts fall through
                // without a callback.
                final boolean connected = state == NetworkInfo.State.CONNECTED;
                if (connected) {
                    // Stays null when ConnectivityManager is unavailable, and the callback then
                    // receives null.
                    Network network = null;
                    ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                    if (connManager != null) {
                        network = connManager.getActiveNetwork();
                    } else {
                        L.e(TAG, "[onReceive] connManager is null!");
                    }
                    // If this holds the SSID in quotes, such as Home wrapped in quotes, stripping
                    // gives Home, which matches a target of Home.
                    String wifiName = networkInfo.getExtraInfo();
                    L.i(TAG, "onReceive: wifi connected:" + wifiName);
                    if (TextUtils.equals(removeQuotationMarks(wifiName), targetSSID)) {
                        if (null != callback) {
                            callback.onConnectSuccess(network);
                        }
                    } else {
                        // Fallback when the extra info is missing or differs: WifiInfo.getSSID is
                        // read and compared by the same rule.
                        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
                        final WifiInfo connectionInfo = wifiManager.getConnectionInfo();
                        if (connectionInfo != null) {
                            final String currentWiFiName = connectionInfo.getSSID();
                            L.i(TAG, "onReceive: wifi connected: " + currentWiFiName + ", targetSSID: " + targetSSID);
                            String realWiFiName = removeQuotationMarks(currentWiFiName);
                            if (TextUtils.equals(realWiFiName, targetSSID)) {
                                if (null != callback) {
                                    callback.onConnectSuccess(network);
                                }
                            } else {
                                // Only logged; no failure is reported from here.
                                L.e(TAG, "onReceive: wifi connected: " + realWiFiName + " not match targetSSID: " + targetSSID);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Returns an empty string for null or empty input, and strips one pair of enclosing quotes
     * only when the value is longer than two characters: quoted Cam becomes Cam, while a lone pair
     * of quotes is kept as is.
     */
    private String removeQuotationMarks(final String value) {
        if (TextUtils.isEmpty(value)) {
            return "";
        }

        // 如果字符串首尾都是引号，则去掉首尾的引号
        if (value.startsWith("\"") && value.endsWith("\"") && value.length() > 2) {
            return value.substring(1, value.length() - 1);
        } else {
            return value;
        }
    }

    /**
     * Invoked from onReceive with the active network, or with null.
     */
    public interface INetConnectResultCallback {
        void onConnectSuccess(Network network);
    }
}
