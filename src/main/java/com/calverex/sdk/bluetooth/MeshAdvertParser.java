/*
 * Turns raw scan records into ScanDeviceBeans for the two mesh kinds. Each parser finds its frame
 * or service data in the record and returns null when that data is absent or too short. Otherwise
 * it fills a bean through the shared helper, tagged with that mesh's provider, and then sets the
 * ids taken from the payload.
 */
package com.calverex.sdk.bluetooth;

import com.calverex.smart.android.ble.api.BleConfigType;
import com.calverex.smart.android.ble.api.ScanDeviceBean;

/**
 * Reads mesh adverts: the SDK's own mesh (frame 0x02: [mac:6][pid]) and SIG mesh unprovisioned
 * beacons (service 0x1827: [device uuid:16][OOB:2]).
 */
public final class MeshAdvertParser {
    private MeshAdvertParser() {
    }

    public static ScanDeviceBean parseThingMesh(String name, String address, int rssi, byte[] scanRecord) {
        byte[] f = AdvertBytes.frame(scanRecord, 0x02);
        // A frame of exactly six bytes still parses: the MAC is read and the product id comes out
        // empty.
        if (f == null || f.length < 6) {
            return null;
        }
        ScanDeviceBean bean = bean(name, address, rssi, scanRecord, BleConfigType.PROVIDER_THING_MESH);
        bean.setMac(AdvertBytes.mac(f, 0));
        // The MAC serves as both uuid and id, so a mesh device is keyed the same way everywhere.
        bean.setUuid(bean.getMac());
        bean.setId(bean.getMac());
        // Bytes 6 to the end are the product id, read as UTF-8.
        bean.setProductId(AdvertBytes.utf8(AdvertBytes.copy(f, 6, f.length - 6)));
        return bean;
    }

    public static ScanDeviceBean parseSigMesh(String name, String address, int rssi, byte[] scanRecord) {
        byte[] data = AdvertBytes.serviceData(scanRecord, AdvertBytes.SIG_MESH_UUID);
        // Only the 16-byte device uuid is read; the OOB bytes are not needed, so shorter data is
        // rejected and longer data is accepted.
        if (data == null || data.length < 16) {
            return null;
        }
        ScanDeviceBean bean = bean(name, address, rssi, scanRecord, BleConfigType.PROVIDER_SIG_MESH);
        // The hex of the device uuid is the bean's uuid and id; no MAC is set for SIG mesh
        // beacons.
        bean.setUuid(AdvertBytes.hex(AdvertBytes.copy(data, 0, 16)));
        bean.setId(bean.getUuid());
        return bean;
    }

    private static ScanDeviceBean bean(String name, String address, int rssi, byte[] record, BleConfigType provider) {
        ScanDeviceBean bean = new ScanDeviceBean();
        bean.setName(name);
        bean.setAddress(address);
        bean.setRssi(rssi);
        bean.setRaw(record);
        bean.setProviderName(provider.getType());
        return bean;
    }
}
