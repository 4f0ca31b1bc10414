/*
 * Drives ThingAiStream end to end under Robolectric against a local test stream server, with cloud
 * answers supplied through CloudRule. setUp signs in and points the connect-info API at the
 * server's port on 127.0.0.1. It also issues an agent token to both the cloud and the server. Each
 * test then connects, opens a session and checks two things: the frames the server received, read
 * through last and received, and what a Calls recorder heard. Results arrive asynchronously, so
 * checks wait through Heard.until. tearDown clears the microphone source and every stream, then
 * closes the server.
 */
package com.calverex.sdk.aistream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.calverex.sdk.aistream.audio.AudioPlayCallback;
import com.calverex.sdk.aistream.bean.ThingAgentTokenInfo;
import com.calverex.sdk.aistream.business.AgentTokenRequestParams;
import com.calverex.sdk.aistream.helper.EventStartOptions;
import com.calverex.sdk.core.PluginManager;
import com.calverex.smart.android.aistream.ThingStreamManager;
import com.calverex.smart.android.aistream.data.StreamAudio;
import com.calverex.smart.android.aistream.data.StreamEvent;
import com.calverex.smart.android.aistream.data.StreamFile;
import com.calverex.smart.android.aistream.data.StreamImage;
import com.calverex.smart.android.aistream.data.StreamText;
import com.calverex.smart.android.aistream.data.StreamVideo;
import com.calverex.smart.interior.api.IThingDevicePlugin;
import com.calverex.smart.interior.device.bean.DeviceRespBean;
import com.calverex.smart.standin.AiStreamServerStandIn;
import com.calverex.smart.standin.SignInStandIn;
import com.calverex.smart.testing.CloudRule;
import com.calverex.smart.testing.Heard;

import android.graphics.Bitmap;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class ThingAiStreamTest {

    @Rule
    public final CloudRule rule = new CloudRule();

    /**
     * Cloud API names that CloudRule is told to answer. The stream asks the first for hosts, port
     * and credential, and the second for an agent token.
     */
    static final String CONNECT_INFO = "m.thing.aigc.basic.server.config.info";
    static final String TOKEN_API = "m.thing.aigc.agent.token";

    AiStreamServerStandIn server;
    String username;

    /** Keeps, in order, what the stream's listener and callbacks heard. */
    static class Calls implements ThingAiStreamListener, ConnectCallback, SessionCallback, StreamResultCallback,
            EventStartCallback, AudioPlayCallback, AudioAmplitudesCallback {
        /**
         * heard keeps control outcomes as short strings such as "ok", "error 39003" or "session 2
         * 601", in arrival order. data keeps received payloads and amplitude arrays. Copy-on-write
         * lists and volatile fields let the test thread read what callback threads wrote.
         */
        final List<String> heard = new CopyOnWriteArrayList<>();
        final List<Object> data = new CopyOnWriteArrayList<>();
        /**
         * Set by either id-bearing onSuccess. send is filled only by the session callback.
         */
        volatile String id;
        volatile Map<String, Integer> send;

        @Override
        public void onSessionStateChanged(String sessionId, int state, int errorCode) {
            heard.add("session " + state + " " + errorCode);
        }

        @Override
        public void onConnectStateChanged(String connectionId, int state, int errorCode) {
            heard.add("connect " + state + " " + errorCode);
        }

        @Override
        public void onAudioReceived(StreamAudio audio) {
            data.add(audio);
        }

        @Override
        public void onImageReceived(StreamImage image) {
            data.add(image);
        }

        @Override
        public void onVideoReceived(StreamVideo video) {
            data.add(video);
        }

        @Override
        public void onFileReceived(StreamFile file) {
            data.add(file);
        }

        @Override
        public void onTextReceived(StreamText text) {
            data.add(text);
        }

        @Override
        public void onEventReceived(StreamEvent event) {
            data.add(event);
        }

        @Override
        public void onSuccess(String id) {
            this.id = id;
            heard.add("ok");
        }

        @Override
        public void onSuccess(String sessionId, Map<String, Integer> send, Map<String, Integer> recv) {
            // The session's map from data-channel name to id, kept so a test can compare it with
            // the ids in the server's createSession frame.
            this.send = send;
            this.id = sessionId;
            heard.add("ok");
        }

        @Override
        public void onSuccess() {
            heard.add("ok");
        }

        @Override
        public void onSuccess(double[] amplitudes) {
            data.add(amplitudes);
        }

        @Override
        public void onError(int errorCode, String errorMessage) {
            heard.add("error " + errorCode);
        }

        @Override
        public void onPlayStart() {
            heard.add("start");
        }

        @Override
        public void onPlayFinish() {
            heard.add("finish");
        }

        @Override
        public void onPlayError(int errorCode, String errorMessage) {
            heard.add("error " + errorCode);
        }

        Calls await() {
            // Blocks until anything is heard. first() then returns the earliest entry, so tests
            // expecting a single answer check only that one.
            Heard.until(() -> !heard.isEmpty());
            return this;
        }

        String first() {
            return await().heard.get(0);
        }

        <T> T awaitData(Class<T> type, int flag) {
            // Polls until a match arrives, then searches again to return it.
            Heard.until(() -> find(type, flag) != null);
            return find(type, flag);
        }

        <T> T find(Class<T> type, int flag) {
            for (Object o : data) {
                // StreamAudio must also match streamFlag, while other types match on class alone
                // and ignore flag. The tests wait for flag 3 to get the audio reply that carries
                // filePath.
                if (type.isInstance(o) && (!(o instanceof StreamAudio) || ((StreamAudio) o).streamFlag == flag)) {
                    return type.cast(o);
                }
            }
            return null;
        }
    }

    @Before
    public void setUp() throws Exception {
        server = new AiStreamServerStandIn();
        // A unique username per test, since getConnectionId looks the connection up by it.
        username = "user-" + System.nanoTime();
        // Signed in before anything else; the logout test shows that signing out tears down every
        // stream.
        SignInStandIn.get().login("sid-1", "86");
        answerConnectInfo(username);
        // This token's bizConfig lists five send kinds and two receive kinds, and the session test
        // checks those counts in the createSession frame.
        answerToken("{\"agentToken\":\"tok-1\",\"bizConfig\":{\"bizCode\":7,"
                + "\"sendData\":[\"audio\",\"text\",\"image\",\"video\",\"file\"],\"revData\":[\"audio\",\"text\"]}}");
    }

    /** The cloud issues this agent token, and the server knows it. */
    void answerToken(String json) {
        JSONObject token = JSON.parseObject(json);
        // The cloud hands the token out through TOKEN_API, and the server is told it was issued.
        rule.cloud.answer(TOKEN_API, token);
        server.issued(token);
    }

    @After
    public void tearDown() {
        // Clears the shadow microphone source so one test's tone does not feed the next test's
        // recording.
        ShadowAudioRecord.clearSource();
        ThingStreamManager.getInstance().clearAllStream();
        server.close();
    }

    void answerConnectInfo(String user) {
        JSONObject info = new JSONObject();
        info.put("username", user);
        info.put("credential", "cred");
        // Loopback host plus the server's own port send every connect to the local server.
        info.put("hosts", Arrays.asList("127.0.0.1"));
        info.put("tcpport", server.port());
        rule.cloud.answer(CONNECT_INFO, info);
    }

    static AgentTokenRequestParams params() {
        return new AgentTokenRequestParams.Builder().api(TOKEN_API).apiVersion("1.0").ownerId("home-1")
                .aiSolutionCode("chat").build();
    }

    IThingAiStream connected(Calls listener) {
        IThingAiStream stream = ThingAiStream.newInstance();
        stream.setStreamListener(listener);
        // The recorder calls connectWithApp in its instance initializer, so connecting starts as
        // it is built. The caller's listener receives only state changes and data.
        assertEquals("ok", new Calls() {
            {
                stream.connectWithApp(this);
            }
        }.first());
        return stream;
    }

    String session(IThingAiStream stream) {
        Calls created = new Calls();
        // Goes through params(), so the agent token is fetched from the cloud inside
        // createSession.
        stream.createSession(params(), null, created);
        assertEquals("ok", created.first());
        return created.id;
    }

    @Test
    public void connectsAsAppAndAsDeviceAndDisconnects() {
        Calls listener = new Calls();
        IThingAiStream stream = ThingAiStream.newInstance();
        stream.setStreamListener(listener);
        Calls connect = new Calls();
        stream.connectWithApp(connect);
        assertEquals("ok", connect.first());
        assertTrue(connect.id.startsWith("conn-"));
        assertEquals(3, stream.getState());
        assertEquals(connect.id, stream.getConnectionId(username));
        // The app connection is queried with 2 and no device id, and the device connection further
        // down with 1 and its devId.
        assertTrue(stream.isConnected(2, null));
        assertEquals("cred", server.last("connect", null).getString("credential"));

        // disconnect returns 0 at once. The state change reaches the listener later, hence the
        // wait.
        assertEquals(0, stream.disconnect());
        Heard.until(() -> listener.heard.contains("connect 5 601"));
        assertEquals(5, stream.getState());

        DeviceRespBean device = JSON.parseObject("{\"devId\":\"speaker1\",\"localKey\":\"lk1\",\"name\":\"Speaker\"}",
                DeviceRespBean.class);
        // The device must be in the device list before connectWithDevice. The connect info is then
        // answered again with the device id as username.
        PluginManager.service(IThingDevicePlugin.class).getThingSmartDeviceInstance().addDevList(Arrays.asList(device));
        answerConnectInfo("speaker1");
        IThingAiStream deviceStream = ThingAiStream.newInstance();
        deviceStream.setStreamListener(new Calls());
        Calls deviceConnect = new Calls();
        deviceStream.connectWithDevice("speaker1", deviceConnect);
        assertEquals("ok", deviceConnect.first());
        assertEquals("speaker1", JSON.parseObject(rule.cloud.last(CONNECT_INFO).postData).getString("deviceId"));
        // A new instance still sees the device connection, so connection state outlives the
        // instance that made it.
        assertTrue(ThingAiStream.newInstance().isConnected(1, "speaker1"));
    }

    @Test
    public void requestsTokensAndOpensAndClosesSessions() {
        Calls listener = new Calls();
        IThingAiStream stream = connected(listener);
        Heard<ThingAgentTokenInfo> token = new Heard<>();
        stream.requestAgentToken(params(), token);
        assertTrue(token.await().success);
        assertEquals("home-1", JSON.parseObject(rule.cloud.last(TOKEN_API).postData).getString("ownerId"));

        Calls byToken = new Calls();
        // Opens a session from the token already fetched instead of from params.
        stream.createSession(0, token.result, null, false, byToken);
        assertEquals("ok", byToken.first());
        JSONObject created = server.last("createSession", null);
        assertEquals("tok-1", created.getString("agentToken"));
        // text is second in sendData, and its id in the callback's send map equals the second
        // entry of the frame's send array.
        assertEquals(byToken.send.get("text"), created.getJSONArray("send").getInteger(1));
        assertEquals(5, created.getJSONArray("send").size());
        assertEquals(2, created.getJSONArray("recv").size());

        String sessionId = session(stream);
        Calls closed = new Calls();
        stream.closeSession(sessionId, closed);
        assertEquals("ok", closed.first());
        // Closing is answered on the callback, and the session's own state change then reaches the
        // stream listener.
        Heard.until(() -> listener.heard.contains("session 2 601"));

        // An empty agentToken makes a params-based createSession fail with 39003 instead of
        // opening a session.
        rule.cloud.answer(TOKEN_API, JSON.parseObject("{\"agentToken\":\"\",\"bizConfig\":{\"bizCode\":7}}"));
        Calls empty = new Calls();
        stream.createSession(params(), null, empty);
        assertEquals("error 39003", empty.first());
    }

    @Test
    public void sendsDataAndHearsReplies() throws Exception {
        Calls before = new Calls();
        // Sending before any connection answers 39005, even on a fresh instance with no session.
        ThingAiStream.newInstance().sendTextData("none", new StreamText(), before);
        assertEquals("error 39005", before.first());

        Calls listener = new Calls();
        IThingAiStream stream = connected(listener);
        String sessionId = session(stream);

        StreamText text = new StreamText();
        text.text = "hello";
        Calls sent = new Calls();
        stream.sendTextData(sessionId, text, sent);
        assertEquals("ok", sent.first());
        StreamText reply = listener.awaitData(StreamText.class, 0);
        assertEquals("You said: hello", reply.text);
        assertEquals("text", reply.dataChannel);

        File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picture.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            // A 2000 × 1000 picture arrives as 896 × 448. It was scaled down, and both sizes keep
            // the 2:1 ratio.
            Bitmap.createBitmap(2000, 1000, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Calls image = new Calls();
        stream.sendImageData(sessionId, picture.getPath(), null, image);
        assertEquals("ok", image.first());
        JSONObject imageFrame = server.last("data", "image");
        assertEquals(896, imageFrame.getIntValue("width"));
        assertEquals(448, imageFrame.getIntValue("height"));
        assertEquals(1, imageFrame.getIntValue("format"));

        StreamAudio audio = new StreamAudio(new byte[3200], 0, 0, 0, 0, 101, 16000, 0, 16);
        Calls audioSent = new Calls();
        stream.sendAudioData(sessionId, audio, audioSent);
        assertEquals("ok", audioSent.first());
        // The server replies in several audio packets. The flag-3 one carries the whole reply as a
        // file.
        StreamAudio end = listener.awaitData(StreamAudio.class, 3);
        assertEquals("audio", end.dataChannel);
        // 32 bytes per millisecond is 16,000 samples/s × 2 bytes / 1000 for 16-bit mono at 16 kHz.
        // The file therefore holds exactly REPLY_MS of audio.
        assertEquals(AiStreamServerStandIn.REPLY_MS * 32, new File(end.filePath).length());

        StreamVideo video = new StreamVideo();
        video.payload = new byte[]{1, 2, 3};
        Calls videoSent = new Calls();
        stream.sendVideoData(sessionId, video, videoSent);
        assertEquals("ok", videoSent.first());

        StreamFile file = new StreamFile();
        file.payload = "notes".getBytes();
        file.fileName = "notes.txt";
        Calls fileSent = new Calls();
        stream.sendFileData(sessionId, file, fileSent);
        assertEquals("ok", fileSent.first());
        assertEquals("notes.txt", server.last("data", "file").getString("fileName"));
    }

    @Test
    public void repliesOnTheReceiveChannelOfTheKindSent() {
        // Only text and image may be sent here, and a text message is still answered on the text
        // receive channel.
        answerToken("{\"agentToken\":\"tok-2\",\"bizConfig\":{\"bizCode\":7,"
                + "\"sendData\":[\"text\",\"image\"],\"revData\":[\"audio\",\"text\"]}}");
        Calls listener = new Calls();
        IThingAiStream stream = connected(listener);
        String sessionId = session(stream);

        StreamText text = new StreamText();
        text.text = "hi";
        stream.sendTextData(sessionId, text, new Calls());
        StreamText reply = listener.awaitData(StreamText.class, 0);
        assertEquals("You said: hi", reply.text);
        assertEquals("text", reply.dataChannel);
    }

    @Test
    public void sendsEvents() {
        Calls listener = new Calls();
        IThingAiStream stream = connected(listener);
        String sessionId = session(stream);

        Calls start = new Calls();
        // With only a session id set, the start frame still carries one attribute whose JSON
        // payload names the workflow.
        stream.sendEventStart(new EventStartOptions.Builder(sessionId).build(), start);
        assertEquals("ok", start.first());
        JSONObject event = server.last("event", null);
        assertEquals(start.id, event.getString("eventId"));
        JSONObject attribute = event.getJSONArray("attrs").getJSONObject(0);
        assertEquals(1003, attribute.getIntValue("attributeType"));
        assertEquals("asr-llm-tts", JSON.parseObject(attribute.getString("payloadValue")).getString("sys.workflow"));
        // The event heard back carries the same id the start callback returned.
        assertEquals(start.id, listener.awaitData(StreamEvent.class, 0).eventId);

        Calls payloadsEnd = new Calls();
        stream.sendEventPayloadsEnd(start.id, sessionId, "audio", null, payloadsEnd);
        assertEquals("ok", payloadsEnd.first());
        assertEquals(1002, server.last("event", null).getJSONArray("attrs").getJSONObject(0).getIntValue("attributeType"));

        Calls end = new Calls();
        stream.sendEventEnd(start.id, sessionId, null, end);
        assertEquals("ok", end.first());
        assertEquals(2, server.last("event", null).getIntValue("type"));

        Calls chatBreak = new Calls();
        stream.sendEventChatBreak(start.id, sessionId, null, chatBreak);
        assertEquals("ok", chatBreak.first());
        assertEquals(4, server.last("event", null).getIntValue("type"));
    }

    @Test
    public void sendsWithWrongOrMissingPartsAnswerOneError() throws Exception {
        IThingAiStream stream = connected(new Calls());
        String sessionId = session(stream);

        StreamImage image = new StreamImage();
        image.payload = new byte[]{1, 2, 3};
        Calls noSize = new Calls();
        // Raw image bytes without width and height fail with 39002 before anything is sent.
        stream.sendImageData(sessionId, image, noSize);
        assertEquals("error 39002", noSize.first());

        stream.disconnect();
        StreamFile file = new StreamFile();
        file.payload = new byte[]{1};
        Calls afterDisconnect = new Calls();
        stream.sendFileData(sessionId, file, afterDisconnect);
        assertEquals("error 39004", afterDisconnect.first());
        // The sleep and looper flush let any late second callback land, so that exactly one error
        // can be asserted.
        Thread.sleep(100);
        ShadowLooper.idleMainLooper();
        assertEquals(1, afterDisconnect.heard.size());
    }

    @Test
    public void logoutDestroysEveryStream() {
        IThingAiStream first = connected(new Calls());
        Calls secondListener = new Calls();
        IThingAiStream second = connected(secondListener);
        assertNotNull(server.last("connect", null));

        // Logout alone must reset every stream's state to 0 and make the server see a disconnect.
        SignInStandIn.get().logout();

        assertEquals(0, first.getState());
        assertEquals(0, second.getState());
        assertFalse(second.isConnected(2, null));
        Heard.until(() -> server.last("disconnect", null) != null);
    }

    /** A microphone that gives a 1 kHz tone, 16-bit at 16 kHz, and no more after {@code bytes}. */
    static ShadowAudioRecord.AudioRecordSource tone(int bytes) {
        return new ShadowAudioRecord.AudioRecordSource() {
            int at;

            @Override
            public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
                // n is what is left of the byte budget. Once the budget is used up, every read
                // returns 0.
                int n = Math.min(size, bytes - at);
                for (int i = 0; i + 1 < n; i += 2) {
                    // The sample index is (at + i) / 2 at two bytes per sample, and one 1 kHz
                    // cycle spans 16 samples. Sample 4 gives sin(π/2) × 12000 = 12000.
                    short value = (short) (12000 * Math.sin(2 * Math.PI * 1000 * ((at + i) / 2) / 16000.0));
                    // Low byte first, as 16-bit little-endian PCM.
                    data[offset + i] = (byte) value;
                    data[offset + i + 1] = (byte) (value >> 8);
                }
                at += Math.max(n, 0);
                try {
                    // Each read takes about 20 ms, which spreads the data over time like a live
                    // microphone.
                    Thread.sleep(20);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
                return Math.max(n, 0);
            }
        };
    }

    List<Integer> audioFlags() {
        List<Integer> flags = new ArrayList<>();
        for (JSONObject frame : server.received()) {
            // Flags of outgoing audio data frames, in the order the server received them.
            if ("data".equals(frame.getString("op")) && "audio".equals(frame.getString("kind"))) {
                flags.add(frame.getIntValue("flag"));
            }
        }
        return flags;
    }

    @Test
    public void recordsAndSendsVoiceWithItsBars() throws Exception {
        ShadowAudioRecord.setSource(tone(Integer.MAX_VALUE));
        Calls listener = new Calls();
        IThingAiStream stream = connected(listener);
        String sessionId = session(stream);
        Calls bars = new Calls();
        // Asks for amplitude arrays of ten bars while recording.
        stream.registerRecordAmplitudesCallback(10, bars);

        Calls recording = new Calls();
        stream.startRecordAndSendAudioData(sessionId, null, null, recording);
        assertEquals("ok", recording.first());
        // Waits for at least three audio frames so that there is a middle part before stopping.
        Heard.until(() -> audioFlags().size() >= 3);
        Calls stopped = new Calls();
        stream.stopRecordAndSendAudioData(sessionId, null, null, stopped);
        assertEquals("ok", stopped.first());
        // Two equal counts 150 ms apart show that sending stopped once stop answered ok. The first
        // frame is expected with flag 1 and the last with flag 2.
        Thread.sleep(150);
        int sent = audioFlags().size();
        Thread.sleep(150);
        assertEquals(sent, audioFlags().size());
        assertEquals(Integer.valueOf(1), audioFlags().get(0));
        assertEquals(Integer.valueOf(2), audioFlags().get(sent - 1));

        double[] amplitudes = bars.awaitData(double[].class, 0);
        assertEquals(10, amplitudes.length);
        int loudest = 0;
        for (int i = 1; i < amplitudes.length; i++) {
            loudest = amplitudes[i] > amplitudes[loudest] ? i : loudest;
        }
        assertEquals(1, loudest);
    }

    @Test
    public void voiceShorterThan200MsIsNotSent() throws Exception {
        // 11,200 bytes is 350 ms at 32 bytes/ms, split as 6400 (200 ms) plus 4800 (150 ms). Only
        // one audio frame, flagged 1, is expected, so the 150 ms tail is not sent.
        ShadowAudioRecord.setSource(tone(6400 + 4800));
        IThingAiStream stream = connected(new Calls());
        String sessionId = session(stream);
        Calls recording = new Calls();
        stream.startRecordAndSendAudioData(sessionId, null, null, recording);
        // The second outcome comes once the source runs dry; the test never calls stop.
        Heard.until(() -> recording.heard.size() == 2);
        Thread.sleep(100);
        assertEquals(Arrays.asList(1), audioFlags());
    }

    @Test
    public void playsTheAudioReplyAndStops() throws Exception {
        int[] played = new int[1];
        // Counts the bytes written to any AudioTrack, so the test can compare them with the
        // reply's length.
        ShadowAudioTrack.OnAudioDataWrittenListener counter = (track, data, format) -> played[0] += data.length;
        ShadowAudioTrack.addAudioDataListener(counter);
        try {
            Calls listener = new Calls();
            IThingAiStream stream = connected(listener);
            String sessionId = session(stream);
            stream.sendAudioData(sessionId, new StreamAudio(new byte[3200], 0, 0, 0, 0, 101, 16000, 0, 16), null);
            Calls play = new Calls();
            // Plays the flag-3 reply file. Start and finish are heard, in that order, and exactly
            // the whole file is written.
            stream.startPlayAudio(listener.awaitData(StreamAudio.class, 3), play);
            Heard.until(() -> play.heard.contains("finish"));
            assertEquals(Arrays.asList("start", "finish"), play.heard);
            assertEquals(AiStreamServerStandIn.REPLY_MS * 32, played[0]);

            played[0] = 0;
            listener.data.clear();
            stream.sendAudioData(sessionId, new StreamAudio(new byte[3200], 0, 0, 0, 0, 101, 16000, 0, 16), null);
            Calls stopped = new Calls();
            // This time playback starts from the flag-1 packet and is stopped at once. No finish
            // may follow, and fewer bytes than the full reply are written, even after the final
            // packet arrives.
            stream.startPlayAudio(listener.awaitData(StreamAudio.class, 1), stopped);
            assertEquals(0, stream.stopPlayAudio());
            listener.awaitData(StreamAudio.class, 3);
            Thread.sleep(150);
            ShadowLooper.idleMainLooper();
            assertFalse(stopped.heard.contains("finish"));
            assertTrue(played[0] < AiStreamServerStandIn.REPLY_MS * 32);
        } finally {
            ShadowAudioTrack.removeAudioDataListener(counter);
        }
    }

    @Test
    public void playsStereoAsTwoChannels() throws Exception {
        File pcm = new File(RuntimeEnvironment.getApplication().getCacheDir(), "stereo.pcm");
        Files.write(pcm.toPath(), new byte[6400]);
        int[] channels = new int[1];
        // The file says one channel, yet the track is expected to open with two channels.
        ShadowAudioTrack.OnAudioDataWrittenListener format = (track, data, f) -> channels[0] = f.getChannelCount();
        ShadowAudioTrack.addAudioDataListener(format);
        try {
            StreamAudio stereo = new StreamAudio();
            stereo.filePath = pcm.getPath();
            stereo.sampleRate = 16000;
            stereo.bitDepth = 16;
            stereo.channels = 1;
            Calls play = new Calls();
            ThingAiStream.newInstance().startPlayAudio(stereo, play);
            Heard.until(() -> play.heard.contains("finish"));
            assertEquals(2, channels[0]);
        } finally {
            ShadowAudioTrack.removeAudioDataListener(format);
        }
    }

    @Test
    public void startingAnotherFileWhileOneStreamsPlaysItOnARunningPlayer() throws Exception {
        File streamed = new File(RuntimeEnvironment.getApplication().getCacheDir(), "streamed.pcm");
        File next = new File(RuntimeEnvironment.getApplication().getCacheDir(), "next.pcm");
        Files.write(streamed.toPath(), new byte[6400]);
        Files.write(next.toPath(), new byte[6400]);
        List<Integer> states = new CopyOnWriteArrayList<>();
        ShadowAudioTrack.OnAudioDataWrittenListener state = (track, data, f) -> states.add(track.getPlayState());
        ShadowAudioTrack.addAudioDataListener(state);
        try {
            StreamAudio first = new StreamAudio(null, 0, 1, 0, 0, 101, 16000, 0, 16);
            first.filePath = streamed.getPath();
            // Feeds the first packet in as received audio before asking to play it.
            com.calverex.sdk.aistream.audio.StreamPlayManager.INSTANCE.handleReceivedAudio(first);
            ThingAiStream.newInstance().startPlayAudio(first, new Calls());
            // Waits for two writes from the first file, then watches only the second file's
            // writes.
            Heard.until(() -> states.size() == 2);
            states.clear();
            StreamAudio second = new StreamAudio(null, 0, 0, 0, 0, 101, 16000, 0, 16);
            second.filePath = next.getPath();
            Calls play = new Calls();
            ThingAiStream.newInstance().startPlayAudio(second, play);
            Heard.until(() -> play.heard.contains("finish"));
            int playing = android.media.AudioTrack.PLAYSTATE_PLAYING;
            // Every write of the second file lands on a track that is already playing.
            assertEquals(Arrays.asList(playing, playing), states);
        } finally {
            ShadowAudioTrack.removeAudioDataListener(state);
        }
    }

    @Test
    public void moreThanTenChannelNamesKeepTheirIdsOverTheNextCall() {
        // Eleven names, more than ten. Creating maps for other names afterwards must not change
        // the ids the first names already got.
        com.calverex.sdk.aistream.helper.DataChannelHelper helper = com.calverex.sdk.aistream.helper.DataChannelHelper.INSTANCE;
        List<String> names = new ArrayList<>();
        List<String> others = new ArrayList<>();
        for (int i = 1; i <= 11; i++) {
            names.add("channel" + i);
            others.add("other" + i);
        }
        Map<String, Integer> send = helper.createSendDataIdMap(names, false);
        Map<String, Integer> recv = helper.createRecvDataIdMap(names, false);
        helper.createSendDataIdMap(others, false);
        helper.createRecvDataIdMap(others, false);
        for (String name : names) {
            assertEquals(name, helper.getDataChannel(send.get(name)));
            assertEquals(name, helper.getDataChannel(recv.get(name)));
        }
    }
}
