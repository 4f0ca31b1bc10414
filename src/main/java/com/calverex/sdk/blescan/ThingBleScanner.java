/*
 * Runs one platform LE scan per ScanRequest, keyed by the request in a static map shared by all
 * scanner instances. Adding a request first stops any scan still running for it, then starts a
 * fresh one and reports its start. Each result becomes a ScanLeBean handed straight to the
 * request's listener. A timed stop on the main looper ends the scan with onScanStop, while removal
 * or a platform failure ends it with onScanCancel.
 */
package com.calverex.sdk.blescan;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Scans with the platform's BLE scanner, one scan per request, each stopped after its duration.
 */
public final class ThingBleScanner implements IThingBleScanner {
    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private static final Map<ScanRequest, ScanCallback> running = new ConcurrentHashMap<>();

    private ThingBleScanner(Context context) {
        // Keeps only the application context, so the scanner holds no reference to the context
        // that was passed in.
        this.context = context.getApplicationContext();
    }

    public static IThingBleScanner newInstance(Context context) {
        return new ThingBleScanner(context);
    }

    private BluetoothLeScanner scanner() {
        BluetoothManager manager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        BluetoothAdapter adapter = manager == null ? null : manager.getAdapter();
        // Null when there is no adapter or Bluetooth is off; every caller treats that as having no
        // scanner.
        return adapter == null || !adapter.isEnabled() ? null : adapter.getBluetoothLeScanner();
    }

    @Override
    public void addScanRequest(ScanRequest request) {
        // A re-added request replaces its old scan without any end callback for the old one.
        stop(request);
        BluetoothLeScanner scanner = scanner();
        if (scanner == null) {
            // Here onScanCancel is reported without any onScanStart before it.
            request.response.onScanCancel();
            return;
        }
        ScanCallback callback = new ScanCallback() {
            @Override
            public void onScanResult(int callbackType, ScanResult result) {
                ScanLeBean bean = new ScanLeBean();
                bean.device = result.getDevice();
                bean.address = result.getDevice().getAddress();
                bean.rssi = result.getRssi();
                bean.scanRecord = result.getScanRecord() == null ? null : result.getScanRecord().getBytes();
                bean.name = result.getScanRecord() == null ? null : result.getScanRecord().getDeviceName();
                request.response.onDeviceFounded(bean);
            }

            @Override
            public void onScanFailed(int errorCode) {
                running.remove(request);
                request.response.onScanCancel();
            }
        };
        running.put(request, callback);
        scanner.startScan(callback);
        request.response.onScanStart();
        if (request.duration > 0) {
            handler.postDelayed(() -> {
                // The identity check stops a timer left from an earlier add of the same request
                // from ending the newer scan; after a re-add, the map holds a different callback.
                if (running.get(request) == callback && stop(request)) {
                    request.response.onScanStop();
                }
            }, request.duration);
        }
    }

    @Override
    public void removeScanRequest(ScanRequest request) {
        if (request != null && stop(request)) {
            request.response.onScanCancel();
        }
    }

    private boolean stop(ScanRequest request) {
        ScanCallback callback = running.remove(request);
        BluetoothLeScanner scanner = scanner();
        if (callback != null && scanner != null) {
            scanner.stopScan(callback);
        }
        // True only if a scan was registered, which lets callers send an end callback just once.
        // The map entry is removed even when Bluetooth is now off and stopScan cannot be called.
        return callback != null;
    }
}
