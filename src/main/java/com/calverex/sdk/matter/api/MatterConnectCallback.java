package com.calverex.sdk.matter.api;

import android.bluetooth.BluetoothGatt;

/**
 * Hears a GATT connection: connected, or given up.
 */
public interface MatterConnectCallback {
    /**
     * BluetoothHelper calls this on any disconnect, including one after resume.
     */
    void invokeOnCancellation(BluetoothGatt suspendedCoroutine);

    /**
     * Gets the GATT once it is connected, and after the C3 read when one was asked for.
     */
    void resume(BluetoothGatt suspendedCoroutine);
}
