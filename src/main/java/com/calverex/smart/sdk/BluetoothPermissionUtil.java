/*
 * Reports Bluetooth readiness: whether the default adapter is on and whether the app holds each
 * Bluetooth permission and fine location. putBluetoothPermissionLogStat calls the other two
 * methods and writes every result as a Boolean into a caller-supplied map for logging.
 */
package com.calverex.smart.sdk;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import java.util.Map;

/**
 * bluetooth permission utils
 */
public class BluetoothPermissionUtil {

    public static final String BLUETOOTH_SCAN = Manifest.permission.BLUETOOTH_SCAN;
    public static final String ACCESS_FINE_LOCATION = Manifest.permission.ACCESS_FINE_LOCATION;
    public static final String BLUETOOTH_CONNECT = Manifest.permission.BLUETOOTH_CONNECT;
    public static final String BLUETOOTH_ADMIN = Manifest.permission.BLUETOOTH_ADMIN;
    /**
     * Given as a literal string, not a Manifest constant, but checkSelfPermission handles it like
     * any other permission name.
     */
    public static final String BLUETOOTH_ADVERTISE = "android.permission.BLUETOOTH_ADVERTISE";
    public static final String BLUETOOTH = Manifest.permission.BLUETOOTH;

    /**
     * Returns false instead of throwing when the context is null or the permission name is null or
     * empty, so callers can pass unchecked values.
     */
    public static boolean checkSelfPermission(Context context, String permission) {
        if (context == null) return false;

        if (TextUtils.isEmpty(permission)) return false;

        // A denied permission yields false, as does one the app never declared.
        return context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * to determine whether the phone is turned on ble
     *
     * @return true if the default bluetooth adapter exists and is enabled
     */
    public static boolean isBluetoothOpened() {
        BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // getDefaultAdapter returns null on hardware without Bluetooth, and that counts as not
        // opened.
        if (mBluetoothAdapter == null) {
            return false;
        } else {
            return mBluetoothAdapter.isEnabled();
        }
    }

    public static void putBluetoothPermissionLogStat(Context context, Map<String, Object> logMap) {
        // A null context or a null map leaves nothing written.
        if (context == null || logMap == null) {
            return;
        }

        boolean isBleOpen = isBluetoothOpened();
        boolean hasBluetooth = checkSelfPermission(context, BLUETOOTH);
        boolean hasBluetoothAdvertise = checkSelfPermission(context, BLUETOOTH_ADVERTISE);
        boolean hasBluetoothAdmin = checkSelfPermission(context, BLUETOOTH_ADMIN);
        boolean hasBluetoothScan = checkSelfPermission(context, BLUETOOTH_SCAN);
        boolean hasBluetoothConnect = checkSelfPermission(context, BLUETOOTH_CONNECT);
        boolean hasLocationPerm = checkSelfPermission(context, ACCESS_FINE_LOCATION);

        // The same adapter state goes under two keys, bleState and bluetoothOpened, and Map.put
        // overwrites any earlier values under these keys.
        logMap.put("bleState", isBleOpen);

        logMap.put("bluetoothOpened", isBleOpen);

        logMap.put("bluetooth", hasBluetooth);
        logMap.put("bluetooth_advertise", hasBluetoothAdvertise);
        logMap.put("bluetooth_admin", hasBluetoothAdmin);
        logMap.put("bluetooth_scan", hasBluetoothScan);
        logMap.put("bluetooth_connect", hasBluetoothConnect);
        logMap.put("access_fine_location", hasLocationPerm);
    }

}
