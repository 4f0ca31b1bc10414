/*
 * Advertises a non-connectable frame for a fixed time: the target MAC's bytes behind kind 0x07, as
 * service data of 0xFD50. The main-looper handler stops it after advTime ms. Each call starts its
 * own advertisement with its own callback, so overlapping calls run side by side and each stops
 * only its own.
 */
package com.calverex.sdk.ble.core.prectrl;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.AdvertiseCallback;
import android.bluetooth.le.AdvertiseData;
import android.bluetooth.le.AdvertiseSettings;
import android.bluetooth.le.BluetoothLeAdvertiser;
import android.os.Handler;
import android.os.Looper;
import android.os.ParcelUuid;

import com.calverex.smart.android.common.utils.HexUtil;

/**
 * Wakes beacon devices: advertises a wake frame (service 0xFD50, frame 0x07 with the target MAC,
 * all F for every device) for the given time.
 */
public enum ThingBleBeaconPreCtrl {
    INSTANCE;

    private static final ParcelUuid SERVICE = ParcelUuid.fromString("0000fd50-0000-1000-8000-00805f9b34fb");
    private final Handler handler = new Handler(Looper.getMainLooper());

    public void wake(String mac, long advTime) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        BluetoothLeAdvertiser advertiser = adapter == null ? null : adapter.getBluetoothLeAdvertiser();
        // With no adapter or no LE advertiser, the call returns without advertising or reporting
        // anything.
        if (advertiser == null) {
            return;
        }
        // Colons are stripped before the hex is read, so a MAC written AA:BB:CC:DD:EE:FF gives six
        // bytes and a seven-byte frame.
        byte[] target = HexUtil.hexStringToBytes(mac.replace(":", ""));
        byte[] frame = new byte[1 + target.length];
        frame[0] = 0x07;
        System.arraycopy(target, 0, frame, 1, target.length);
        AdvertiseCallback wakeCallback = new AdvertiseCallback() {
        };
        advertiser.startAdvertising(new AdvertiseSettings.Builder().setConnectable(false).build(),
                new AdvertiseData.Builder().addServiceData(SERVICE, frame).build(), wakeCallback);
        // The same callback object is handed to stopAdvertising, which is how the advertiser knows
        // which advertisement to end.
        handler.postDelayed(() -> advertiser.stopAdvertising(wakeCallback), advTime);
    }
}
