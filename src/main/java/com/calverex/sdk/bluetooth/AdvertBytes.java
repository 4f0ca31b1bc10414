package com.calverex.sdk.bluetooth;

import com.calverex.smart.android.common.utils.HexUtil;

import java.nio.charset.StandardCharsets;

/**
 * Byte and advert helpers of the BLE engine. An advert is a list of AD structures
 * [length][type][data]; the SDK's devices put their frame in the service data (type 0x16) of the
 * 16-bit UUID 0xFD50, whose first byte says the frame's kind; SIG mesh devices use 0x1827.
 */
public final class AdvertBytes {
    static final int THING_UUID = 0xFD50;
    static final int SIG_MESH_UUID = 0x1827;

    private AdvertBytes() {
    }

    /** The bytes as lower-case hex. */
    public static String hex(byte[] bytes) {
        return HexUtil.bytesToHexString(bytes);
    }

    /** The bytes as UTF-8 text. */
    public static String utf8(byte[] bytes) {
        return bytes == null ? null : new String(bytes, StandardCharsets.UTF_8);
    }

    /** The advert's device frame as hex, which names one advert for a repeat filter; null without one. */
    public static String frameHex(byte[] scanRecord) {
        return hex(serviceData(scanRecord, THING_UUID));
    }

    /** The data of the first AD structure of that type, or null. */
    static byte[] adField(byte[] record, int type) {
        int i = 0;
        // A zero length byte ends the list, since zeros pad the rest of a record.
        while (record != null && i + 1 < record.length && record[i] != 0) {
            int len = record[i] & 0xFF;
            // A structure that runs past the record ends the search with null instead of a partial
            // read.
            if (i + 1 + len > record.length) {
                return null;
            }
            if ((record[i + 1] & 0xFF) == type) {
                // The length counts the type byte, so the data is len - 1 bytes from i + 2.
                return copy(record, i + 2, len - 1);
            }
            // Skips the length byte plus len bytes to the next structure.
            i += len + 1;
        }
        return null;
    }

    /** The service data of that 16-bit UUID, or null. */
    static byte[] serviceData(byte[] record, int uuid) {
        int i = 0;
        while (record != null && i + 1 < record.length && record[i] != 0) {
            int len = record[i] & 0xFF;
            if (i + 1 + len > record.length) {
                return null;
            }
            // len >= 3 covers the type and the two UUID bytes. The UUID is little-endian: bytes 50
            // FD give 0xFD50.
            if ((record[i + 1] & 0xFF) == 0x16 && len >= 3
                    && ((record[i + 2] & 0xFF) | (record[i + 3] & 0xFF) << 8) == uuid) {
                // For 05 16 50 FD 04 AA, len is 5 and the data is 04 AA (5 - 3 bytes).
                return copy(record, i + 4, len - 3);
            }
            i += len + 1;
        }
        return null;
    }

    /** The device frame of that kind, or null. */
    static byte[] frame(byte[] record, int kind) {
        byte[] data = serviceData(record, THING_UUID);
        // Needs the kind byte plus at least one more; the kind byte is dropped from the result.
        return data != null && data.length > 1 && data[0] == kind ? copy(data, 1, data.length - 1) : null;
    }

    static byte[] copy(byte[] bytes, int from, int length) {
        byte[] out = new byte[length];
        System.arraycopy(bytes, from, out, 0, length);
        return out;
    }

    /** A MAC written as AA:BB:CC:DD:EE:FF from 6 bytes at that offset. */
    static String mac(byte[] bytes, int from) {
        StringBuilder mac = new StringBuilder();
        for (int i = 0; i < 6; i++) {
            // Each byte becomes two upper-case hex digits, so a byte of -1 gives "FF".
            mac.append(i == 0 ? "" : ":").append(String.format("%02X", bytes[from + i]));
        }
        return mac.toString();
    }
}
