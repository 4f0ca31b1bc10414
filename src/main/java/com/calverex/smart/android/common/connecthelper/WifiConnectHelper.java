/*
 * Connects the device to a given Wi-Fi network and reports the result once through an
 * INetWorkCallback. startConnectWifi allows one attempt at a time, stores the target, posts a
 * 15-second timeout and picks a path. On Q and later it sends a WifiNetworkSpecifier request
 * through ConnectivityManager with a shared NetworkCallback. On older versions it adds a
 * WifiConfiguration to WifiManager and registers a broadcast receiver that watches for the target
 * SSID. For secured networks the target is first looked up in the WifiScanManager cache. Results
 * go through onSuccess or onFail, which clear the connecting flag, notify and drop the callback,
 * unregister the receiver and cancel the timeout.
 */
package com.calverex.smart.android.common.connecthelper;

import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.MacAddress;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.net.wifi.WifiNetworkSpecifier;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.calverex.smart.android.base.ThingSmartSdk;
import com.calverex.smart.android.common.scanhelper.WifiScanManager;
import com.calverex.smart.android.common.utils.L;
import com.calverex.smart.android.common.utils.SafeHandler;
import com.calverex.smart.android.common.utils.callback.INetWorkCallback;

import java.util.Collection;

public class WifiConnectHelper {

    private static final String TAG = "WifiConnectHelper";
    /**
     * Carries only the connect timeout; onSuccess, onFail and cleanWifiConnect remove everything
     * pending on it.
     */
    private final Handler handler = new SafeHandler(Looper.getMainLooper());
    /**
     * Set for each attempt and cleared by cleanWifiConnect; used to read system services and to
     * register and unregister the broadcast receiver.
     */
    private Context mContext;
    private WifiManager mWifiManager;


    /**
     * Registered only on the pre-Q paths; unregistered and cleared on success, on failure or by
     * cleanWifiConnect.
     */
    private WiFiBroadcastReceiver mWiFiBroadcastReceiver;

    /**
     * Stops overlapping attempts: set in startConnectWifi and cleared by onSuccess, onFail,
     * onAvailable, releaseWifi and cleanWifiConnect.
     */
    private boolean isConnecting = false;
    /**
     * Receives at most one result per attempt, since onSuccess and onFail null it after calling
     * it.
     */
    private INetWorkCallback callback;
    private String ssid;
    private String pwd;
    private ConnectivityManager connectivityManager;
    /**
     * Created lazily by getNetworkCallback and shared by every specifier request; unregistered and
     * nulled by releaseWifi and at the start of each new attempt.
     */
    private ConnectivityManager.NetworkCallback networkCallback;

    /**
     * Called by the timeout on versions below Q. Succeeds only when an active network exists and
     * the current SSID, with quotes stripped, equals the stored ssid; otherwise the attempt fails.
     */
    private void checkAlreadyConnected() {
        WifiManager wifiManager = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
        final WifiInfo connectionInfo = wifiManager.getConnectionInfo();
        ConnectivityManager connManager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        Network network = null;
        if (connManager != null) {
            network = connManager.getActiveNetwork();
        } else {
            L.e(TAG, "[checkAlreadyConnected] connManager is null!");
        }
        if (connectionInfo == null || network == null) {
            onFail();
            return;
        }
        final String currentWiFiName = connectionInfo.getSSID();
        L.i(TAG, "checkAlreadyConnected: wifi connected: " + currentWiFiName + ", targetSSID: " + ssid);
        String realWiFiName = removeQuotationMarks(currentWiFiName);
        if (TextUtils.equals(realWiFiName, ssid)) {
            onSuccess(network);
        } else {
            L.e(TAG, "checkAlreadyConnected: wifi connected: " + realWiFiName + " not match targetSSID: " + ssid);
            onFail();
        }
    }

    /**
     * Legacy WEP setup: the password goes in quotes into key slot 0, with no key management and
     * with both open and shared authentication allowed.
     */
    private void connectWIFIWithWEPPassword(ScanResult scanResult) {
        WifiConfiguration config = new WifiConfiguration();
        config.SSID = "\"" + scanResult.SSID + "\"";
        config.wepKeys[0] = "\"" + pwd + "\"";
        config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
        config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
        config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.SHARED);
        // 连接该wifi，参数2表示连接后断开其他连接;
        int wcgID = mWifiManager.addNetwork(config);
        mWifiManager.enableNetwork(wcgID, true);
    }

    /**
     * Builds a specifier pinned to the scanned BSSID and the unquoted ssid. For example,
     * [WPA2-PSK-CCMP][ESS] lacks wpa3, so the password becomes a WPA2 passphrase, while
     * [WPA3-SAE-CCMP] takes the WPA3 passphrase.
     */
    private void connectWIFIWithWPAPassword(ScanResult scanResult) {
        WifiNetworkSpecifier.Builder specifierBuilder = WifiSpecifierBuilderFactory.newBuilder()
                .setSsid(parseSSID(ssid))
                .setBssid(MacAddress.fromString(scanResult.BSSID));

        if (scanResult.capabilities.toLowerCase().contains("wpa3")) {
            specifierBuilder.setWpa3Passphrase(pwd);
        } else {
            specifierBuilder.setWpa2Passphrase(pwd);
        }

        // TRANSPORT_WIFI plus the specifier asks the system for this network only; the shared
        // callback then drives onSuccess or onFail.
        NetworkRequest networkRequest = new NetworkRequest.Builder()
                .addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
                .setNetworkSpecifier(specifierBuilder.build())
                .build();

        if (networkRequest != null) {
            connectivityManager.requestNetwork(networkRequest, getNetworkCallback());
        }
    }

    /**
     * Used when the caller says no password is needed, so no scan result or BSSID is involved, and
     * the parameter ssid shadows the field. Before Q the receiver is registered ahead of
     * addNetwork, so the CONNECTED broadcast for this ssid is caught.
     */
    private void connectWIFIWithoutPassword(String ssid) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            WifiNetworkSpecifier.Builder specifierBuilder = WifiSpecifierBuilderFactory.newBuilder()
                    .setSsid(parseSSID(ssid));
            NetworkRequest networkRequest = new NetworkRequest.Builder()
                    .addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
                    .setNetworkSpecifier(specifierBuilder.build())
                    .build();
            if (networkRequest != null) {
                connectivityManager.requestNetwork(networkRequest, getNetworkCallback());
            }
        } else {
            registerWifiBroadcastReceiver(ssid);
            WifiConfiguration config = new WifiConfiguration();
            // WifiConfiguration takes the SSID in quotes, so parseSSID removes any existing quotes
            // and the name is quoted exactly once.
            config.SSID = "\"" + parseSSID(ssid) + "\"";
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
            int wcgID = mWifiManager.addNetwork(config);
            mWifiManager.enableNetwork(wcgID, true);
        }
    }

    /**
     * Open-network variant for a scanned result. On Q and later it pins the scan BSSID with the
     * stored ssid; before Q it adds an open configuration named from the scan SSID, with the
     * receiver already registered by startConnectByConnector.
     */
    private void connectWIFIWithoutPassword(ScanResult scanResult) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            WifiNetworkSpecifier.Builder specifierBuilder = WifiSpecifierBuilderFactory.newBuilder()
                    .setSsid(parseSSID(ssid))
                    .setBssid(MacAddress.fromString(scanResult.BSSID));
            NetworkRequest networkRequest = new NetworkRequest.Builder()
                    .addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
                    .setNetworkSpecifier(specifierBuilder.build())
                    .build();
            if (networkRequest != null) {
                connectivityManager.requestNetwork(networkRequest, getNetworkCallback());
            }
        } else {
            WifiConfiguration config = new WifiConfiguration();
            config.SSID = "\"" + scanResult.SSID + "\"";
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
            int wcgID = mWifiManager.addNetwork(config);
            mWifiManager.enableNetwork(wcgID, true);
        }
    }

    /**
     * Holder idiom: S_INSTANCE is built when getInstance first touches this class, and JVM class
     * initialization runs that only once.
     */
    public static class SingleHolder {
        private static final WifiConnectHelper S_INSTANCE = new WifiConnectHelper();

        private SingleHolder() {

        }
    }

    public static WifiConnectHelper getInstance() {
        return SingleHolder.S_INSTANCE;
    }

    /**
     * Returns the one shared callback and creates it again if a release cleared it. onAvailable
     * binds the whole process to the new network and then reports success. onLost releases the
     * request and the binding, and onUnavailable fails the attempt.
     */
    private ConnectivityManager.NetworkCallback getNetworkCallback() {
        if (networkCallback == null) {
            networkCallback = new ConnectivityManager.NetworkCallback() {
                @Override
                public void onAvailable(Network network) {
                    super.onAvailable(network);
                    isConnecting = false;
                    if (connectivityManager != null) {
                        // Binds only when the process is not already bound to this network.
                        if (connectivityManager.getBoundNetworkForProcess() != network) {
                            connectivityManager.bindProcessToNetwork(network);
                        }
                        onSuccess(network);
                        L.d(TAG, "is connect success");
                    }
                }

                @Override
                public void onLost(Network network) {
                    super.onLost(network);
                    L.e(TAG, "[onLost] wifi Specifier connect Lost");
                    // Loss does not notify the caller; it only unregisters this callback and
                    // clears the process binding.
                    releaseWifi();
                }

                @Override
                public void onUnavailable() {
                    super.onUnavailable();
                    L.e(TAG, "[onUnavailable] ");
                    onFail();
                }
            };
        }
        return networkCallback;
    }

    /**
     * Returns the first cached scan result whose SSID equals ssid exactly, case included, or null
     * when none does.
     */
    private ScanResult getScanResultByCache(String ssid) {
        Collection<ScanResult> cache = WifiScanManager.getInstance().getScanCache();
        ScanResult scanResult = null;
        for(ScanResult result : cache) {
            if (ssid.equals(result.SSID)) {
                scanResult = result;
                break;
            }
        }
        if (scanResult == null) {
            return null;
        }
        return scanResult;
    }

    /**
     * Case-sensitive token test on the capabilities string: [WPA2-PSK-CCMP][ESS] needs a password,
     * while [ESS] alone does not and takes the open path.
     */
    private boolean isWifiPasswordRequired(String capabilities) {
        return capabilities.contains("WEP") || capabilities.contains("WPA") ||
                capabilities.contains("PSK") || capabilities.contains("EAP") ||
                capabilities.contains("SAE") ||capabilities.contains("WAPI");
    }

    /**
     * Failure exit: clears the gate and calls onUnavailable once. It then drops the network
     * request and binding through releaseWifi, unregisters the receiver and removes the pending
     * timeout. A second call finds the callback already null and notifies nobody.
     */
    private void onFail() {
        L.d(TAG, "[onFail] ");
        isConnecting = false;
        if (callback != null) {
            callback.onUnavailable();
            callback = null;
        }
        releaseWifi();
        if (mWiFiBroadcastReceiver != null) {
            mContext.unregisterReceiver(mWiFiBroadcastReceiver);
            mWiFiBroadcastReceiver = null;
        }
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Success exit: the same as onFail, except that the network request and process binding stay
     * in place, so the bound network is still in use after the callback.
     */
    private void onSuccess(Network network) {
        L.d(TAG, "[onSuccess] ");
        isConnecting = false;
        if (callback != null) {
            callback.onAvailable(network);
            callback = null;
        }
        if (mWiFiBroadcastReceiver != null) {
            mContext.unregisterReceiver(mWiFiBroadcastReceiver);
            mWiFiBroadcastReceiver = null;
        }
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Removes one pair of enclosing quotes if present: quoted Cam becomes Cam, and plain Cam stays
     * Cam. Unlike removeQuotationMarks it has no length guard, so a lone pair of quotes becomes
     * empty.
     */
    private String parseSSID(final String ssid) {
        if (!ssid.startsWith("\"") || !ssid.endsWith("\"")) {
            return ssid;
        } else {
            return ssid.substring(1, ssid.length() - 1);
        }
    }

    /**
     * Keeps at most one receiver; while one exists, later calls keep it together with its original
     * target SSID. A match on that receiver leads into onSuccess.
     */
    private void registerWifiBroadcastReceiver(String ssid) {
        if (mWiFiBroadcastReceiver == null) {
            mWiFiBroadcastReceiver = new WiFiBroadcastReceiver(ssid, network -> onSuccess(network));
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
            mContext.registerReceiver(mWiFiBroadcastReceiver, intentFilter);
        }
    }

    /**
     * Same rule as the receiver's copy: null or empty input gives an empty string, and quotes are
     * stripped only when the value is longer than two characters.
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
     * Pre-Q path for a scanned result. The receiver is registered before addNetwork, so the
     * CONNECTED broadcast is not missed. Every secured type is set up here as WPA_PSK with the RSN
     * and WPA protocols and the stored ssid and pwd; open networks go to
     * connectWIFIWithoutPassword.
     */
    private void startConnectByConnector(ScanResult scanResult) {
        registerWifiBroadcastReceiver(scanResult.SSID);
        boolean pwdRequired;
        pwdRequired = isWifiPasswordRequired(scanResult.capabilities);
        if (pwdRequired) {
            L.i(TAG, "[startConnectByConnector] start connect WifiConfiguration");
            WifiConfiguration config = new WifiConfiguration();
            config.SSID = "\"" + ssid + "\"";
            config.preSharedKey = "\"" + pwd + "\"";
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
            config.allowedProtocols.set(WifiConfiguration.Protocol.RSN);
            config.allowedProtocols.set(WifiConfiguration.Protocol.WPA);
            int wcgID = mWifiManager.addNetwork(config);
            // 连接该wifi，参数2表示连接后断开其他连接;
            mWifiManager.enableNetwork(wcgID, true);
        } else {
            L.i(TAG, "[startConnectByConnector] connectWIFIWithoutPassword");
            connectWIFIWithoutPassword(scanResult);
        }
    }

    /**
     * Path for Q and later. Secured results whose lowercased capabilities contain wpa get a
     * specifier request, those containing wep get the legacy WEP setup, and anything else fails at
     * once. For example, [WEP][ESS] takes the WEP branch. Open results get a specifier without a
     * password.
     */
    private void startConnectBySpecial(ScanResult scanResult) {
        if (scanResult == null) {
            L.e(TAG, "[startConnectBySpecial] scanResult is NULL");
            onFail();
            return;
        }
        boolean pwdRequired;
        pwdRequired = isWifiPasswordRequired(scanResult.capabilities);
        if (pwdRequired) {
            if (scanResult.capabilities.toLowerCase().contains("wpa")) {
                L.i(TAG, "[startConnectBySpecial] connectWIFIWithWPAPassword");
                connectWIFIWithWPAPassword(scanResult);
            } else if (scanResult.capabilities.toLowerCase().contains("wep")) {
                L.i(TAG, "[startConnectBySpecial] connectWIFIWithWEPPassword");
                connectWIFIWithWEPPassword(scanResult);
            } else {
                L.e(TAG, "[startConnectBySpecial] no support Wi-Fi type: " + scanResult.capabilities);
                onFail();
            }
        } else {
            L.i(TAG, "[startConnectBySpecial] type:" + scanResult.capabilities + ", connectWIFIWithoutPassword");
            connectWIFIWithoutPassword(scanResult);
        }
    }

    /**
     * Full reset: releases the network request and binding, cancels the timeout, unregisters any
     * receiver and clears all per-attempt fields and cached managers. The next startConnectWifi
     * then fetches the managers again from its own context.
     */
    public void cleanWifiConnect() {
        releaseWifi();
        handler.removeCallbacksAndMessages(null);
        if (mWiFiBroadcastReceiver != null && mContext != null) {
            mContext.unregisterReceiver(mWiFiBroadcastReceiver);
        }
        mWiFiBroadcastReceiver = null;
        isConnecting = false;
        callback = null;
        mContext = null;
        ssid = null;
        pwd = null;
        mWifiManager = null;
        connectivityManager = null;
    }

    /**
     * Drops the specifier request and, on Q and later, unbinds the process from any network. If
     * connectivityManager was cleared, it is fetched again from the SDK application context so the
     * release still runs.
     */
    public void releaseWifi() {
        isConnecting = false;
        if (connectivityManager == null) {
            connectivityManager = (ConnectivityManager) ThingSmartSdk.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        }
        if (connectivityManager != null) {
            L.i(TAG, "release wifi connect");
            if (networkCallback != null) {
                connectivityManager.unregisterNetworkCallback(networkCallback);
                networkCallback = null;
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                L.i(TAG, "release to bind null");
                connectivityManager.bindProcessToNetwork(null);
            }
        }
    }

    /**
     * Shorthand that assumes a password is needed, so the target must appear in the scan cache.
     */
    public void startConnectWifi(Context context, String ssid, String pwd, INetWorkCallback callback) {
        startConnectWifi(context, ssid, pwd, true, callback);
    }

    public void startConnectWifi(Context context, String ssid, String pwd, boolean passwordNeeded, INetWorkCallback callback) {
        // A call during a running attempt fails only its own callback; the running attempt and its
        // callback are untouched.
        if (isConnecting) {
            L.e(TAG, "[startConnectWifi] isConnecting = true");
            if (null != callback) {
                callback.onUnavailable();
            }
            return;
        } else {
            isConnecting = true;
        }
        this.mContext = context;
        this.ssid = ssid;
        this.pwd = pwd;
        this.callback = callback;
        // After 15000 ms Q and later fail outright, while older versions check the current
        // connection, since broadcasts may have been missed. Posted first, so that any failure
        // below (onFail) cancels it with the attempt.
        handler.postDelayed(() -> {
            L.e(TAG, "[run] connect wifi timeout");
            if (Build.VERSION_CODES.Q <= Build.VERSION.SDK_INT) {
                onFail();
            } else {
                checkAlreadyConnected();
            }
        }, 15000);
        if (connectivityManager == null) {
            connectivityManager = (ConnectivityManager) context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connectivityManager == null) {
                L.e(TAG, "[startConnectWifi] connectivityManager cannot init");
                onFail();
                return;
            }
        }
        // ConnectivityManager rejects registering the same NetworkCallback twice, so an earlier
        // one is unregistered; nulling it makes getNetworkCallback build a new one.
        if (networkCallback != null) {
            connectivityManager.unregisterNetworkCallback(networkCallback);
            networkCallback = null;
        }
        if (mWifiManager == null) {
            mWifiManager = (WifiManager) this.mContext.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            if (mWifiManager == null) {
                L.e(TAG, "[startConnectWifi] mWifiManager cannot init");
                onFail();
                return;
            }
        }
        // Without a password no scan lookup is done; with one, a missing cache entry fails at
        // once.
        if (!passwordNeeded) {
            connectWIFIWithoutPassword(ssid);
        } else {
            ScanResult scanResult = getScanResultByCache(ssid);
            if (scanResult == null) {
                L.e(TAG, "[startConnectBySpecial] scanResult is NULL after check");
                onFail();
            } else {
                if (Build.VERSION_CODES.Q <= Build.VERSION.SDK_INT) {
                    startConnectBySpecial(scanResult);
                } else {
                    startConnectByConnector(scanResult);
                }
            }
        }
    }
}
