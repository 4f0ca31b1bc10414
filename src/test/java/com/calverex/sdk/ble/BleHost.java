package com.calverex.sdk.ble;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.os.Handler;
import android.os.Looper;

import com.calverex.smart.standin.BleDeviceStandIn;
import com.calverex.smart.standin.BleMeshProxyStandIn;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothGatt;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

/**
 * Robolectric's Bluetooth as the host: the adapter on, adverts heard by the running scan, and a
 * device stand-in behind a device's GATT link.
 */
public final class BleHost {
    private BleHost() {
    }

    public static BluetoothAdapter on() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_SCAN,
                Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_ADVERTISE);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        return adapter;
    }

    /** The scans running now. */
    static java.util.Set<ScanCallback> scans() {
        return shadowOf(BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner()).getScanCallbacks();
    }

    /** One advert from that address: a name and the SDK's service data frame. */
    static void advertise(String address, String name, byte[] frame) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(3 + frame.length);
        out.write(0x16);
        out.write(0x50);
        out.write(0xFD);
        out.write(frame, 0, frame.length);
        byte[] text = name.getBytes(StandardCharsets.UTF_8);
        out.write(1 + text.length);
        out.write(0x09);
        out.write(text, 0, text.length);
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
        ScanResult result = new ScanResult(device, ScanRecord.parseFromBytes(out.toByteArray()), -50, 0);
        for (ScanCallback scan : scans()) {
            scan.onScanResult(ScanSettingsCallbackType.ALL, result);
        }
    }

    private static final class ScanSettingsCallbackType {
        static final int ALL = 1;
    }

    static byte[] bytes(Object... parts) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (Object part : parts) {
            byte[] b = part instanceof String ? ((String) part).getBytes(StandardCharsets.UTF_8) : null;
            if (b != null) {
                out.write(b, 0, b.length);
            } else {
                out.write((Integer) part);
            }
        }
        return out.toByteArray();
    }

    private static final java.util.Map<String, ShadowBluetoothGatt> LINKS = new java.util.concurrent.ConcurrentHashMap<>();

    /** The device at that address drops the app's GATT link. */
    public static void drop(String address) {
        LINKS.remove(address).notifyDisconnection(address);
    }

    /** Puts the stand-in behind the GATT link the app opens to that address. */
    public static BleDeviceStandIn attach(String address, BleDeviceStandIn device) {
        shadowOf(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address)).setGattConnectionInterceptor(gatt -> {
            ShadowBluetoothGatt shadow = shadowOf(gatt);
            LINKS.put(address, shadow);
            shadow.setGattCallback(device.wrap(shadow.getGattCallback()));
            device.services().forEach(shadow::addDiscoverableService);
            new Handler(Looper.getMainLooper()).post(() -> shadow.notifyConnection(address));
        });
        return device;
    }

    /** Puts the mesh proxy stand-in behind the GATT link the app opens to that address. */
    static BleMeshProxyStandIn attachMesh(String address, BleMeshProxyStandIn proxy) {
        shadowOf(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address)).setGattConnectionInterceptor(gatt -> {
            ShadowBluetoothGatt shadow = shadowOf(gatt);
            LINKS.put(address, shadow);
            shadow.setGattCallback(proxy.wrap(shadow.getGattCallback()));
            shadow.addDiscoverableService(proxy.service());
            new Handler(Looper.getMainLooper()).post(() -> shadow.notifyConnection(address));
        });
        return proxy;
    }
}
