package com.calverex.sdk.bluetooth;

import android.bluetooth.BluetoothDevice;

import com.calverex.sdk.ble.core.bw.BWAdvProcessor;
import com.calverex.smart.sdk.bean.BWAdvData;

/**
 * Takes the adverts no scan result should show: a beacon Wi-Fi device's advert (frame 0x06:
 * [mac:6][random:4][sign:4][pskLevel]) goes to BWAdvProcessor and is returned; others give null.
 */
public final class ppppqbb {
    private static final ppppqbb INSTANCE = new ppppqbb();

    private ppppqbb() {
    }

    public static ppppqbb bdpdqbp() {
        return INSTANCE;
    }

    public BWAdvData pdqppqb(BluetoothDevice device, String name, String address, int rssi, byte[] scanRecord) {
        byte[] f = bqpqbqb.frame(scanRecord, 0x06);
        if (f == null || f.length < 15) {
            return null;
        }
        BWAdvData data = new BWAdvData();
        data.setAddress(address);
        data.setMac(bqpqbqb.mac(f, 0));
        data.setRandom(bqpqbqb.qddqppb(bqpqbqb.copy(f, 6, 4)));
        data.setSign(bqpqbqb.qddqppb(bqpqbqb.copy(f, 10, 4)));
        data.setPskLevel(f[14] & 0xFF);
        BWAdvProcessor.INSTANCE.process(data);
        return data;
    }
}
