package com.calverex.sdk.bluetooth;

import android.bluetooth.BluetoothDevice;

import com.calverex.sdk.ble.core.bw.BWAdvProcessor;
import com.calverex.smart.sdk.bean.BWAdvData;

/**
 * Takes the adverts no scan result should show: a beacon Wi-Fi device's advert (frame 0x06:
 * [mac:6][random:4][sign:4][pskLevel]) goes to BWAdvProcessor and is returned; others give null.
 */
public final class BeaconWifiAdvertFilter {
    /**
     * The filter keeps no state, so one shared instance serves every scan.
     */
    private static final BeaconWifiAdvertFilter INSTANCE = new BeaconWifiAdvertFilter();

    private BeaconWifiAdvertFilter() {
    }

    public static BeaconWifiAdvertFilter getInstance() {
        return INSTANCE;
    }

    public BWAdvData filter(BluetoothDevice device, String name, String address, int rssi, byte[] scanRecord) {
        byte[] f = AdvertBytes.frame(scanRecord, 0x06);
        // The frame needs 15 bytes: 6 of mac, 4 of random, 4 of sign, and 1 of pskLevel. Shorter
        // frames are not beacon Wi-Fi adverts.
        if (f == null || f.length < 15) {
            return null;
        }
        BWAdvData data = new BWAdvData();
        data.setAddress(address);
        data.setMac(AdvertBytes.mac(f, 0));
        data.setRandom(AdvertBytes.hex(AdvertBytes.copy(f, 6, 4)));
        data.setSign(AdvertBytes.hex(AdvertBytes.copy(f, 10, 4)));
        // pskLevel is read unsigned, from 0 to 255.
        data.setPskLevel(f[14] & 0xFF);
        // The advert reaches the processor before the caller gets it back.
        BWAdvProcessor.INSTANCE.process(data);
        return data;
    }
}
