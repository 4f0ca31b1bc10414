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
 *   0x0030 reset ({"key","random"}): status 0 on 0x8030 when the key is the device's, else 1;
 *   0x001B raw data holding a file-transfer command ([command][channel][checksum][length:4]
 *     [payload]), answered on 0x801B with the same command: 2 the device's files of the type
 *     ([type][start:4][end:4], 0 for any) and modify times asked, 16 its channels, 17 its AP,
 *     18/19 ready (code 0) for each file asked, 20 delete, 21 stop (code 0 for a file it has,
 *     else 1), each answer with the file's type. A file record is [id:64][type][modifyTime:4][size:4]
 *     [duration:4][canDelete][timeZone:2][name length:2][name][extend length:4][extend];
 *   0x0012 data channel ([index:2][bytes]): the bytes are kept, in order;
 *   0x001B with no data (a Thread device's Matter attach query): its attach state on 0x801B, as
 *     [0x09][1][1 if it can be attached to Matter, else 0] and [0x0A][length][its Matter device id].
 * thingMatterInfo(c3) makes it a Matter device: its Thing service (0xFD50) also holds characteristic C3, which reads c3.
 * listenOnAp(...) also takes the same commands as UDP datagrams on 127.0.0.1, as the device does
 * on its AP; for command 18 it fetches each named file from the app's file server by HTTP GET.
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
import java.io.IOException;
import java.io.InputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.util.LinkedHashMap;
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
    private final Map<String, byte[]> files = new LinkedHashMap<>();
    private final Map<String, byte[]> fetched = new ConcurrentHashMap<>();
    private final ByteArrayOutputStream channel = new ByteArrayOutputStream();
    private byte[] abilities = {0x05, 0x05};
    private String apSsid = "device-ap";
    private String apPassword = "";
    private boolean matterAttachable;
    private String matterDevId = "";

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

    /** Its services: the one Thing service (0xFD50). */
    public List<BluetoothGattService> services() {
        return List.of(service);
    }

    /** Makes it a Matter device's GATT server with the Thing service; see the class comment. */
    public BleDeviceStandIn thingMatterInfo(byte[] c3) {
        BluetoothGattCharacteristic read = new BluetoothGattCharacteristic(java.util.UUID.fromString(
                "00000103-0000-1001-8001-00805f9b07d0"), BluetoothGattCharacteristic.PROPERTY_READ, BluetoothGattCharacteristic.PERMISSION_READ);
        read.setValue(c3);
        service.addCharacteristic(read);
        return this;
    }

    /** The device's data points, by id. */
    public Map<String, Object> getDps() {
        return dps;
    }

    /** A sub-device's data points, by id. */
    public JSONObject getSubDps(String cid) {
        return subDevices.get(cid).getJSONObject("dps");
    }

    /** A file the device holds (a record as the class comment gives). */
    public BleDeviceStandIn addFile(String id, int type, int modifyTime, int size, int duration, String name) {
        byte[] text = name.getBytes(StandardCharsets.UTF_8);
        files.put(id, ByteBuffer.allocate(86 + text.length).put(java.util.Arrays.copyOf(id.getBytes(StandardCharsets.UTF_8), 64))
                .put((byte) type).putInt(modifyTime).putInt(size).putInt(duration).put((byte) 1).putShort((short) 480)
                .putShort((short) text.length).put(text).putInt(0).array());
        return this;
    }

    /** The channel bitmasks it reports: files (1 HTTPS-PSK, 2 BLE, 4 HTTP), commands (1 BLE, 2 LAN, 4 AP). */
    public BleDeviceStandIn setAbilities(int fileChannels, int cmdChannels) {
        abilities = new byte[]{(byte) fileChannels, (byte) cmdChannels};
        return this;
    }

    public BleDeviceStandIn setAp(String ssid, String password) {
        apSsid = ssid;
        apPassword = password;
        return this;
    }

    /** A Thread device's Matter attach state: whether it can be attached, and the Matter device id it has ("" none). */
    public BleDeviceStandIn setMatterAttach(boolean attachable, String devId) {
        matterAttachable = attachable;
        matterDevId = devId;
        return this;
    }

    /** The ids of the files it holds. */
    public java.util.Set<String> files() {
        return files.keySet();
    }

    /** What came over the data channel. */
    public synchronized byte[] channelBytes() {
        return channel.toByteArray();
    }

    /** The files fetched from the app's file server, by name. */
    public Map<String, byte[]> fetched() {
        return fetched;
    }

    /** Takes file-transfer commands on 127.0.0.1:udpPort; files come from the app's server at httpPort. */
    public void listenOnAp(int udpPort, int httpPort) throws IOException {
        DatagramSocket socket = new DatagramSocket(new InetSocketAddress(InetAddress.getLoopbackAddress(), udpPort));
        Thread thread = new Thread(() -> {
            byte[] buffer = new byte[65507];
            while (true) {
                DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
                try {
                    socket.receive(packet);
                    byte[] command = java.util.Arrays.copyOf(packet.getData(), packet.getLength());
                    if (command[0] == 18) {
                        for (String name : names(command)) {
                            fetched.put(name, get(httpPort, name));
                        }
                    }
                    byte[] answer = answerFileCommand(command);
                    socket.send(new DatagramPacket(answer, answer.length, packet.getSocketAddress()));
                } catch (IOException e) {
                    return;
                }
            }
        }, "ap-device");
        thread.setDaemon(true);
        thread.start();
    }

    private static byte[] get(int port, String name) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL("http://127.0.0.1:" + port + "/" + name).openConnection();
        try (InputStream in = connection.getInputStream()) {
            return in.readAllBytes();
        } finally {
            connection.disconnect();
        }
    }

    /** The file records of a command, each read whole. */
    private static List<byte[]> records(byte[] command) {
        ByteBuffer in = ByteBuffer.wrap(command, 7, command.length - 7);
        List<byte[]> out = new java.util.ArrayList<>();
        while (in.remaining() >= 86) {
            int start = in.position();
            int name = in.getShort(start + 80);
            in.position(start + 86 + name + in.getInt(start + 82 + name));
            out.add(java.util.Arrays.copyOfRange(command, start, in.position()));
        }
        return out;
    }

    private static List<String> names(byte[] command) {
        List<String> out = new java.util.ArrayList<>();
        for (byte[] record : records(command)) {
            out.add(new String(record, 82, ByteBuffer.wrap(record).getShort(80), StandardCharsets.UTF_8));
        }
        return out;
    }

    private synchronized byte[] answerFileCommand(byte[] command) {
        int cmd = command[0] & 0xFF;
        ByteArrayOutputStream payload = new ByteArrayOutputStream();
        if (cmd == 2) {
            ByteBuffer request = ByteBuffer.wrap(command, 7, 9);
            int type = request.get();
            int start = request.getInt();
            int end = request.getInt();
            for (byte[] record : files.values()) {
                int time = ByteBuffer.wrap(record).getInt(65);
                if ((type == 0 || type == record[64]) && (start == 0 || time >= start) && (end == 0 || time <= end)) {
                    payload.write(record, 0, record.length);
                }
            }
        } else if (cmd == 16) {
            payload.write(abilities, 0, 2);
        } else if (cmd == 17) {
            byte[] ssid = apSsid.getBytes(StandardCharsets.UTF_8);
            byte[] pwd = apPassword.getBytes(StandardCharsets.UTF_8);
            ByteBuffer ap = ByteBuffer.allocate(10 + ssid.length + pwd.length).put((byte) 0).putInt(ssid.length).put(ssid)
                    .put((byte) (pwd.length == 0 ? 0 : 1));
            if (pwd.length > 0) {
                ap.putInt(pwd.length).put(pwd);
            }
            payload.write(ap.array(), 0, ap.position());
        } else if (cmd >= 18 && cmd <= 21) {
            for (byte[] record : records(command)) {
                String id = new String(record, 0, 64, StandardCharsets.UTF_8).trim();
                byte[] own = cmd != 20 ? files.get(id) : files.remove(id);
                boolean held = cmd != 20 && cmd != 21 || own != null;
                payload.write(own != null ? own[64] : record[64]);
                payload.write(record, 0, 64);
                payload.write(held ? 0 : 1);
            }
        }
        byte[] body = payload.toByteArray();
        return ByteBuffer.allocate(7 + body.length).put((byte) cmd).put(command[1]).put((byte) 0).putInt(body.length)
                .put(body).array();
    }

    /** What the app sent, in order: "<command in hex> [<0x801E's sub-command in hex>] <JSON or data in hex>". */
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
            public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
                app.onCharacteristicRead(gatt, characteristic, status);
            }

            @Override
            @SuppressWarnings("deprecation")
            public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
                byte[] frame = characteristic.getValue();
                // Taken in the order written, also when the app writes again from its callback.
                handler.post(() -> take(frame, answer -> app.onCharacteristicChanged(gatt, notify, answer)));
                app.onCharacteristicWrite(gatt, characteristic, status);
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
        if (cmd == 0x001B && !in.hasRemaining()) {
            heard.add("001b ");
            byte[] id = matterDevId.getBytes(StandardCharsets.UTF_8);
            out.send(new byte[]{(byte) 0x80, 0x1B, 0, 3, 0x09, 1, (byte) (matterAttachable ? 1 : 0)});
            out.send(ByteBuffer.allocate(6 + id.length).putShort((short) 0x801B).putShort((short) (2 + id.length))
                    .put((byte) 0x0A).put((byte) id.length).put(id).array());
            return;
        }
        int sub = in.getShort() & 0xFFFF;
        byte[] data = new byte[in.remaining()];
        in.get(data);
        String text = new String(data, StandardCharsets.UTF_8);
        heard.add(String.format("%04x ", cmd) + (cmd == 0x801E ? String.format("%04x ", sub) : "") + (cmd == 0x0002 ? hex(data) : text));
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
        } else if (cmd == 0x001B) {
            byte[] answer = answerFileCommand(ByteBuffer.allocate(2 + data.length).putShort((short) sub).put(data).array());
            ByteBuffer reply = ByteBuffer.allocate(4 + answer.length).putShort((short) 0x801B).putShort((short) answer.length).put(answer);
            out.send(reply.array());
        } else if (cmd == 0x0012) {
            synchronized (this) {
                channel.write(data, 0, data.length);
            }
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
