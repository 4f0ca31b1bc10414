/*
 * AI stream server stand-in (the AI agent's server is not rebuilt here): a plain TCP server on
 * 127.0.0.1 speaking the line-per-frame JSON of NetworkAndroidStandIn. It accepts a connection,
 * opens sessions on the channel ids it is given and acks every frame. As an agent would, it answers
 * text with a text reply, an event start or end with the server's own event of that type, and
 * audio (once a SINGLE_PACKET or END packet, an event end or a payloads end closes it) with an audio
 * reply: a 440 Hz tone of 16-bit PCM, 16 kHz mono, in 100 ms packets flagged START, IN_PROGRESS and
 * END, one each 100 ms. It knows the agent tokens it is given (issued(...)), as the cloud issues
 * them, and refuses others; a session's receive channels are of the kinds its token's revData
 * names, in order, and a reply goes out on the session's receive channel of the same kind as what
 * was sent. It keeps every frame it got.
 */
package com.calverex.smart.standin;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

public final class AiStreamServerStandIn implements AutoCloseable {

    /** Length of the audio reply in ms. */
    public static final int REPLY_MS = 500;
    private static final int RATE = 16000;

    private final ServerSocket server;
    private final List<JSONObject> received = new CopyOnWriteArrayList<>();
    private final List<Socket> clients = new CopyOnWriteArrayList<>();
    private final AtomicInteger ids = new AtomicInteger();
    private final Map<String, List<String>> tokens = new ConcurrentHashMap<>();

    private static final class Session {
        final int[] send;
        final int[] recv;
        /** The kinds of the receive channels, in order. */
        final List<String> recvKinds;
        /** The send channel of audio not answered yet, or -1. */
        volatile int audioPending = -1;

        Session(int[] send, int[] recv, List<String> recvKinds) {
            this.send = send;
            this.recv = recv;
            this.recvKinds = recvKinds;
        }

        boolean sendsOn(int sendId) {
            for (int id : send) {
                if (id == sendId) {
                    return true;
                }
            }
            return false;
        }

        /** The receive channel of that kind, or -1. */
        int replyChannel(String kind) {
            int i = recvKinds.indexOf(kind);
            return i < 0 || i >= recv.length ? -1 : recv[i];
        }
    }

    public AiStreamServerStandIn() throws IOException {
        server = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        new Thread(this::accept, "ai-stream-server").start();
    }

    public int port() {
        return server.getLocalPort();
    }

    /** An agent token as the cloud issues it ({"agentToken","bizConfig":{"revData":[...]}}). */
    public AiStreamServerStandIn issued(JSONObject info) {
        List<String> kinds = info.getJSONObject("bizConfig").getJSONArray("revData").toJavaList(String.class);
        tokens.put(info.getString("agentToken"), kinds);
        return this;
    }

    /** The frames got so far, in order. */
    public List<JSONObject> received() {
        return received;
    }

    /** The last frame got with that op (and that kind, for data), or null. */
    public JSONObject last(String op, String kind) {
        for (int i = received.size() - 1; i >= 0; i--) {
            JSONObject frame = received.get(i);
            if (op.equals(frame.getString("op")) && (kind == null || kind.equals(frame.getString("kind")))) {
                return frame;
            }
        }
        return null;
    }

    private void accept() {
        while (!server.isClosed()) {
            try {
                Socket client = server.accept();
                clients.add(client);
                new Thread(() -> serve(client), "ai-stream-client").start();
            } catch (IOException e) {
                return;
            }
        }
    }

    private void serve(Socket client) {
        Map<String, Session> sessions = new ConcurrentHashMap<>();
        try (BufferedReader in = new BufferedReader(new InputStreamReader(client.getInputStream(), StandardCharsets.UTF_8))) {
            OutputStream out = client.getOutputStream();
            String line;
            while ((line = in.readLine()) != null) {
                JSONObject frame = JSON.parseObject(line);
                received.add(frame);
                answer(frame, sessions, out);
            }
        } catch (IOException | RuntimeException ignored) {
            // the client went away
        } finally {
            clients.remove(client);
            try {
                client.close();
            } catch (IOException ignored) {
                // already closed
            }
        }
    }

    private void answer(JSONObject frame, Map<String, Session> sessions, OutputStream out) throws IOException {
        String op = frame.getString("op");
        if ("connect".equals(op)) {
            JSONObject hello = new JSONObject();
            if (frame.getString("username") == null || frame.getString("credential") == null) {
                hello.put("op", "error");
                hello.put("code", 401);
            } else {
                hello.put("op", "connected");
                hello.put("connectionId", "conn-" + ids.incrementAndGet());
            }
            send(out, hello);
            return;
        }
        if ("disconnect".equals(op)) {
            return;
        }
        int code = 0;
        String sessionId = frame.getString("sessionId");
        Session session = sessionId == null ? null : sessions.get(sessionId);
        switch (op) {
            case "createSession": {
                String token = frame.getString("agentToken");
                int[] send = frame.getObject("send", int[].class);
                int[] recv = frame.getObject("recv", int[].class);
                if (token == null || !tokens.containsKey(token)) {
                    code = 401;
                } else if (send == null || recv == null || send.length == 0 || recv.length == 0) {
                    code = 400;
                } else {
                    sessions.put(sessionId, new Session(send, recv, tokens.get(token)));
                }
                ack(out, frame, code);
                return;
            }
            case "closeSession":
                code = sessions.remove(sessionId) == null ? 404 : 0;
                ack(out, frame, code);
                return;
            case "event":
                if (session == null) {
                    ack(out, frame, 404);
                    return;
                }
                ack(out, frame, 0);
                int type = frame.getIntValue("type");
                if (type == 0 || type == 2) {
                    JSONObject event = new JSONObject();
                    event.put("op", "event");
                    event.put("type", type);
                    event.put("eventId", frame.getString("eventId"));
                    event.put("sessionId", sessionId);
                    send(out, event);
                }
                if ((type == 1 || type == 2) && session.audioPending >= 0) {
                    replyAudio(out, session);
                }
                return;
            case "data":
                data(frame, sessions, out);
                return;
            default:
                ack(out, frame, 400);
        }
    }

    private void data(JSONObject frame, Map<String, Session> sessions, OutputStream out) throws IOException {
        int dataId = frame.getIntValue("dataId");
        Session session = null;
        for (Session candidate : sessions.values()) {
            if (candidate.sendsOn(dataId)) {
                session = candidate;
            }
        }
        if (session == null) {
            ack(out, frame, 404);
            return;
        }
        ack(out, frame, 0);
        String kind = frame.getString("kind");
        if ("text".equals(kind)) {
            JSONObject reply = new JSONObject();
            reply.put("op", "data");
            reply.put("kind", "text");
            reply.put("dataId", session.replyChannel("text"));
            reply.put("flag", 0);
            reply.put("text", "You said: " + frame.getString("text"));
            send(out, reply);
        } else if ("audio".equals(kind)) {
            int flag = frame.getIntValue("flag");
            session.audioPending = dataId;
            if (flag == 0 || flag == 3) {
                replyAudio(out, session);
            }
        }
    }

    /** Sends the reply from its own thread, a packet each 100 ms, as speech is made. */
    private void replyAudio(OutputStream out, Session session) {
        session.audioPending = -1;
        int channel = session.replyChannel("audio");
        new Thread(() -> {
            int packets = REPLY_MS / 100;
            int samples = RATE / 10;
            try {
                for (int p = 0; p < packets; p++) {
                    byte[] pcm = new byte[samples * 2];
                    for (int i = 0; i < samples; i++) {
                        short value = (short) (8000 * Math.sin(2 * Math.PI * 440 * (p * samples + i) / RATE));
                        pcm[2 * i] = (byte) value;
                        pcm[2 * i + 1] = (byte) (value >> 8);
                    }
                    JSONObject reply = new JSONObject();
                    reply.put("op", "data");
                    reply.put("kind", "audio");
                    reply.put("dataId", channel);
                    reply.put("flag", p == 0 ? 1 : p == packets - 1 ? 3 : 2);
                    reply.put("payload", Base64.getEncoder().encodeToString(pcm));
                    reply.put("codecType", 101);
                    reply.put("sampleRate", RATE);
                    reply.put("channels", 0);
                    reply.put("bitDepth", 16);
                    send(out, reply);
                    Thread.sleep(100);
                }
            } catch (IOException | InterruptedException ignored) {
                // the client went away
            }
        }, "ai-stream-speech").start();
    }

    private void ack(OutputStream out, JSONObject frame, int code) throws IOException {
        JSONObject ack = new JSONObject();
        ack.put("op", "ack");
        ack.put("seq", frame.getIntValue("seq"));
        ack.put("code", code);
        send(out, ack);
    }

    private static void send(OutputStream out, JSONObject frame) throws IOException {
        synchronized (out) {
            out.write((frame.toJSONString() + "\n").getBytes(StandardCharsets.UTF_8));
            out.flush();
        }
    }

    @Override
    public void close() {
        try {
            server.close();
        } catch (IOException ignored) {
            // already closed
        }
        for (Socket client : clients) {
            try {
                client.close();
            } catch (IOException ignored) {
                // already closed
            }
        }
    }
}
