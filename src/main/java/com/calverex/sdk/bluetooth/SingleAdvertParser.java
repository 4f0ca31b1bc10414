package com.calverex.sdk.bluetooth;

import com.calverex.sdk.ble.core.bean.BLEScanDevBean;

/**
 * Reads a single device's advert: frame 0x01 is [flags][category][deviceType:2][mac:6][pidLen][pid][uuid],
 * flags bit 0 bound, 1 shared, 2 QR-code device, 3 roaming.
 */
public final class SingleAdvertParser {
    private SingleAdvertParser() {
    }

    public static BLEScanDevBean parse(String name, String address, int rssi, byte[] scanRecord) {
        byte[] f = AdvertBytes.frame(scanRecord, 0x01);
        // f[10] is pidLen. The frame must hold the full pid; the uuid after it may be empty.
        if (f == null || f.length < 11 || f.length < 11 + (f[10] & 0xFF)) {
            return null;
        }
        int flags = f[0] & 0xFF;
        int pidLen = f[10] & 0xFF;
        byte[] pid = AdvertBytes.copy(f, 11, pidLen);
        String uuid = AdvertBytes.utf8(AdvertBytes.copy(f, 11 + pidLen, f.length - 11 - pidLen));
        BLEScanDevBean bean = new BLEScanDevBean(name, address, rssi, uuid);
        // The MAC starts at offset 4 and the category is f[1]. deviceType is big-endian, so
        // f[2]=0x01, f[3]=0x02 gives 258.
        bean.setBLEDevBeanInfo((flags & 1) != 0, (flags & 2) != 0, flags, AdvertBytes.utf8(pid), pid, scanRecord,
                AdvertBytes.mac(f, 4), null, (flags & 4) != 0, (flags & 8) != 0, f[1] & 0xFF,
                (f[2] & 0xFF) << 8 | (f[3] & 0xFF));
        return bean;
    }

    /** The advert's complete (or short) local name bytes, or null. */
    public static byte[] nameBytes(byte[] scanRecord) {
        byte[] name = AdvertBytes.adField(scanRecord, 0x09);
        // Falls back to the shortened local name (0x08) when there is no complete name (0x09).
        return name != null ? name : AdvertBytes.adField(scanRecord, 0x08);
    }
}
