/*
 * Checks Bluetooth runtime permissions, which Android requires to be granted only from API 31 (S)
 * on. On older versions isBluetoothPermissionMissing always reports nothing missing.
 * hasPermissions stops at the first permission that is not granted and logs its name.
 */
package com.calverex.sdk.matterlib;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.content.ContextCompat;

import com.calverex.smart.android.common.utils.L;

public class BluetoothPermissionUtils {

    public static final String LOG_TAG = "PermissionsUtils";

    /**
     * These permission names exist from API 31, matching the version gate in
     * isBluetoothPermissionMissing.
     */
    public static final String BLUETOOTH_CONNECT_PERMISSION = Manifest.permission.BLUETOOTH_CONNECT;
    public static final String BLUETOOTH_SCAN_PERMISSION = Manifest.permission.BLUETOOTH_SCAN;
    public static final String BLUETOOTH_ADVERTISE_PERMISSION = Manifest.permission.BLUETOOTH_ADVERTISE;

    public static boolean isBluetoothPermissionMissing(Context context, String... permission) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            return !BluetoothPermissionUtils.hasPermissions(context, permission);
        } else {
            return false;
        }
    }

    public static boolean hasPermissions(Context context, String... permission) {
        // A null or empty list counts as fully granted, so isBluetoothPermissionMissing then
        // returns false.
        if (permission != null && permission.length > 0) {
            for (String s : permission) {
                if (ContextCompat.checkSelfPermission(context, s) != PackageManager.PERMISSION_GRANTED) {
                    L.i(LOG_TAG, "no Permission :" + s);
                    return false;
                }
            }
        }
        return true;
    }
}
