/*
 * Reads frame 0x03 into a BeaconFrame, and toDevice turns a completed BeaconMessage into a scan
 * bean.
 */
package com.calverex.sdk.bluetooth;

import com.calverex.sdk.ble.core.bean.BLEScanDevBean;

/**
 * Reads beacon frames and turns an assembled multi-frame message into a device.
 */
public final class BeaconFrameParser {
    private BeaconFrameParser() {
    }

    public static BeaconFrame parseFrame(byte[] scanRecord) {
        byte[] f = AdvertBytes.frame(scanRecord, 0x03);
        // Any out-of-range index, or a missing frame where f is null, is caught and yields null,
        // so short or absent frames need no explicit length checks.
        try {
            BeaconFrame frame = new BeaconFrame();
            frame.type = f[0] & 0xFF;
            int keyLen = f[1] & 0xFF;
            frame.key = AdvertBytes.utf8(AdvertBytes.copy(f, 2, keyLen));
            int pidLen = f[2 + keyLen] & 0xFF;
            frame.pid = AdvertBytes.utf8(AdvertBytes.copy(f, 3 + keyLen, pidLen));
            // For example, keyLen 2 and pidLen 3 put the index at byte 8, the total at byte 9, and
            // the message bytes from byte 10 to the end.
            int at = 3 + keyLen + pidLen;
            frame.index = f[at] & 0xFF;
            frame.total = f[at + 1] & 0xFF;
            frame.bytes = AdvertBytes.copy(f, at + 2, f.length - at - 2);
            return frame;
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** A device from a complete message: its bytes are the device's uuid. */
    public static BLEScanDevBean toDevice(String name, String address, int rssi, BeaconMessage message) {
        BLEScanDevBean bean = new BLEScanDevBean(name, address, rssi, AdvertBytes.utf8(message.bytes()));
        // The message key goes in as both mac and encryptedKey, with category 400 and deviceType
        // 500; productIdRaw and scanRecord stay null.
        bean.setBLEDevBeanInfo(false, false, 0, message.pid, null, null, message.key, message.key, false, false, 400, 500);
        return bean;
    }
}
