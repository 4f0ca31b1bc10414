/*
 * BLE device stand-in (devices are not rebuilt here): one device behind the GATT link of
 * Robolectric's Bluetooth shadows. A host (the tests, the example) puts wrap(...) in front of the
 * app's GATT callback and offers service(); the stand-in then takes the frames the app writes
 * (ThingBleProtocol's format: [command:2][length:2][sub-command:2][data]) and answers as a device
 * would, with notifications:
 *   0x0002 data points ([id][type][length:2][value]...): applied, reported back on 0x8001;
 *   0x801E/0x000C a sub-device's data points ({"data":{"cid","dps"}}): applied, reported on
 *     0x801F/0x000D {"cid","dps"}; 0x801E/0x0040 a state query ({"data":{"cid":[...]}}): the asked
 *     sub-devices' state on 0x801F/0x0040 {"subdev_stat":[{"cid","status"}]};
 *   0x0030 reset ({"key","random"}): status 0 on 0x8030 when the key is the device's, else 1.
 */
package com.calverex.smart.standin;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.os.Handler;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.calverex.sdk.bluetooth.ThingBleProtocol;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public final class BleDeviceStandIn {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final BluetoothGattService service =
            new BluetoothGattService(ThingBleProtocol.SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
    private final BluetoothGattCharacteristic notify = new BluetoothGattCharacteristic(ThingBleProtocol.NOTIFY,
            BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
    private final Map<String, Object> dps = new ConcurrentHashMap<>();
    private final Map<String, JSONObject> subDevices = new ConcurrentHashMap<>();
    private final List<String> heard = new CopyOnWriteArrayList<>();
    private final String resetKey;

    /** A device whose reset key is resetKey, with these sub-devices (cid: online) if it is a gateway. */
    public BleDeviceStandIn(String resetKey, Map<String, Boolean> subDeviceOnline) {
        this.resetKey = resetKey;
        service.addCharacteristic(new BluetoothGattCharacteristic(ThingBleProtocol.WRITE,
                BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE));
        service.addCharacteristic(notify);
        subDeviceOnline.forEach((cid, online) -> {
            JSONObject sub = new JSONObject();
            sub.put("online", online);
            sub.put("dps", new JSONObject());
            subDevices.put(cid, sub);
        });
    }

    public BluetoothGattService service() {
        return service;
    }

    /** The device's data points, by id. */
    public Map<String, Object> getDps() {
        return dps;
    }

    /** A sub-device's data points, by id. */
    public JSONObject getSubDps(String cid) {
        return subDevices.get(cid).getJSONObject("dps");
    }

    /** What the app sent, in order: "<command in hex> <JSON or data in hex>". */
    public List<String> heard() {
        return heard;
    }

    /** The GATT callback the app hears through: the device answers writes before the app hears them done. */
    public BluetoothGattCallback wrap(BluetoothGattCallback app) {
        return new BluetoothGattCallback() {
            @Override
            public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
                app.onConnectionStateChange(gatt, status, newState);
            }

            @Override
            public void onServicesDiscovered(BluetoothGatt gatt, int status) {
                app.onServicesDiscovered(gatt, status);
            }

            @Override
            @SuppressWarnings("deprecation")
            public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
                byte[] frame = characteristic.getValue();
                app.onCharacteristicWrite(gatt, characteristic, status);
                handler.post(() -> take(frame, answer -> app.onCharacteristicChanged(gatt, notify, answer)));
            }
        };
    }

    private interface Sender {
        void send(byte[] frame);
    }

    private void take(byte[] frame, Sender out) {
        ByteBuffer in = ByteBuffer.wrap(frame);
        int cmd = in.getShort() & 0xFFFF;
        in.getShort();
        int sub = in.getShort() & 0xFFFF;
        byte[] data = new byte[in.remaining()];
        in.get(data);
        String text = new String(data, StandardCharsets.UTF_8);
        heard.add(String.format("%04x ", cmd) + (cmd == 0x0002 ? hex(data) : text));
        if (cmd == 0x0002) {
            ByteBuffer dp = ByteBuffer.wrap(data);
            while (dp.remaining() >= 4) {
                int id = dp.get() & 0xFF;
                int type = dp.get() & 0xFF;
                byte[] value = new byte[dp.getShort() & 0xFFFF];
                dp.get(value);
                dps.put(String.valueOf(id), type == 1 ? (Object) (value[0] != 0) : type == 2 ? (Object) ByteBuffer.wrap(value).getInt()
                        : type == 3 ? new String(value, StandardCharsets.UTF_8) : hex(value));
            }
            out.send(frame(0x8001, 0x0001, data));
        } else if (cmd == 0x801E && sub == 0x000C) {
            JSONObject body = JSON.parseObject(text).getJSONObject("data");
            JSONObject sent = subDevices.get(body.getString("cid"));
            if (sent != null) {
                sent.getJSONObject("dps").putAll(body.getJSONObject("dps"));
                JSONObject report = new JSONObject();
                report.put("cid", body.getString("cid"));
                report.put("dps", body.getJSONObject("dps"));
                out.send(frame(0x801F, 0x000D, report.toJSONString().getBytes(StandardCharsets.UTF_8)));
            }
        } else if (cmd == 0x801E && sub == 0x0040) {
            JSONArray stat = new JSONArray();
            for (Object cid : JSON.parseObject(text).getJSONObject("data").getJSONArray("cid")) {
                JSONObject sent = subDevices.get(String.valueOf(cid));
                if (sent != null) {
                    JSONObject one = new JSONObject();
                    one.put("cid", cid);
                    one.put("status", sent.getBooleanValue("online") ? 1 : 0);
                    stat.add(one);
                }
            }
            JSONObject report = new JSONObject();
            report.put("subdev_stat", stat);
            out.send(frame(0x801F, 0x0040, report.toJSONString().getBytes(StandardCharsets.UTF_8)));
        } else if (cmd == 0x0030) {
            boolean ok = resetKey != null && resetKey.equals(JSON.parseObject(text).getString("key"));
            out.send(frame(0x8030, 0, new byte[]{(byte) (ok ? 0 : 1)}));
        }
    }

    private static byte[] frame(int cmd, int sub, byte[] data) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(cmd >> 8);
        out.write(cmd);
        out.write((data.length + 2) >> 8);
        out.write(data.length + 2);
        out.write(sub >> 8);
        out.write(sub);
        out.write(data, 0, data.length);
        return out.toByteArray();
    }

    private static String hex(byte[] bytes) {
        StringBuilder out = new StringBuilder();
        for (byte b : bytes) {
            out.append(String.format("%02x", b));
        }
        return out.toString();
    }
}
