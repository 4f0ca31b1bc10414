/*
 * Builds a device from frame 0x04. Returns null when the advert has no such frame or the frame is
 * shorter than its declared pid length.
 */
package com.calverex.sdk.bluetooth;

import com.calverex.sdk.ble.core.bean.BLEScanDevBean;

/**
 * Reads a plain beacon device's advert (frame 0x04): [pidLen][pid][uuid].
 */
public final class BeaconAdvertParser {
    private BeaconAdvertParser() {
    }

    public static BLEScanDevBean parse(String name, String address, int rssi, byte[] scanRecord) {
        byte[] f = AdvertBytes.frame(scanRecord, 0x04);
        if (f == null || f.length < 1 + (f[0] & 0xFF)) {
            return null;
        }
        int pidLen = f[0] & 0xFF;
        // The uuid is everything after the pid. For example, a 13-byte frame whose first byte is 4
        // gives a 4-byte pid and an 8-byte uuid.
        BLEScanDevBean bean = new BLEScanDevBean(name, address, rssi,
                AdvertBytes.utf8(AdvertBytes.copy(f, 1 + pidLen, f.length - 1 - pidLen)));
        bean.setBLEDevBeanInfo(false, false, 0, AdvertBytes.utf8(AdvertBytes.copy(f, 1, pidLen)), null, scanRecord,
                null, null, false, false, 400, 0);
        return bean;
    }
}
