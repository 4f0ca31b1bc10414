package com.calverex.smart.android.ble.api;

public interface OnBleDataTransferListener {
    void onReceive(byte[] value);
}
