package com.calverex.sdk.blescan;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.calverex.sdk.blelib.utils.BluetoothLog;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The one BLE scan of the app, over the system's BluetoothLeScanner. It runs while any request is
 * added; each request hears every advert until its duration ends (onScanStop) or it is removed
 * (onScanCancel).
 */
public final class ThingBleScanner {
    private static final String TAG = "ThingBleScanner";
    private static ThingBleScanner instance;

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<ScanRequest> requests = new CopyOnWriteArrayList<>();
    private BluetoothLeScanner scanner;

    private final ScanCallback callback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            ScanLeBean bean = new ScanLeBean();
            bean.device = result.getDevice();
            bean.address = result.getDevice().getAddress();
            bean.rssi = result.getRssi();
            if (result.getScanRecord() != null) {
                bean.name = result.getScanRecord().getDeviceName();
                bean.scanRecord = result.getScanRecord().getBytes();
            }
            for (ScanRequest request : requests) {
                request.getResponse().onDeviceFounded(bean);
            }
        }

        @Override
        public void onBatchScanResults(List<ScanResult> results) {
            for (ScanResult result : results) {
                onScanResult(0, result);
            }
        }

        @Override
        public void onScanFailed(int errorCode) {
            BluetoothLog.d(TAG, "scan failed: " + errorCode);
            for (ScanRequest request : requests) {
                stopRequest(request);
            }
        }
    };

    private ThingBleScanner(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized ThingBleScanner newInstance(Context context) {
        if (instance == null) {
            instance = new ThingBleScanner(context);
        }
        return instance;
    }

    public void addScanRequest(ScanRequest request) {
        handler.removeCallbacks(request.timeout);
        if (!requests.contains(request)) {
            requests.add(request);
        }
        if (scanner == null) {
            BluetoothManager manager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
            BluetoothAdapter adapter = manager == null ? null : manager.getAdapter();
            scanner = adapter == null ? null : adapter.getBluetoothLeScanner();
            if (scanner == null) {
                BluetoothLog.d(TAG, "Bluetooth is off");
                requests.remove(request);
                request.getResponse().onScanStop();
                return;
            }
            scanner.startScan(callback);
        }
        request.getResponse().onScanStart();
        handler.postDelayed(request.timeout, request.getDuration());
    }

    public void removeScanRequest(ScanRequest request) {
        if (remove(request)) {
            request.getResponse().onScanCancel();
        }
    }

    static void stopRequest(ScanRequest request) {
        if (instance != null && instance.remove(request)) {
            request.getResponse().onScanStop();
        }
    }

    private boolean remove(ScanRequest request) {
        handler.removeCallbacks(request.timeout);
        boolean removed = requests.remove(request);
        if (requests.isEmpty() && scanner != null) {
            scanner.stopScan(callback);
            scanner = null;
        }
        return removed;
    }
}
