/*
 * Device stand-in (devices are not rebuilt here): one device on the LAN, protocol 3.3. It
 * broadcasts its discovery packet to an address and UDP port it is given, takes TCP connections
 * on 127.0.0.1, answers heartbeats, answers LAN_REQUEST_DEVICE_TYPE with its info encrypted under
 * its local key, and applies the data points it is sent and reports them back (STATUS). As a Thread
 * gateway it takes Matter requests (FRM_LAN_EXT_STREAM, JSON under its local key): it keeps each,
 * answers thread_network_params_req with its Thread network (thread_network_params_rsp, 100 ms later), and hands a bind_thread_ble_notification command's data to the registrar a test gives it, which
 * registers the joined sub-device as the gateway would (with the cloud stand-in). As a Matter device
 * on the LAN it answers each other Matter request with what the answerer a test gives it makes of it.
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
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Consumer;
import java.util.function.Function;

public final class LanDeviceStandIn implements AutoCloseable {

    private final String devId;
    private final String localKey;
    private final int active;
    private final String info;
    private final ServerSocket server;
    private final DatagramSocket udp;
    private final AtomicInteger connections = new AtomicInteger();
    private final Map<String, Object> dps = new ConcurrentHashMap<>();
    private final List<JSONObject> matterRequests = new CopyOnWriteArrayList<>();
    private volatile Consumer<JSONObject> registrar;
    private volatile Function<JSONObject, JSONObject> matterAnswerer;
    private volatile JSONObject threadNetwork;
    private volatile boolean muted;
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

    /** The Matter requests it was sent, in order. */
    public List<JSONObject> matterRequests() {
        return matterRequests;
    }

    /** As a Thread gateway: its network ({dataSet, extendedPanId, cloudBind}). */
    public LanDeviceStandIn threadNetwork(JSONObject network) {
        this.threadNetwork = network;
        return this;
    }

    /** As a Thread gateway: each Thread device it is told to bind is handed to the registrar. */
    public LanDeviceStandIn bindThreadDevicesWith(Consumer<JSONObject> registrar) {
        this.registrar = registrar;
        return this;
    }

    /** As a Matter device: each Matter request other than the Thread ones is answered with what this makes of it. */
    public LanDeviceStandIn answerMatterWith(Function<JSONObject, JSONObject> answerer) {
        this.matterAnswerer = answerer;
        return this;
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
                } else if (frame.type == com.calverex.smart.interior.enums.FrameTypeEnum.FRM_LAN_EXT_STREAM.getType()) {
                    byte[] plain = LanFrame.decrypt(frame.data, localKey);
                    JSONObject request = plain == null ? null : JSON.parseObject(new String(plain, StandardCharsets.UTF_8));
                    JSONObject data = request == null ? null : request.getJSONObject("data");
                    if (request != null) {
                        matterRequests.add(request);
                    }
                    if (request != null && "thread_network_params_req".equals(request.getString("reqType")) && threadNetwork != null) {
                        JSONObject answer = new JSONObject();
                        answer.put("reqType", "thread_network_params_rsp");
                        answer.put("data", threadNetwork);
                        Thread.sleep(100); // a moment later, as a gateway: the app listens once its send is done
                        byte[] sealed = LanFrame.encrypt(answer.toJSONString().getBytes(StandardCharsets.UTF_8), localKey);
                        out.write(LanFrame.encode(frame.seq, frame.type, 0, sealed));
                    }
                    if (data != null && "bind_thread_ble_notification".equals(data.getString("command")) && registrar != null) {
                        registrar.accept(data);
                    } else if (data != null && matterAnswerer != null) {
                        JSONObject answer = matterAnswerer.apply(request);
                        Thread.sleep(100);
                        byte[] sealed = LanFrame.encrypt(answer.toJSONString().getBytes(StandardCharsets.UTF_8), localKey);
                        out.write(LanFrame.encode(frame.seq, frame.type, 0, sealed));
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
