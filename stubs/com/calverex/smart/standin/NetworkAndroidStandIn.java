/*
 * Stand-in for the native library network-android (not rebuilt here) behind ThingStreamManager's
 * native methods: a Robolectric shadow, listed in the tests' robolectric.properties, that does the
 * transport's work in Java. Each connection (keyed by the username the callers pass first) is a TCP
 * socket to the first host and tcpport of its connect info, carrying one JSON object a line
 * (payloads in Base64): connect, createSession, closeSession, event and data frames out, each
 * answered by an ack with its seq; data, event, sessionClosed and close frames in, handed to the
 * registered listeners. Received audio is also appended to a PCM file under the directory the
 * session was created with, whose path the audio carries (a new file at flag START or
 * SINGLE_PACKET). The magnitudes are computed from the PCM with a discrete Fourier transform.
 */
package com.calverex.smart.standin;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.calverex.smart.android.aistream.ConnectionInfoProvider;
import com.calverex.smart.android.aistream.Constants;
import com.calverex.smart.android.aistream.ThingStreamConnectInfo;
import com.calverex.smart.android.aistream.ThingStreamListener;
import com.calverex.smart.android.aistream.ThingStreamManager;
import com.calverex.smart.android.aistream.TimestampProvider;
import com.calverex.smart.android.aistream.data.StreamAudio;
import com.calverex.smart.android.aistream.data.StreamData;
import com.calverex.smart.android.aistream.data.StreamEvent;
import com.calverex.smart.android.aistream.data.StreamFile;
import com.calverex.smart.android.aistream.data.StreamImage;
import com.calverex.smart.android.aistream.data.StreamText;
import com.calverex.smart.android.aistream.data.StreamVideo;
import com.calverex.smart.android.aistream.data.UserDataAttribute;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.IntConsumer;

@Implements(ThingStreamManager.class)
public class NetworkAndroidStandIn {

    private static final Map<String, Link> LINKS = new ConcurrentHashMap<>();
    private static final AtomicInteger SEQ = new AtomicInteger();
    /** Samples taken for one spectrum. */
    private static final int FFT_SIZE = 1024;

    /** One session as the transport knows it: its channel ids and where received audio goes. */
    private static final class Session {
        final String id;
        final int[] send;
        final int[] recv;
        final String fileDir;
        final Map<Integer, File> audioFiles = new ConcurrentHashMap<>();

        Session(String id, int[] send, int[] recv, String fileDir) {
            this.id = id;
            this.send = send;
            this.recv = recv;
            this.fileDir = fileDir;
        }
    }

    /** One connection. */
    private static final class Link {
        final String username;
        final Set<ThingStreamListener> listeners = new CopyOnWriteArraySet<>();
        final Map<Integer, IntConsumer> pending = new ConcurrentHashMap<>();
        final Map<String, Session> sessions = new ConcurrentHashMap<>();
        volatile ThingStreamConnectInfo info;
        volatile int state = Constants.ConnectState.IDLE;
        volatile String connectionId = "";
        volatile Socket socket;
        volatile ConnectionInfoProvider provider;
        volatile TimestampProvider clock;

        Link(String username) {
            this.username = username;
        }

        boolean connected() {
            return state == Constants.ConnectState.CONNECTED;
        }

        /** Sends a frame whose ack goes to the consumer; a frame that can't go out fails at once. */
        int request(JSONObject frame, IntConsumer done) {
            if (!connected()) {
                done.accept(Constants.StreamErrorCode.NOT_CONNECTED);
                return Constants.StreamErrorCode.NOT_CONNECTED;
            }
            int seq = SEQ.incrementAndGet();
            frame.put("seq", seq);
            frame.put("t", clock != null ? clock.getCurrentTimestamp() : System.currentTimeMillis());
            pending.put(seq, done);
            if (!write(frame)) {
                pending.remove(seq);
                done.accept(Constants.StreamErrorCode.SEND_DATA_FAILED);
                return Constants.StreamErrorCode.SEND_DATA_FAILED;
            }
            return 0;
        }

        boolean write(JSONObject frame) {
            Socket s = socket;
            if (s == null) {
                return false;
            }
            try {
                OutputStream out = s.getOutputStream();
                synchronized (this) {
                    out.write((frame.toJSONString() + "\n").getBytes(StandardCharsets.UTF_8));
                    out.flush();
                }
                return true;
            } catch (IOException e) {
                return false;
            }
        }

        Session sessionOfSend(int dataId) {
            for (Session session : sessions.values()) {
                for (int id : session.send) {
                    if (id == dataId) {
                        return session;
                    }
                }
            }
            return null;
        }

        Session sessionOfRecv(int dataId) {
            for (Session session : sessions.values()) {
                for (int id : session.recv) {
                    if (id == dataId) {
                        return session;
                    }
                }
            }
            return null;
        }

        void close(int state, int reason) {
            Socket s = socket;
            socket = null;
            boolean wasConnected = connected();
            this.state = state;
            sessions.clear();
            for (Integer seq : new ArrayList<>(pending.keySet())) {
                IntConsumer done = pending.remove(seq);
                if (done != null) {
                    done.accept(Constants.StreamErrorCode.DISCONNECT_BY_PEER);
                }
            }
            if (s != null) {
                try {
                    s.close();
                } catch (IOException ignored) {
                    // already closed
                }
            }
            if (wasConnected) {
                for (ThingStreamListener listener : listeners) {
                    listener.onDisconnected(reason);
                }
            }
        }
    }

    private static Link link(String username) {
        return LINKS.computeIfAbsent(username == null ? "" : username, Link::new);
    }

    private static Link existing(String username) {
        return username == null ? null : LINKS.get(username);
    }

    // ==================== connection ====================

    @Implementation
    protected int connect(ThingStreamConnectInfo connectInfo, ThingStreamListener appListener,
                          ThingStreamManager.Completion completion) {
        if (connectInfo == null || connectInfo.username == null) {
            if (completion != null) {
                completion.onResult(Constants.StreamErrorCode.ILLEGAL_ARGUMENT);
            }
            return Constants.StreamErrorCode.ILLEGAL_ARGUMENT;
        }
        Link link = link(connectInfo.username);
        if (appListener != null) {
            link.listeners.add(appListener);
        }
        return open(link, connectInfo, completion);
    }

    @Implementation
    protected int reconnect(ThingStreamConnectInfo connectInfo, ThingStreamManager.Completion completion) {
        if (connectInfo == null || connectInfo.username == null) {
            return Constants.StreamErrorCode.ILLEGAL_ARGUMENT;
        }
        Link link = link(connectInfo.username);
        if (connectInfo.errorCode != 0) {
            link.close(Constants.ConnectState.CLOSED, Constants.StreamErrorCode.REQUEST_FAILED);
            if (completion != null) {
                completion.onResult(Constants.StreamErrorCode.REQUEST_FAILED);
            }
            return Constants.StreamErrorCode.REQUEST_FAILED;
        }
        link.close(Constants.ConnectState.IDLE, Constants.ConnectionCloseErrorCode.CLOSE_BY_CLIENT);
        return open(link, connectInfo, completion);
    }

    private static int open(Link link, ThingStreamConnectInfo info, ThingStreamManager.Completion completion) {
        if (link.connected() || link.state == Constants.ConnectState.CONNECTING) {
            if (completion != null) {
                completion.onResult(link.connected() ? 0 : Constants.StreamErrorCode.CONNECTING);
            }
            return link.connected() ? 0 : Constants.StreamErrorCode.CONNECTING;
        }
        if (info.hosts == null || info.hosts.isEmpty() || info.tcpport <= 0) {
            if (completion != null) {
                completion.onResult(Constants.StreamErrorCode.ILLEGAL_ARGUMENT);
            }
            return Constants.StreamErrorCode.ILLEGAL_ARGUMENT;
        }
        link.info = info;
        link.state = Constants.ConnectState.CONNECTING;
        new Thread(() -> {
            int result = handshake(link, info);
            if (result != 0) {
                link.close(Constants.ConnectState.IDLE, result);
            }
            if (completion != null) {
                completion.onResult(result);
            }
            if (result == 0) {
                for (ThingStreamListener listener : link.listeners) {
                    listener.onConnected(link.connectionId);
                }
            }
        }, "network-android-" + link.username).start();
        return 0;
    }

    /** Connects and says who the client is; on success the reader runs on its own thread. */
    private static int handshake(Link link, ThingStreamConnectInfo info) {
        try {
            Socket socket = new Socket();
            socket.connect(new InetSocketAddress(info.hosts.get(0), info.tcpport), 5000);
            socket.setSoTimeout(5000);
            BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
            link.socket = socket;
            JSONObject hello = new JSONObject();
            hello.put("op", "connect");
            hello.put("username", info.username);
            hello.put("credential", info.credential);
            hello.put("clientId", info.clientId);
            hello.put("clientType", info.clientType);
            hello.put("bizCode", info.bizCode);
            if (!link.write(hello)) {
                return Constants.StreamErrorCode.CONNECT_FAILED;
            }
            String line = in.readLine();
            JSONObject answer = line == null ? null : JSON.parseObject(line);
            if (answer == null || !"connected".equals(answer.getString("op"))) {
                return answer == null ? Constants.StreamErrorCode.CONNECT_FAILED
                        : answer.getIntValue("code");
            }
            socket.setSoTimeout(0);
            link.connectionId = answer.getString("connectionId");
            link.state = Constants.ConnectState.CONNECTED;
            new Thread(() -> read(link, socket, in), "network-android-read-" + link.username).start();
            return 0;
        } catch (IOException e) {
            return Constants.StreamErrorCode.CONNECT_FAILED;
        }
    }

    private static void read(Link link, Socket socket, BufferedReader in) {
        try {
            String line;
            while ((line = in.readLine()) != null) {
                receive(link, JSON.parseObject(line));
            }
        } catch (IOException | RuntimeException ignored) {
            // the connection ended
        }
        if (link.socket == socket) {
            link.close(Constants.ConnectState.CLOSED_BY_SERVER, Constants.StreamErrorCode.DISCONNECT_BY_PEER);
        }
    }

    private static void receive(Link link, JSONObject frame) {
        switch (frame.getString("op")) {
            case "ack": {
                IntConsumer done = link.pending.remove(frame.getIntValue("seq"));
                if (done != null) {
                    done.accept(frame.getIntValue("code"));
                }
                break;
            }
            case "event": {
                StreamEvent event = new StreamEvent();
                event.eventType = frame.getIntValue("type");
                event.eventId = frame.getString("eventId");
                event.sessionID = frame.getString("sessionId");
                event.payload = bytes(frame.getString("payload"));
                event.userDataAttributes = attributes(frame.getJSONArray("attrs"));
                for (ThingStreamListener listener : link.listeners) {
                    listener.onEventReceived(event);
                }
                break;
            }
            case "sessionClosed": {
                String sessionId = frame.getString("sessionId");
                link.sessions.remove(sessionId);
                for (ThingStreamListener listener : link.listeners) {
                    listener.onSessionClosed(sessionId, frame.getIntValue("code"));
                }
                break;
            }
            case "close": {
                int code = frame.getIntValue("code");
                link.close(Constants.ConnectState.CLOSED_BY_SERVER, code);
                ConnectionInfoProvider provider = link.provider;
                ThingStreamConnectInfo info = link.info;
                if (code == Constants.ConnectionCloseErrorCode.CLOSE_BY_EXPIRE && provider != null && info != null) {
                    provider.fetchConnectionInfo(info.clientType, link.username);
                }
                break;
            }
            case "data":
                receiveData(link, frame);
                break;
            default:
                break;
        }
    }

    private static void receiveData(Link link, JSONObject frame) {
        int dataId = frame.getIntValue("dataId");
        Session session = link.sessionOfRecv(dataId);
        if (session == null) {
            return;
        }
        byte[] payload = bytes(frame.getString("payload"));
        String kind = frame.getString("kind");
        StreamData data;
        switch (kind) {
            case "text": {
                StreamText text = new StreamText();
                text.text = frame.getString("text");
                data = text;
                break;
            }
            case "audio": {
                StreamAudio audio = new StreamAudio();
                audio.payload = payload;
                audio.codecType = frame.getInteger("codecType");
                audio.sampleRate = frame.getInteger("sampleRate");
                audio.channels = frame.getInteger("channels");
                audio.bitDepth = frame.getInteger("bitDepth");
                audio.timestamp = frame.getLongValue("timestamp");
                audio.pts = frame.getLongValue("pts");
                audio.filePath = appendAudio(session, dataId, frame.getIntValue("flag"), payload);
                data = audio;
                break;
            }
            case "image": {
                StreamImage image = new StreamImage();
                image.payload = payload;
                image.format = frame.getInteger("format");
                image.width = frame.getInteger("width");
                image.height = frame.getInteger("height");
                data = image;
                break;
            }
            case "video": {
                StreamVideo video = new StreamVideo();
                video.payload = payload;
                video.codecType = frame.getInteger("codecType");
                video.width = frame.getInteger("width");
                video.height = frame.getInteger("height");
                video.fps = frame.getInteger("fps");
                data = video;
                break;
            }
            default: {
                StreamFile file = new StreamFile();
                file.payload = payload;
                file.fileName = frame.getString("fileName");
                file.format = frame.getInteger("format");
                data = file;
                break;
            }
        }
        data.dataId = dataId;
        data.streamFlag = frame.getIntValue("flag");
        data.userDataAttributes = attributes(frame.getJSONArray("attrs"));
        data.sessionIdList = Collections.singletonList(session.id);
        for (ThingStreamListener listener : link.listeners) {
            if (data instanceof StreamText) {
                listener.onTextReceived((StreamText) data);
            } else if (data instanceof StreamAudio) {
                listener.onAudioReceived((StreamAudio) data);
            } else if (data instanceof StreamImage) {
                listener.onImageReceived((StreamImage) data);
            } else if (data instanceof StreamVideo) {
                listener.onVideoReceived((StreamVideo) data);
            } else {
                listener.onFileReceived((StreamFile) data);
            }
        }
    }

    /** Appends received PCM to the stream's file; a START or SINGLE_PACKET flag begins a new file. */
    private static String appendAudio(Session session, int dataId, int flag, byte[] payload) {
        if (session.fileDir == null) {
            return null;
        }
        File file = session.audioFiles.get(dataId);
        if (file == null || flag == Constants.StreamFlag.START || flag == Constants.StreamFlag.SINGLE_PACKET) {
            file = new File(session.fileDir, "aistream_" + session.id + "_" + dataId + "_" + SEQ.incrementAndGet() + ".pcm");
            session.audioFiles.put(dataId, file);
        }
        try (FileOutputStream out = new FileOutputStream(file, true)) {
            if (payload != null) {
                out.write(payload);
            }
        } catch (IOException e) {
            return null;
        }
        return file.getAbsolutePath();
    }

    @Implementation
    protected int disconnect(String username) {
        Link link = existing(username);
        if (link == null || !link.connected()) {
            return Constants.StreamErrorCode.NOT_CONNECTED;
        }
        JSONObject bye = new JSONObject();
        bye.put("op", "disconnect");
        link.write(bye);
        link.close(Constants.ConnectState.CLOSED, Constants.ConnectionCloseErrorCode.CLOSE_BY_CLIENT);
        return 0;
    }

    @Implementation
    protected boolean isConnected(String username) {
        Link link = existing(username);
        return link != null && link.connected();
    }

    @Implementation
    protected String getConnectionId(String username) {
        Link link = existing(username);
        return link == null || !link.connected() ? "" : link.connectionId;
    }

    @Implementation
    protected int getState(String username) {
        Link link = existing(username);
        return link == null ? Constants.ConnectState.IDLE : link.state;
    }

    @Implementation
    protected ThingStreamConnectInfo getConnectInfo(String username) {
        Link link = existing(username);
        return link == null ? null : link.info;
    }

    @Implementation
    protected void setConnectionInfoProvider(String username, ConnectionInfoProvider provider) {
        link(username).provider = provider;
    }

    @Implementation
    protected void setTimestampProvider(String username, TimestampProvider provider) {
        link(username).clock = provider;
    }

    @Implementation
    protected int addListener(String username, ThingStreamListener listener) {
        if (listener == null) {
            return Constants.StreamErrorCode.ILLEGAL_ARGUMENT;
        }
        link(username).listeners.add(listener);
        return 0;
    }

    @Implementation
    protected void removeListener(String username, ThingStreamListener listener) {
        Link link = existing(username);
        if (link != null) {
            link.listeners.remove(listener);
        }
    }

    // ==================== sessions ====================

    @Implementation
    protected void createSession(String username, String sessionId, String agentToken, int bizCode, long bizTag,
                                 int[] sendIds, int[] recvIds, String fileDir, List<UserDataAttribute> attributes,
                                 ThingStreamManager.SessionCompletion completion) {
        Link link = link(username);
        JSONObject frame = new JSONObject();
        frame.put("op", "createSession");
        frame.put("sessionId", sessionId);
        frame.put("agentToken", agentToken);
        frame.put("bizCode", bizCode);
        frame.put("bizTag", bizTag);
        frame.put("send", sendIds);
        frame.put("recv", recvIds);
        frame.put("attrs", attributes);
        Session session = new Session(sessionId, sendIds, recvIds, fileDir);
        link.request(frame, code -> {
            if (code == 0) {
                link.sessions.put(sessionId, session);
                if (completion != null) {
                    completion.onResult(sessionId, Constants.SessionState.CREATE_SUCCESS, bizTag, sendIds, recvIds);
                }
            } else if (completion != null) {
                completion.onError(code);
            }
        });
    }

    @Implementation
    protected void closeSession(String username, String sessionId, int code, ThingStreamManager.Completion completion) {
        Link link = link(username);
        JSONObject frame = new JSONObject();
        frame.put("op", "closeSession");
        frame.put("sessionId", sessionId);
        frame.put("code", code);
        link.request(frame, result -> {
            if (result == 0 && link.sessions.remove(sessionId) != null) {
                for (ThingStreamListener listener : link.listeners) {
                    listener.onSessionClosed(sessionId, code);
                }
            }
            if (completion != null) {
                completion.onResult(result);
            }
        });
    }

    // ==================== events and data ====================

    @Implementation
    protected int sendEvent(String username, int eventType, String eventId, String sessionId, byte[] data,
                            List<UserDataAttribute> attributes, ThingStreamManager.Completion completion) {
        Link link = link(username);
        if (link.connected() && !link.sessions.containsKey(sessionId)) {
            return fail(completion, Constants.StreamErrorCode.SESSION_NOT_FOUND);
        }
        JSONObject frame = new JSONObject();
        frame.put("op", "event");
        frame.put("type", eventType);
        frame.put("eventId", eventId);
        frame.put("sessionId", sessionId);
        frame.put("payload", base64(data));
        frame.put("attrs", attributes);
        return link.request(frame, done(completion));
    }

    @Implementation
    protected int sendTextData(String username, StreamText text, ThingStreamManager.Completion completion) {
        JSONObject frame = dataFrame("text", text);
        frame.put("text", text.text);
        return sendData(username, text, frame, completion);
    }

    @Implementation
    protected int sendAudioData(String username, StreamAudio audio, ThingStreamManager.Completion completion) {
        JSONObject frame = dataFrame("audio", audio);
        frame.put("payload", base64(payload(audio.payload, audio.filePath)));
        frame.put("codecType", audio.codecType);
        frame.put("sampleRate", audio.sampleRate);
        frame.put("channels", audio.channels);
        frame.put("bitDepth", audio.bitDepth);
        frame.put("timestamp", audio.timestamp);
        frame.put("pts", audio.pts);
        return sendData(username, audio, frame, completion);
    }

    @Implementation
    protected int sendVideoData(String username, StreamVideo video, ThingStreamManager.Completion completion) {
        JSONObject frame = dataFrame("video", video);
        frame.put("payload", base64(payload(video.payload, video.filePath)));
        frame.put("codecType", video.codecType);
        frame.put("width", video.width);
        frame.put("height", video.height);
        frame.put("sampleRate", video.sampleRate);
        frame.put("fps", video.fps);
        frame.put("timestamp", video.timestamp);
        frame.put("pts", video.pts);
        return sendData(username, video, frame, completion);
    }

    @Implementation
    protected int sendImageData(String username, StreamImage image, ThingStreamManager.Completion completion) {
        JSONObject frame = dataFrame("image", image);
        frame.put("payload", base64(payload(image.payload, image.filePath)));
        frame.put("format", image.format);
        frame.put("width", image.width);
        frame.put("height", image.height);
        frame.put("timestamp", image.timestamp);
        return sendData(username, image, frame, completion);
    }

    @Implementation
    protected int sendFileData(String username, StreamFile file, ThingStreamManager.Completion completion) {
        JSONObject frame = dataFrame("file", file);
        frame.put("payload", base64(payload(file.payload, file.filePath)));
        frame.put("fileName", file.fileName != null || file.filePath == null ? file.fileName : new File(file.filePath).getName());
        frame.put("format", file.format);
        return sendData(username, file, frame, completion);
    }

    private static JSONObject dataFrame(String kind, StreamData data) {
        JSONObject frame = new JSONObject();
        frame.put("op", "data");
        frame.put("kind", kind);
        frame.put("dataId", data.dataId);
        frame.put("flag", data.streamFlag);
        frame.put("attrs", data.userDataAttributes);
        return frame;
    }

    private static int sendData(String username, StreamData data, JSONObject frame,
                                ThingStreamManager.Completion completion) {
        Link link = link(username);
        if (link.connected() && link.sessionOfSend(data.dataId) == null) {
            return fail(completion, Constants.StreamErrorCode.INVALID_DATA_CHANNEL);
        }
        return link.request(frame, done(completion));
    }

    private static int fail(ThingStreamManager.Completion completion, int code) {
        if (completion != null) {
            completion.onResult(code);
        }
        return code;
    }

    private static IntConsumer done(ThingStreamManager.Completion completion) {
        return code -> {
            if (completion != null) {
                completion.onResult(code);
            }
        };
    }

    private static byte[] payload(byte[] payload, String filePath) {
        if (payload != null || filePath == null) {
            return payload;
        }
        try {
            return Files.readAllBytes(new File(filePath).toPath());
        } catch (IOException e) {
            return null;
        }
    }

    private static String base64(byte[] bytes) {
        return bytes == null ? null : Base64.getEncoder().encodeToString(bytes);
    }

    private static byte[] bytes(String base64) {
        return base64 == null ? null : Base64.getDecoder().decode(base64);
    }

    private static List<UserDataAttribute> attributes(JSONArray array) {
        return array == null ? null : array.toJavaList(UserDataAttribute.class);
    }

    // ==================== system ====================

    @Implementation
    protected void clearAllStream() {
        for (Link link : LINKS.values()) {
            link.close(Constants.ConnectState.CLOSED, Constants.ConnectionCloseErrorCode.CLOSE_BY_CLIENT);
            link.listeners.clear();
        }
        LINKS.clear();
    }

    /**
     * Magnitudes of the PCM's spectrum in {@code bars} equal bands from 0 Hz to half the sample
     * rate: up to 1024 frames from sample {@code offset} on, channels mixed, a Hann window, each band
     * the largest magnitude among its bins, scaled so that a full-scale sine gives about 1, times gain, at
     * most 1. Only 16-bit PCM is read; other input gives zeros.
     */
    @Implementation
    protected double[] getFrequencyMagnitudesNative(byte[] data, int sampleRate, int bits, int channels,
                                                    int offset, int bars, int gain) {
        double[] magnitudes = new double[Math.max(bars, 0)];
        if (data == null || bars <= 0 || sampleRate <= 0 || bits != 16 || channels <= 0 || offset < 0) {
            return magnitudes;
        }
        int frameBytes = 2 * channels;
        int frames = Math.min(FFT_SIZE, data.length / frameBytes - offset);
        if (frames < 2) {
            return magnitudes;
        }
        double[] samples = new double[frames];
        for (int i = 0; i < frames; i++) {
            int at = (offset + i) * frameBytes;
            double sum = 0;
            for (int c = 0; c < channels; c++) {
                sum += (short) ((data[at + 2 * c] & 0xff) | (data[at + 2 * c + 1] << 8));
            }
            double hann = 0.5 - 0.5 * Math.cos(2 * Math.PI * i / (frames - 1));
            samples[i] = sum / channels / 32768.0 * hann;
        }
        int bins = frames / 2;
        double[] spectrum = new double[bins];
        for (int k = 1; k <= bins; k++) {
            double re = 0;
            double im = 0;
            for (int i = 0; i < frames; i++) {
                double angle = 2 * Math.PI * k * i / frames;
                re += samples[i] * Math.cos(angle);
                im -= samples[i] * Math.sin(angle);
            }
            spectrum[k - 1] = Math.sqrt(re * re + im * im) / (frames / 4.0);
        }
        for (int b = 0; b < bars; b++) {
            int from = b * bins / bars;
            int to = Math.max(from + 1, (b + 1) * bins / bars);
            double peak = 0;
            for (int k = from; k < to && k < bins; k++) {
                peak = Math.max(peak, spectrum[k]);
            }
            magnitudes[b] = Math.min(1.0, peak * gain);
        }
        return magnitudes;
    }
}
