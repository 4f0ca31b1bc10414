/*
 * Wraps one Wi-Fi scan request. startScanRequest registers a receiver for the scan-results
 * broadcast on the application context and asks WifiManager to scan, and stopScan unregisters that
 * receiver. Each broadcast goes through the receiver to an inner callback, which fetches
 * WifiManager.getScanResults() and hands them to the response given at start.
 */
package com.calverex.smart.android.common.scanhelper;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;

import com.calverex.smart.android.common.utils.L;

import java.util.List;

class WifiScanRequest {
    private static final String TAG = "WifiScanRequest";

    /**
     * True from registration until stopScan; it keeps the receiver from being registered or
     * unregistered twice.
     */
    private volatile boolean hasRegister;
    private Context mContext;
    private BroadcastReceiver mReceiver;
    private IWifiScanResult<List<ScanResult>> mResponse;
    private IWifiScanResult<Boolean> mScanResult;
    private WifiManager mWifiManager;

    public WifiScanRequest() {
    }

    public boolean startScan() {
        return this.mWifiManager.startScan();
    }

    public boolean startScanRequest(Context context, IWifiScanResult<List<ScanResult>> iWifiScanResultResponse) {
        // While registered, another call only triggers a new scan and keeps the first response;
        // the new callback is ignored.
        if (this.hasRegister) {
            return startScan();
        }
        this.hasRegister = true;
        this.mContext = context.getApplicationContext();
        checkReceiverAndResult();
        this.mWifiManager = (WifiManager) this.mContext.getSystemService(Context.WIFI_SERVICE);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
        // Registered without a handler, so onReceive runs on the main thread.
        this.mContext.registerReceiver(this.mReceiver, intentFilter);
        this.mResponse = iWifiScanResultResponse;
        // Returns whether WifiManager accepted the request; a rejected scan leaves the receiver
        // registered until stopScan.
        return startScan();
    }

    /**
     * Nulling the receiver and callbacks lets the next startScanRequest build new ones through
     * checkReceiverAndResult.
     */
    public void stopScan() {
        if (this.hasRegister) {
            this.hasRegister = false;
            this.mContext.unregisterReceiver(this.mReceiver);
            this.mReceiver = null;
            this.mResponse = null;
            this.mScanResult = null;
        }
    }

    private void checkReceiverAndResult() {
        if (this.mReceiver == null) {
            this.mReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    boolean booleanExtra = intent.getBooleanExtra(WifiManager.EXTRA_RESULTS_UPDATED, false);
                    if (WifiScanRequest.getScanResult(WifiScanRequest.this) != null) {
                        WifiScanRequest.getScanResult(WifiScanRequest.this).onResult(Boolean.valueOf(booleanExtra));
                    }
                }
            };
        }
        if (this.mScanResult == null) {
            this.mScanResult = new IWifiScanResult<Boolean>() {
                @Override
                public void onResult(Boolean bool) {
                    L.i(WifiScanRequest.TAG, "scan result = " + bool);
                    if (WifiScanRequest.getResponse(WifiScanRequest.this) != null) {
                        // Results are fetched whatever the updated flag says, so a scan that found
                        // nothing new still delivers the previous results.
                        WifiScanRequest.getResponse(WifiScanRequest.this).onResult(WifiScanRequest.getWifiManager(WifiScanRequest.this).getScanResults());
                    }
                }
            };
        }
    }

    /**
     * The anonymous classes read the current fields through these accessors, so once stopScan
     * nulls the fields, their null checks stop any further delivery.
     */
    public static IWifiScanResult getResponse(WifiScanRequest wifiScanRequest) {
        return wifiScanRequest.mResponse;
    }

    public static IWifiScanResult getScanResult(WifiScanRequest wifiScanRequest) {
        return wifiScanRequest.mScanResult;
    }

    public static WifiManager getWifiManager(WifiScanRequest wifiScanRequest) {
        return wifiScanRequest.mWifiManager;
    }
}
