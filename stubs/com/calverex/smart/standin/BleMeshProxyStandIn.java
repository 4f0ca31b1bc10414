/*
 * BLE mesh proxy stand-in (mesh nodes are not rebuilt here): a node behind the GATT link of
 * Robolectric's Bluetooth shadows that proxies for its mesh's nodes. The host puts wrap(...) in front
 * of the app's GATT callback and offers service(), as for BleDeviceStandIn. It takes the app's raw
 * frames (command 0x001B, sub-command 0x0010; README "BLE mesh" gives the packet) and answers on
 * 0x801B/0x0010: a proxy filter change (sub opcode 1 add, 2 remove) with opcode 3
 * [status 0][list size:2]; a network PDU for one of its nodes is decrypted with the mesh's keys and
 * answered in a PDU encrypted with the network key from that node's address: dps (5: [tid][dps])
 * applied and acked [tid][0], then the node's dps reported (6); a dp query (2) with the node's dps;
 * group add/remove (4100) with 4101 [0]; the group list (4102) with 4103 [ids:2...]; a net key (4104)
 * acked 4105 [0], then kept for the PDUs after.
 */
package com.calverex.smart.standin;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.os.Handler;
import android.os.Looper;

import com.calverex.sdk.bluetooth.ByteUtils;
import com.calverex.sdk.bluetooth.CrcUtils;
import com.calverex.sdk.bluetooth.ThingBleProtocol;
import com.calverex.smart.android.common.utils.AESCCMUtil;
import com.calverex.smart.android.common.utils.AESECBUtil;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Imitates a mesh proxy node on the GATT link, where each write reaches take through a main-looper
 * post only after the app has heard its write done. Filter frames edit the shared filter list.
 * Other 0x001B/0x0010 frames carry a network PDU, which node unmasks with privacy bytes made from
 * the sealed payload under the application key and then opens with AES-CCM under the current
 * network key. Opcodes 5 and 3 store data points by id in the addressed node's map, 2 reads them
 * back, 4100 and 4102 edit and list that node's groups, and 4104 replaces the network key only
 * after its ack is sealed with the old key. Every answer goes through transfer, which takes the
 * next value of the shared seq counter for both nonce and header, while PDUs for addresses with no
 * entry in nodes are only recorded in heard and decoding failures are recorded as undecodable.
 */
public final class BleMeshProxyStandIn {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final BluetoothGattService service =
            new BluetoothGattService(ThingBleProtocol.SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
    private final BluetoothGattCharacteristic notify = new BluetoothGattCharacteristic(ThingBleProtocol.NOTIFY,
            BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
    private final byte[] appKey;
    private byte[] networkKey;
    private final byte nid;
    /** Node address (hex) to its data points: [id][type][length:2][value] each, by id. */
    private final Map<String, Map<Integer, byte[]>> nodes = new ConcurrentHashMap<>();
    private final Map<String, List<Integer>> groups = new ConcurrentHashMap<>();
    private final List<String> heard = new CopyOnWriteArrayList<>();
    private final List<Integer> filter = new CopyOnWriteArrayList<>();
    private int seq;

    public BleMeshProxyStandIn(String appKeyHex, String networkKeyHex, byte nid, String... nodeIds) {
        this.appKey = ByteUtils.hexStringToBytes(appKeyHex);
        this.networkKey = ByteUtils.hexStringToBytes(networkKeyHex);
        this.nid = nid;
        for (String node : nodeIds) {
            nodes.put(node, new ConcurrentHashMap<>());
            groups.put(node, new CopyOnWriteArrayList<>());
        }
        service.addCharacteristic(new BluetoothGattCharacteristic(ThingBleProtocol.WRITE,
                BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE));
        service.addCharacteristic(notify);
    }

    public BluetoothGattService service() {
        return service;
    }

    /** What the proxy took, in order: "filter +/-<addresses>" or "<node> <opcode> <data hex>". */
    public List<String> heard() {
        return heard;
    }

    public List<Integer> filter() {
        return filter;
    }

    public String networkKeyHex() {
        return ByteUtils.bytesToHexString(networkKey);
    }

    /** Sets a node's data point: type and value bytes. */
    public void setDp(String node, int id, int type, byte[] value) {
        nodes.get(node).put(id, ByteBuffer.allocate(4 + value.length).put((byte) id).put((byte) type)
                .putShort((short) value.length).put(value).array());
    }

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
        if (cmd != 0x001B || sub != 0x0010) {
            return;
        }
        int op = in.get() & 0xFF;
        if (op == 1 || op == 2) {
            int size = in.getShort() & 0xFFFF;
            StringBuilder text = new StringBuilder(op == 1 ? "filter +" : "filter -");
            for (int i = 0; i < size / 2; i++) {
                int address = in.getShort() & 0xFFFF;
                text.append(String.format("%04x", address));
                if (op == 1 && !filter.contains(address)) {
                    filter.add(address);
                } else if (op == 2) {
                    filter.remove((Integer) address);
                }
            }
            heard.add(text.toString());
            out.send(answer(3, new byte[]{0, (byte) (filter.size() >> 8), (byte) filter.size()}));
            return;
        }
        in.position(in.position() + 7);
        int size = in.getShort() & 0xFFFF;
        byte[] data = new byte[size];
        in.get(data);
        try {
            node(Arrays.copyOfRange(data, 5, data.length), out);
        } catch (Exception e) {
            heard.add("undecodable " + e);
        }
    }

    private void node(byte[] pdu, Sender out) throws Exception {
        byte[] obscured = Arrays.copyOfRange(pdu, 0, 8);
        byte[] sealed = Arrays.copyOfRange(pdu, 12, pdu.length - 1);
        ByteBuffer header = ByteBuffer.wrap(xor(obscured, privacy(sealed)));
        int appSeq = header.getInt();
        int src = header.getShort() & 0xFFFF;
        int dst = header.getShort() & 0xFFFF;
        byte[] nonce = ByteBuffer.allocate(9).put((byte) 0).putInt(appSeq).putShort((short) src).putShort((short) dst).array();
        byte[] plain = AESCCMUtil.decrypt(new AESCCMUtil.ResultBean(Arrays.copyOfRange(sealed, 0, sealed.length - 4),
                Arrays.copyOfRange(sealed, sealed.length - 4, sealed.length), nonce), networkKey, null, 32);
        ByteBuffer access = ByteBuffer.wrap(plain);
        int opcode = access.getShort() & 0xFFFF;
        byte[] body = new byte[access.getShort() & 0xFFFF];
        access.get(body);
        String node = String.format("%04x", dst);
        heard.add(node + " " + opcode + " " + ByteUtils.bytesToHexString(body));
        Map<Integer, byte[]> dps = nodes.get(node);
        if (dps == null) {
            return;
        }
        if (opcode == 5 || opcode == 3) {
            ByteBuffer values = ByteBuffer.wrap(body, opcode == 5 ? 1 : 0, body.length - (opcode == 5 ? 1 : 0));
            ByteArrayOutputStream applied = new ByteArrayOutputStream();
            while (values.remaining() >= 4) {
                int start = values.position();
                values.get();
                values.get();
                int length = values.getShort() & 0xFFFF;
                values.position(values.position() + length);
                byte[] dp = Arrays.copyOfRange(body, start, start + 4 + length);
                dps.put(dp[0] & 0xFF, dp);
                applied.write(dp, 0, dp.length);
            }
            if (opcode == 5) {
                out.send(transfer(dst, src, 5, new byte[]{body[0], 0}));
            }
            out.send(transfer(dst, src, 6, applied.toByteArray()));
        } else if (opcode == 2) {
            ByteArrayOutputStream all = new ByteArrayOutputStream();
            for (byte id : body.length == 0 ? new byte[0] : body) {
                byte[] dp = dps.get(id & 0xFF);
                if (dp != null) {
                    all.write(dp, 0, dp.length);
                }
            }
            out.send(transfer(dst, src, 2, all.toByteArray()));
        } else if (opcode == 4100) {
            for (int i = 1; i + 1 < body.length; i += 2) {
                int group = (body[i] & 0xFF) << 8 | (body[i + 1] & 0xFF);
                if (body[0] == 1) {
                    groups.get(node).add(group);
                } else {
                    groups.get(node).remove((Integer) group);
                }
            }
            out.send(transfer(dst, src, 4101, new byte[]{0}));
        } else if (opcode == 4102) {
            ByteBuffer ids = ByteBuffer.allocate(2 * groups.get(node).size());
            groups.get(node).forEach(group -> ids.putShort((short) (int) group));
            out.send(transfer(dst, src, 4103, ids.array()));
        } else if (opcode == 4104) {
            out.send(transfer(dst, src, 4105, new byte[]{0}));
            networkKey = body;
        }
    }

    /** A node's answer: a network PDU from it to the app, sealed with the network key. */
    private byte[] transfer(int from, int to, int opcode, byte[] body) throws Exception {
        int mySeq = ++seq;
        byte[] access = ByteBuffer.allocate(4 + body.length).putShort((short) opcode).putShort((short) body.length).put(body).array();
        byte[] nonce = ByteBuffer.allocate(9).put((byte) 0).putInt(mySeq).putShort((short) from).putShort((short) to).array();
        AESCCMUtil.ResultBean sealed = AESCCMUtil.encrypt(access, networkKey, nonce, null, 32);
        byte[] payload = ByteBuffer.allocate(sealed.getCiphertext().length + 4).put(sealed.getCiphertext()).put(sealed.getMic()).array();
        byte[] plainHeader = ByteBuffer.allocate(8).putInt(mySeq).putShort((short) from).putShort((short) to).array();
        byte[] middle = new byte[]{0x30, nid, 0x03, 0x01};
        ByteArrayOutputStream checked = new ByteArrayOutputStream();
        checked.write(plainHeader);
        checked.write(middle);
        checked.write(payload);
        ByteArrayOutputStream pdu = new ByteArrayOutputStream();
        pdu.write(new byte[]{0x02, 0x01, 0x06, 0, 0x05});
        pdu.write(xor(plainHeader, privacy(payload)));
        pdu.write(middle);
        pdu.write(payload);
        pdu.write(CrcUtils.calcCrc8(checked.toByteArray()));
        return answer(0, pdu.toByteArray());
    }

    private byte[] privacy(byte[] sealed) throws Exception {
        return Arrays.copyOf(AESECBUtil.encrypt(Arrays.copyOf(sealed, 16), appKey), 8);
    }

    private static byte[] xor(byte[] a, byte[] b) {
        byte[] out = new byte[a.length];
        for (int i = 0; i < a.length; i++) {
            out[i] = (byte) (a[i] ^ b[i]);
        }
        return out;
    }

    /** A notification 0x801B/0x0010: [opcode][length:2][body]. */
    private static byte[] answer(int opcode, byte[] body) {
        ByteBuffer frame = ByteBuffer.allocate(9 + body.length);
        frame.putShort((short) 0x801B).putShort((short) (5 + body.length)).putShort((short) 0x0010);
        frame.put((byte) opcode).putShort((short) body.length).put(body);
        return frame.array();
    }
}
