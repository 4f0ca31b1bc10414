/*
 * Runs LAN discovery and per-device TCP links from one shared instance. startService opens one UDP
 * socket and daemon thread per port, and each packet becomes an HgwBean passed to every device
 * listener. addHgw starts a Connection thread that connects, reports online, starts a heartbeat
 * thread, and reads frames until the link fails or is closed. It then removes itself from the
 * connections map and reports offline. Commands and heartbeats both write through Connection.send,
 * which keeps writes on one connection from mixing.
 */
package com.calverex.sdk.hardware;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.calverex.sdk.device.analysis.ConnectStatusManager;
import com.calverex.sdk.hardware.bean.HResponse;
import com.calverex.sdk.hardware.enums.FrameTypeEnum;
import com.calverex.smart.android.common.utils.L;
import com.calverex.smart.android.common.utils.MainThreadPoster;
import com.calverex.smart.android.common.utils.ThingUtil;
import com.calverex.smart.android.device.ThingNetWorkConstants;
import com.calverex.smart.android.hardware.bean.HgwBean;
import com.calverex.smart.config.HardwareConfig;
import com.calverex.smart.interior.device.bean.CommunicationEnum;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Devices on the LAN. Discovery hears the JSON packets devices broadcast on the UDP ports
 * ({"gwId", "ip", "active", "version", "productKey", "ability"}); a device is then reached over
 * TCP, with {@link LanFrame} frames, and kept alive with heartbeats: one that stops answering is
 * offline. A connection that comes up is reported to ConnectStatusManager, on the main thread
 * where its other callers run.
 */
public class LanDeviceManager {

    private static final String TAG = "LanDeviceManager";
    /**
     * Milliseconds one connect attempt may wait: with retries 2, an unreachable device takes up to
     * three attempts, 15,000 ms in all.
     */
    private static final int CONNECT_TIMEOUT = 5000;

    /** Setting: the UDP ports discovery hears. */
    public static int[] udpPorts = {HardwareConfig.UDP_SERVER_PORT, HardwareConfig.UDP_CLIENT_PORT};
    /** Setting: the TCP port devices take commands on. */
    public static int tcpPort = HardwareConfig.TCP_PORT;
    /** Setting: the heartbeat period; a device silent for three periods is offline. */
    public static long heartbeatMillis = 10_000;

    private static final LanDeviceManager INSTANCE = new LanDeviceManager();

    private final CopyOnWriteArrayList<LanDeviceListener> deviceListeners = new CopyOnWriteArrayList<>();
    private final CopyOnWriteArrayList<LanDeviceStateListener> stateListeners = new CopyOnWriteArrayList<>();
    private final List<DatagramSocket> udpSockets = new CopyOnWriteArrayList<>();
    /**
     * Keyed by gwId. An entry lives from addHgw until its Connection thread ends, covering both
     * connecting and online, and it is what blocks a second connection to the same device.
     */
    private final Map<String, Connection> connections = new ConcurrentHashMap<>();
    /**
     * One counter serves all devices, so sequence numbers on a single connection rise but skip
     * values used on other connections.
     */
    private final AtomicInteger seq = new AtomicInteger();

    public static LanDeviceManager getInstance() {
        return INSTANCE;
    }

    /**
     * Starts hearing discovery on the ports set; does nothing while it runs already.
     */
    public synchronized void startService(Context context) {
        // If every port failed to bind, the list stays empty and a later call tries all ports
        // again.
        if (!udpSockets.isEmpty()) {
            return;
        }
        for (int port : udpPorts) {
            try {
                DatagramSocket socket = new DatagramSocket(null);
                socket.setReuseAddress(true);
                socket.bind(new InetSocketAddress(port));
                udpSockets.add(socket);
                daemon(() -> hear(socket), "lan-udp-" + port);
            } catch (IOException e) {
                L.e(TAG, "udp port " + port + ": " + e);
            }
        }
    }

    /**
     * Stops discovery and closes every device connection.
     */
    public synchronized void stopService() {
        // Closing a socket makes its blocked receive throw, and the hear loop then ends on
        // isClosed.
        for (DatagramSocket socket : udpSockets) {
            socket.close();
        }
        udpSockets.clear();
        // The map entries are not removed here: each Connection thread removes its own entry and
        // tells state listeners the device is offline.
        for (Connection connection : connections.values()) {
            connection.close();
        }
    }

    public void addDeviceListener(LanDeviceListener listener) {
        deviceListeners.addIfAbsent(listener);
    }

    public void removeDeviceListener(LanDeviceListener listener) {
        deviceListeners.remove(listener);
    }

    public void addStateListener(LanDeviceStateListener listener) {
        stateListeners.addIfAbsent(listener);
    }

    public void removeStateListener(LanDeviceStateListener listener) {
        stateListeners.remove(listener);
    }

    /**
     * Connects to a found device, making up to 1 + retries attempts; from protocol 3.4 on, frames
     * both ways are encrypted under the local key here. Does nothing while it is connected or
     * connecting.
     */
    public void addHgw(HgwBean hgwBean, String localKey, int retries) {
        // A Connection is built even when one is already mapped. putIfAbsent then drops it unused,
        // so only the first caller for a gwId starts a thread.
        Connection connection = new Connection(hgwBean, localKey);
        if (connections.putIfAbsent(hgwBean.getGwId(), connection) == null) {
            daemon(() -> connection.run(retries), "lan-tcp-" + hgwBean.getGwId());
        }
    }

    public boolean isConnected(String devId) {
        Connection connection = connections.get(devId);
        // Returns false while a device is still connecting, because online is set only after the
        // socket is up.
        return connection != null && connection.online;
    }

    /**
     * Writes one frame to the device's connection: the data as given under protocol 3.3, encrypted
     * under the local key from 3.4 on.
     */
    public void sendCommand(String devId, int type, byte[] data, LanCommandCallback callback) {
        Connection connection = connections.get(devId);
        if (connection == null || !connection.online) {
            callback.onError(String.valueOf(ThingNetWorkConstants.SendBytesErrorCode.CONNECTION_NOT_EXIST),
                    "device " + devId + " is not connected");
        } else if (connection.send(type, data)) {
            callback.onSuccess();
        } else {
            callback.onError(String.valueOf(ThingNetWorkConstants.SendBytesErrorCode.NO_RESPONSE_FROM_DEVICE),
                    "device " + devId + " did not take the frame");
        }
    }

    private void hear(DatagramSocket socket) {
        // One buffer is reused for every packet; the String is built from it before the next
        // receive, and a longer datagram is cut to 2048 bytes.
        byte[] buffer = new byte[2048];
        while (!socket.isClosed()) {
            DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
            try {
                socket.receive(packet);
                JSONObject json = JSON.parseObject(new String(packet.getData(), 0, packet.getLength(), StandardCharsets.UTF_8));
                HgwBean hgw = new HgwBean();
                hgw.gwId = json.getString("gwId");
                // A packet without an ip field falls back to the sender's address.
                hgw.ip = json.containsKey("ip") ? json.getString("ip") : packet.getAddress().getHostAddress();
                hgw.active = json.getIntValue("active");
                hgw.version = json.getString("version");
                hgw.productKey = json.getString("productKey");
                hgw.proAbility = json.getIntValue("ability");
                // A packet without gwId is skipped, because connections and listeners are keyed by
                // it.
                if (hgw.gwId == null) {
                    continue;
                }
                List<HgwBean> found = Collections.singletonList(hgw);
                for (LanDeviceListener listener : deviceListeners) {
                    listener.onFind(found);
                }
            } catch (IOException e) {
                L.i(TAG, "udp closed: " + e);
            } catch (RuntimeException e) {
                L.w(TAG, "not a discovery packet: " + e);
            }
        }
    }

    private static void daemon(Runnable runnable, String name) {
        Thread thread = new Thread(runnable, name);
        thread.setDaemon(true);
        thread.start();
    }

    private final class Connection {
        private final HgwBean hgw;
        private final String localKey;
        private volatile Socket socket;
        private volatile boolean online;
        private volatile boolean closed;

        Connection(HgwBean hgw, String localKey) {
            this.hgw = hgw;
            this.localKey = localKey;
        }

        void run(int retries) {
            // Retries 0 gives one attempt and retries 2 gives up to three. The loop stops early on
            // success, or when close was called meanwhile.
            for (int attempt = 0; attempt <= retries && !closed && socket == null; attempt++) {
                try {
                    Socket s = new Socket();
                    s.connect(new InetSocketAddress(hgw.getIp(), tcpPort), CONNECT_TIMEOUT);
                    // Reads block for at most three heartbeat periods, which is 30,000 ms at
                    // 10,000. The timeout surfaces as an IOException that ends the read loop, so a
                    // device that stops answering heartbeats goes offline.
                    s.setSoTimeout((int) (3 * heartbeatMillis));
                    socket = s;
                } catch (IOException e) {
                    L.w(TAG, "connect " + hgw.getGwId() + ": " + e);
                }
            }
            // closed is checked too, so a stopService during connecting cannot leave a socket
            // reported online.
            if (socket == null || closed) {
                close();
                // The two-argument remove drops the entry only if it still maps to this
                // Connection.
                connections.remove(hgw.getGwId(), this);
                return;
            }
            online = true;
            // This report is posted to the main thread, while state listeners below are called on
            // this connection thread.
            MainThreadPoster.post(() -> ConnectStatusManager.INSTANCE.reportConnectStatus(hgw.getGwId(), CommunicationEnum.LAN.getType()));
            for (LanDeviceStateListener listener : stateListeners) {
                listener.onDevUpdate(hgw, true);
            }
            daemon(this::beat, "lan-beat-" + hgw.getGwId());
            try {
                DataInputStream in = new DataInputStream(socket.getInputStream());
                while (!closed) {
                    LanFrame frame = LanFrame.read(in);
                    // Heartbeat answers only keep the read timeout from firing; they are not
                    // passed on.
                    if (frame.type != FrameTypeEnum.HEART_BEAT.getType()) {
                        deliver(frame);
                    }
                }
            } catch (IOException e) {
                L.i(TAG, "device " + hgw.getGwId() + " lost: " + e);
            }
            // Runs on every exit from the read loop, so the socket is closed and the map entry
            // freed before listeners hear offline, and a later addHgw can reconnect.
            close();
            connections.remove(hgw.getGwId(), this);
            online = false;
            for (LanDeviceStateListener listener : stateListeners) {
                listener.onDevUpdate(hgw, false);
            }
        }

        private void deliver(LanFrame frame) {
            byte[] data = frame.data;
            // Empty data is passed through undecrypted. If decryption fails, its null becomes the
            // response data, which ThingHardwarePlugin.onDevResponse drops.
            if (data.length > 0 && localKey != null && ThingUtil.checkHgwVersion(hgw.getVersion(), HardwareConfig.VERSION_3_4)) {
                data = LanFrame.decrypt(data, localKey);
            }
            HResponse response = new HResponse(hgw.getGwId(), frame.type, frame.code, hgw.getVersion(), data);
            for (LanDeviceListener listener : deviceListeners) {
                listener.onDevResponse(response);
            }
        }

        private void beat() {
            while (!closed) {
                try {
                    Thread.sleep(heartbeatMillis);
                } catch (InterruptedException e) {
                    return;
                }
                // A failed heartbeat write closes the socket, which breaks the blocked read at
                // once rather than waiting for the timeout.
                if (!closed && !send(FrameTypeEnum.HEART_BEAT.getType(), new byte[0])) {
                    close();
                }
            }
        }

        boolean send(int type, byte[] data) {
            // This is the same condition deliver uses, so both directions agree; empty heartbeat
            // data is never encrypted.
            if (data.length > 0 && localKey != null && ThingUtil.checkHgwVersion(hgw.getVersion(), HardwareConfig.VERSION_3_4)) {
                data = LanFrame.encrypt(data, localKey);
            }
            byte[] frame = LanFrame.encode(seq.incrementAndGet(), type, 0, data);
            try {
                OutputStream out = socket.getOutputStream();
                // The lock covers only write and flush, so heartbeat and command frames on one
                // connection never interleave their bytes.
                synchronized (this) {
                    out.write(frame);
                    out.flush();
                }
                return true;
            } catch (IOException e) {
                L.w(TAG, "send to " + hgw.getGwId() + ": " + e);
                return false;
            }
        }

        void close() {
            // closed is set before the socket closes, so the read and heartbeat loops see it once
            // the close wakes them.
            closed = true;
            Socket s = socket;
            if (s != null) {
                try {
                    s.close();
                } catch (IOException ignored) {
                    // closing anyway
                }
            }
        }
    }
}
