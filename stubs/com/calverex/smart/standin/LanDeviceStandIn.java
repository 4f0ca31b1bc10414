/*
 * Device stand-in (devices are not rebuilt here): one device on the LAN, protocol 3.3. It
 * broadcasts its discovery packet to an address and UDP port it is given, takes TCP connections
 * on 127.0.0.1, answers heartbeats, answers LAN_REQUEST_DEVICE_TYPE with its info encrypted under
 * its local key, and applies the data points it is sent and reports them back (STATUS). As a Thread
 * border router (threadNetwork(..)) it answers a thread_network_params_req (FRM_LAN_EXT_STREAM) with
 * its Thread network, a moment later, as thread_network_params_rsp.
 */
package com.calverex.smart.standin;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.calverex.sdk.hardware.LanFrame;
import com.calverex.sdk.hardware.enums.FrameTypeEnum;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public final class LanDeviceStandIn implements AutoCloseable {

    private static final int EXT_STREAM = 0x40;

    private final String devId;
    private final String localKey;
    private final int active;
    private final String info;
    private final ServerSocket server;
    private final DatagramSocket udp;
    private final AtomicInteger connections = new AtomicInteger();
    private final Map<String, Object> dps = new ConcurrentHashMap<>();
    private volatile boolean muted;
    private volatile JSONObject threadNetwork;
    private volatile boolean closed;

    public LanDeviceStandIn(String devId, String localKey, int active, String info) throws IOException {
        this.devId = devId;
        this.localKey = localKey;
        this.active = active;
        this.info = info;
        server = new ServerSocket(0, 5, InetAddress.getLoopbackAddress());
        udp = new DatagramSocket();
        daemon(this::serve);
    }

    /** The TCP port the device takes commands on. */
    public int tcpPort() {
        return server.getLocalPort();
    }

    /** How many connections the device took. */
    public int connections() {
        return connections.get();
    }

    public Map<String, Object> dps() {
        return dps;
    }

    /**
     * Sends the discovery packet to the address and port every period, until muted or closed.
     */
    public void broadcast(String address, int port, long periodMillis) {
        JSONObject packet = new JSONObject();
        packet.put("gwId", devId);
        packet.put("ip", "127.0.0.1");
        packet.put("active", active);
        packet.put("version", "3.3");
        packet.put("ability", 1);
        byte[] bytes = packet.toJSONString().getBytes(StandardCharsets.UTF_8);
        daemon(() -> {
            while (!closed && !muted) {
                try {
                    udp.send(new DatagramPacket(bytes, bytes.length, InetAddress.getByName(address), port));
                    Thread.sleep(periodMillis);
                } catch (IOException | InterruptedException e) {
                    return;
                }
            }
        });
    }

    /** Makes this a Thread border router with that network (dataSet, extendedPanId, cloudBind). */
    public void threadNetwork(JSONObject network) {
        threadNetwork = network;
    }

    /** From now on the device answers and broadcasts nothing, as one that hangs. */
    public void mute() {
        muted = true;
    }

    private void serve() {
        while (!closed) {
            try {
                Socket socket = server.accept();
                connections.incrementAndGet();
                daemon(() -> talk(socket));
            } catch (IOException e) {
                return;
            }
        }
    }

    private void talk(Socket socket) {
        try (Socket s = socket) {
            DataInputStream in = new DataInputStream(s.getInputStream());
            OutputStream out = s.getOutputStream();
            while (!closed) {
                LanFrame frame = LanFrame.read(in);
                if (muted) {
                    continue;
                }
                if (frame.type == FrameTypeEnum.HEART_BEAT.getType()) {
                    out.write(LanFrame.encode(frame.seq, frame.type, 0, new byte[0]));
                } else if (frame.type == FrameTypeEnum.LAN_REQUEST_DEVICE_TYPE.getType()) {
                    byte[] sealed = LanFrame.encrypt(info.getBytes(StandardCharsets.UTF_8), localKey);
                    out.write(LanFrame.encode(frame.seq, frame.type, 0, sealed));
                } else if (frame.type == FrameTypeEnum.CONTROL.getType()) {
                    byte[] plain = LanFrame.decrypt(frame.data, localKey);
                    JSONObject sent = plain == null ? null : JSON.parseObject(new String(plain, StandardCharsets.UTF_8));
                    if (sent == null || sent.getJSONObject("dps") == null) {
                        out.write(LanFrame.encode(frame.seq, frame.type, 1, new byte[0]));
                    } else {
                        dps.putAll(sent.getJSONObject("dps"));
                        JSONObject report = new JSONObject();
                        report.put("dps", sent.getJSONObject("dps"));
                        byte[] sealed = LanFrame.encrypt(report.toJSONString().getBytes(StandardCharsets.UTF_8), localKey);
                        out.write(LanFrame.encode(frame.seq, FrameTypeEnum.STATUS.getType(), 0, sealed));
                    }
                } else if (frame.type == EXT_STREAM && threadNetwork != null) {
                    byte[] plain = LanFrame.decrypt(frame.data, localKey);
                    JSONObject sent = plain == null ? null : JSON.parseObject(new String(plain, StandardCharsets.UTF_8));
                    if (sent != null && "thread_network_params_req".equals(sent.getString("reqType"))) {
                        JSONObject reply = new JSONObject();
                        reply.put("reqType", "thread_network_params_rsp");
                        reply.put("data", threadNetwork);
                        Thread.sleep(100);
                        byte[] sealed = LanFrame.encrypt(reply.toJSONString().getBytes(StandardCharsets.UTF_8), localKey);
                        out.write(LanFrame.encode(frame.seq, EXT_STREAM, 0, sealed));
                    }
                }
                out.flush();
            }
        } catch (IOException | InterruptedException e) {
            // connection ended
        }
    }

    private static void daemon(Runnable runnable) {
        Thread thread = new Thread(runnable, "lan-device");
        thread.setDaemon(true);
        thread.start();
    }

    @Override
    public void close() throws IOException {
        closed = true;
        udp.close();
        server.close();
    }
}
