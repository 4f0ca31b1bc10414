package com.calverex.sdk.matter.discover;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Context;

import com.calverex.sdk.matter.api.MatterConnectCallback;
import com.calverex.smart.android.common.utils.L;

import java.util.UUID;

/**
 * The GATT connection to a device being commissioned over BLE: connects, hands the connected GATT
 * to the caller, and closes it when CHIP is done with it. With readThingInfo it first reads the Thing
 * characteristic C3 (service 0xFD50) if the device has one, so the caller finds its value cached.
 */
public enum BluetoothHelper {
    INSTANCE;

    private static final String TAG = "thing_matter BluetoothHelper";

    private static final UUID THING_SERVICE = UUID.fromString("0000FD50-0000-1000-8000-00805F9B34FB");
    private static final UUID THING_C3 = UUID.fromString("00000103-0000-1001-8001-00805f9b07d0");

    private BluetoothGatt gatt;

    /**
     * Only one GATT is kept: a new connect closes the previous one first.
     */
    public synchronized void connect(Context context, BluetoothDevice device, boolean readThingInfo,
            MatterConnectCallback callback) {
        close();
        // autoConnect false makes a direct attempt instead of waiting for the device to appear.
        gatt = device.connectGatt(context, false, new BluetoothGattCallback() {
            @Override
            public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
                L.i(TAG, "connection state " + newState + ", status " + status);
                if (newState == BluetoothProfile.STATE_CONNECTED) {
                    // Resumes at once when no read is wanted, or when service discovery could not
                    // even start; otherwise resume waits for the C3 read.
                    if (!readThingInfo || !g.discoverServices()) {
                        callback.resume(g);
                    }
                } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                    // Also fires after resume if the link drops later, so the caller must handle
                    // both.
                    callback.invokeOnCancellation(g);
                }
            }

            @Override
            public void onServicesDiscovered(BluetoothGatt g, int status) {
                BluetoothGattService service = g.getService(THING_SERVICE);
                BluetoothGattCharacteristic c3 = service == null ? null : service.getCharacteristic(THING_C3);
                // No Thing service, no C3, or a read that cannot start: resume without the value.
                if (c3 == null || !g.readCharacteristic(c3)) {
                    callback.resume(g);
                }
            }

            @Override
            @SuppressWarnings("deprecation")
            public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
                // Resumes whatever the read status is, so the cached C3 value may be missing.
                callback.resume(g);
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

    /**
     * Synchronized with connect; a second call is a no-op.
     */
    private synchronized void close() {
        if (gatt != null) {
            gatt.close();
            gatt = null;
        }
    }
}
