/*
 * Drives one device over Android GATT. connect opens the link. The callback discovers services,
 * takes the WRITE characteristic, turns on NOTIFY through its CCCD, then sets ready and reports
 * CONNECTED. send frames a payload and queues it. next writes only the queue head and only when no
 * GATT write is outstanding, and each write callback removes the head, answers it and starts the
 * next. Incoming notifications are split into command, sub-command and data and passed to every
 * listener registered for that command. Any disconnect fails every queued response with -1.
 */
package com.calverex.sdk.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Context;

import com.calverex.sdk.ble.core.protocol.api.ActionResponse;
import com.calverex.smart.android.ble.api.BleConnectStatusListener;
import com.calverex.smart.android.ble.api.DeviceDataBean;
import com.calverex.smart.android.common.utils.L;

import java.util.ArrayDeque;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * One device's BLE link, over GATT: the app writes frames to the WRITE characteristic of SERVICE
 * and hears the device's frames as notifications of NOTIFY. A frame is [command:2][length:2][payload]
 * (big-endian); a payload starts with its two-byte sub-command. Writes go one at a time, each
 * answered when the device has taken it.
 */
public class ThingBleProtocol {
    public static final java.util.UUID SERVICE = java.util.UUID.fromString("0000fd50-0000-1000-8000-00805f9b34fb");
    public static final java.util.UUID WRITE = java.util.UUID.fromString("00002b11-0000-1000-8000-00805f9b34fb");
    public static final java.util.UUID NOTIFY = java.util.UUID.fromString("00002b10-0000-1000-8000-00805f9b34fb");
    /**
     * The standard Client Characteristic Configuration descriptor; writing
     * ENABLE_NOTIFICATION_VALUE to it makes the device send notifications.
     */
    private static final java.util.UUID CCCD = java.util.UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    public static final String CONNECTED = "CONNECTED";
    public static final String DISCONNECTED = "DISCONNECTED";
    /**
     * Callers read it through getPacketMaxSize; send writes each frame as given.
     */
    static final int PACKET_MAX_SIZE = 244;
    private static final String TAG = "thingble_protocol";

    private final Context context;
    private final String devId;
    private final String address;
    private final BleConnectStatusListener statusListener;
    private final List<DataReceiveListener> receivers = new CopyOnWriteArrayList<>();
    /**
     * Each entry is {frame, response}. The head stays queued until its write callback fires, and
     * every access locks on this deque.
     */
    private final ArrayDeque<Object[]> writes = new ArrayDeque<>();
    private BluetoothGatt gatt;
    private BluetoothGattCharacteristic writer;
    /**
     * True while a descriptor or characteristic write is outstanding. GATT runs one operation at a
     * time, so next waits on this flag.
     */
    private boolean writing;
    /**
     * Volatile because send and isConnected read it from caller threads while GATT callbacks set
     * it.
     */
    private volatile boolean ready;

    public ThingBleProtocol(Context context, String devId, String address, BleConnectStatusListener statusListener) {
        this.context = context;
        this.devId = devId;
        this.address = address;
        this.statusListener = statusListener;
    }

    private final BluetoothGattCallback callback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            // Connected is not yet usable: ready stays false until services are found and the
            // WRITE characteristic is known.
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                gatt = g;
                g.discoverServices();
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                // The handle is closed at once, and closed() fails pending writes and reports
                // DISCONNECTED.
                g.close();
                closed();
            }
        }

        @Override
        @SuppressWarnings("deprecation")
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            BluetoothGattService service = g.getService(SERVICE);
            // A device lacking the service or its WRITE characteristic is dropped right away.
            if (service == null || service.getCharacteristic(WRITE) == null) {
                L.e(TAG, "no BLE service on " + address);
                disconnect();
                return;
            }
            writer = service.getCharacteristic(WRITE);
            if (service.getCharacteristic(NOTIFY) != null) {
                g.setCharacteristicNotification(service.getCharacteristic(NOTIFY), true);
                BluetoothGattDescriptor cccd = service.getCharacteristic(NOTIFY).getDescriptor(CCCD);
                if (cccd != null) {
                    cccd.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                    synchronized (writes) {
                        // writing takes the result of writeDescriptor. When the write starts,
                        // queued frames wait for onDescriptorWrite; when it fails to start, the
                        // queue is free to go.
                        writing = g.writeDescriptor(cccd);
                    }
                }
            }
            // ready is set before the CCCD write finishes, so sends accepted now stay queued
            // behind the writing flag.
            ready = true;
            statusListener.onConnectStatusChanged(devId, CONNECTED);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor descriptor, int status) {
            // The descriptor write status is not checked; either way the line is freed and queued
            // frames start.
            synchronized (writes) {
                writing = false;
            }
            next();
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic characteristic, int status) {
            Object[] done;
            synchronized (writes) {
                // The head is the frame just written, because next writes only the peeked head
                // while writing is set.
                done = writes.poll();
                writing = false;
            }
            if (done != null && done[1] != null) {
                @SuppressWarnings("unchecked")
                ActionResponse<Boolean> response = (ActionResponse<Boolean>) done[1];
                if (status == BluetoothGatt.GATT_SUCCESS) {
                    response.onSuccess(true);
                } else {
                    response.onError(status, "write failed");
                }
            }
            next();
        }

        // Android delivers notifications through this value overload on newer versions and through
        // the deprecated one below on older ones, so both hand NOTIFY data to received.
        @Override
        public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic characteristic, byte[] value) {
            if (NOTIFY.equals(characteristic.getUuid())) {
                received(value);
            }
        }

        @Override
        @SuppressWarnings("deprecation")
        public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic characteristic) {
            if (NOTIFY.equals(characteristic.getUuid())) {
                received(characteristic.getValue());
            }
        }
    };

    public String getDevId() {
        return devId;
    }

    public boolean isConnected() {
        return ready;
    }

    public int getPacketMaxSize() {
        return PACKET_MAX_SIZE;
    }

    public void connect() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null || !BluetoothAdapter.checkBluetoothAddress(address)) {
            statusListener.onConnectStatusChanged(devId, DISCONNECTED);
            return;
        }
        // autoConnect false asks for a direct connection. The field is set here only if the
        // callback has not already stored the handle.
        BluetoothGatt opened = adapter.getRemoteDevice(address).connectGatt(context, false, callback);
        if (gatt == null) {
            gatt = opened;
        }
    }

    public void disconnect() {
        // The field is copied to a local because a GATT callback can clear it at the same moment.
        BluetoothGatt open = gatt;
        if (open != null) {
            open.disconnect();
            open.close();
        }
        closed();
    }

    private void closed() {
        // Returns when already closed, so a second close (for example, from disconnect and then
        // the callback) reports DISCONNECTED only once.
        if (gatt == null && !ready) {
            return;
        }
        ready = false;
        gatt = null;
        Object[][] dropped;
        synchronized (writes) {
            // Pending writes are taken as a snapshot and answered outside the lock, so a response
            // that calls send does not run under it.
            dropped = writes.toArray(new Object[0][]);
            writes.clear();
            writing = false;
        }
        for (Object[] write : dropped) {
            if (write[1] != null) {
                ((ActionResponse<?>) write[1]).onError(-1, "disconnected");
            }
        }
        statusListener.onConnectStatusChanged(devId, DISCONNECTED);
    }

    public void addDataReceiveListener(DataReceiveListener listener) {
        receivers.add(listener);
    }

    /** Sends one command: its parent command and data (sub-command first). */
    public void transferDataApp2Device(DeviceDataBean bean, ActionResponse<Boolean> response) {
        send(bean.getParentCmd(), bean.getData(), response);
    }

    public void send(int cmd, byte[] payload, ActionResponse<Boolean> response) {
        if (!ready) {
            if (response != null) {
                response.onError(-1, "device not connected");
            }
            return;
        }
        // Frame header in big-endian order: cmd 0x0001 with a 3-byte payload gives 00 01 00 03
        // followed by the payload.
        byte[] frame = new byte[4 + payload.length];
        frame[0] = (byte) (cmd >> 8);
        frame[1] = (byte) cmd;
        frame[2] = (byte) (payload.length >> 8);
        frame[3] = (byte) payload.length;
        System.arraycopy(payload, 0, frame, 4, payload.length);
        synchronized (writes) {
            writes.add(new Object[]{frame, response});
        }
        // next returns at once if another write is in flight; this frame is then sent from a later
        // write callback.
        next();
    }

    @SuppressWarnings("deprecation")
    private void next() {
        byte[] frame;
        synchronized (writes) {
            // A null gatt means the link is not up; the frame stays queued until closed() fails
            // it.
            if (writing || writes.isEmpty() || gatt == null) {
                return;
            }
            writing = true;
            frame = (byte[]) writes.peek()[0];
        }
        writer.setValue(frame);
        // When the write cannot start, the callback runs directly with GATT_FAILURE. That removes
        // and fails the head, then tries the next frame.
        if (!gatt.writeCharacteristic(writer)) {
            callback.onCharacteristicWrite(gatt, writer, BluetoothGatt.GATT_FAILURE);
        }
    }

    private void received(byte[] frame) {
        // Six bytes are needed: the four-byte header plus the two-byte sub-command.
        if (frame == null || frame.length < 6) {
            return;
        }
        int cmd = (frame[0] & 0xFF) << 8 | (frame[1] & 0xFF);
        // The declared length is clamped to the bytes present. For example, 00 05 00 04 00 01 AA
        // BB gives cmd 5, length 4, subCmd 1 and data AA BB.
        int length = Math.min((frame[2] & 0xFF) << 8 | (frame[3] & 0xFF), frame.length - 4);
        int subCmd = (frame[4] & 0xFF) << 8 | (frame[5] & 0xFF);
        // data is the length minus the sub-command, never negative, so a declared length below 2
        // gives an empty array.
        byte[] data = new byte[Math.max(length - 2, 0)];
        System.arraycopy(frame, 6, data, 0, data.length);
        for (DataReceiveListener receiver : receivers) {
            if (receiver.getReceiveCmd() == cmd) {
                receiver.onReceiveComplete(subCmd, data);
            }
        }
    }
}
