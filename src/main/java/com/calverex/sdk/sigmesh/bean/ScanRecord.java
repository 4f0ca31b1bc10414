/*
 * Turns a raw BLE advertisement into a map from service UUID to the bytes that follow that UUID,
 * keeping only service-data structures. parseFromBytes walks the length-type-value structures,
 * uuid builds each ParcelUuid, and the getters read the finished map.
 */
package com.calverex.sdk.sigmesh.bean;

import android.os.ParcelUuid;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * A BLE advertisement's data structures, of which the service data by UUID is kept.
 */
public final class ScanRecord {
    private static final String BASE_UUID = "-0000-1000-8000-00805F9B34FB";

    private final Map<ParcelUuid, byte[]> serviceData;

    private ScanRecord(Map<ParcelUuid, byte[]> serviceData) {
        this.serviceData = serviceData;
    }

    /** Reads the length-type-value structures; null for a malformed record. */
    public static ScanRecord parseFromBytes(byte[] record) {
        if (record == null) {
            return null;
        }
        Map<ParcelUuid, byte[]> data = new HashMap<>();
        int i = 0;
        while (i < record.length) {
            // The length byte counts the type byte and the payload but not itself, so the next
            // structure starts length + 1 bytes on; a zero length ends parsing and keeps what was
            // already read.
            int length = record[i] & 0xFF;
            if (length == 0) {
                break;
            }
            // A structure running past the end of the array rejects the whole record, not just
            // that structure.
            if (i + length >= record.length) {
                return null;
            }
            int type = record[i + 1] & 0xFF;
            // 0x16, 0x20 and 0x21 carry 2-, 4- and 16-byte UUIDs; any other type gets 0 and is
            // skipped. E.g. 03 16 0F 18 gives 0000180F-0000-1000-8000-00805F9B34FB with an empty
            // value, since 3 - 1 - 2 = 0.
            int uuidBytes = type == 0x16 ? 2 : type == 0x20 ? 4 : type == 0x21 ? 16 : 0;
            if (uuidBytes > 0 && length - 1 >= uuidBytes) {
                ParcelUuid uuid = uuid(record, i + 2, uuidBytes);
                byte[] value = new byte[length - 1 - uuidBytes];
                System.arraycopy(record, i + 2 + uuidBytes, value, 0, value.length);
                data.put(uuid, value);
            }
            i += length + 1;
        }
        return new ScanRecord(data);
    }

    private static ParcelUuid uuid(byte[] b, int at, int size) {
        if (size == 16) {
            StringBuilder hex = new StringBuilder();
            for (int k = 15; k >= 0; k--) {
                hex.append(String.format("%02X", b[at + k]));
            }
            String h = hex.toString();
            return ParcelUuid.fromString(h.substring(0, 8) + "-" + h.substring(8, 12) + "-" + h.substring(12, 16) + "-"
                    + h.substring(16, 20) + "-" + h.substring(20));
        }
        long v = 0;
        // Reads the last byte first because the UUID is little-endian: 0F 18 becomes 0x180F.
        for (int k = size - 1; k >= 0; k--) {
            v = (v << 8) | (b[at + k] & 0xFF);
        }
        return ParcelUuid.fromString(String.format(Locale.ROOT, "%08X", v) + BASE_UUID);
    }

    public Map<ParcelUuid, byte[]> getServiceData() {
        return serviceData;
    }

    public byte[] getServiceData(ParcelUuid uuid) {
        return serviceData.get(uuid);
    }
}
