package com.calverex.sdk.matter.discover;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothProfile;
import android.content.Context;

import com.calverex.sdk.matter.api.MatterConnectCallback;
import com.calverex.smart.android.common.utils.L;

/**
 * The GATT connection to a device being commissioned over BLE: connects, hands the connected GATT
 * to the caller, and closes it when CHIP is done with it.
 */
public enum BluetoothHelper {
    INSTANCE;

    private static final String TAG = "thing_matter BluetoothHelper";

    private BluetoothGatt gatt;

    public synchronized void connect(Context context, BluetoothDevice device, boolean autoConnect,
            MatterConnectCallback callback) {
        close();
        gatt = device.connectGatt(context, autoConnect, new BluetoothGattCallback() {
            @Override
            public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
                L.i(TAG, "connection state " + newState + ", status " + status);
                if (newState == BluetoothProfile.STATE_CONNECTED) {
                    callback.resume(g);
                } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                    callback.invokeOnCancellation(g);
                }
            }
        });
    }

    /** CHIP closed its BLE connection: the GATT is no longer needed. */
    public void onNotifyChipConnectionClosed(int connId) {
        close();
    }

    public void onDestroy() {
        close();
    }

    private synchronized void close() {
        if (gatt != null) {
            gatt.close();
            gatt = null;
        }
    }
}
