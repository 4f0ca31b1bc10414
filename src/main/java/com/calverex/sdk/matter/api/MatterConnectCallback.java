package com.calverex.sdk.matter.api;

import android.bluetooth.BluetoothGatt;

public interface MatterConnectCallback {
    void invokeOnCancellation(BluetoothGatt suspendedCoroutine);

    void resume(BluetoothGatt suspendedCoroutine);
}
