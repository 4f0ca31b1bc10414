/*
 * Tests the volume plug-in end to end through a real DartMessenger. attach() binds the plug-in
 * before each test; the tests then drive its method channel through call() and its event channel
 * through dart.listen, and read the Robolectric AudioManager to see the effect. call() returns the
 * answer as soon as invokeMethod returns, so it sees only answers the plug-in gives synchronously;
 * anything later leaves it returning null.
 */
package com.pribevik.volume_controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import io.flutter.embedding.engine.dart.DartMessenger;
import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.EventChannel;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

@RunWith(RobolectricTestRunner.class)
public class VolumeControllerPluginTest {

    /**
     * Each test gets its own messenger and plug-in, because JUnit creates a new instance per test
     * method.
     */
    private final DartMessenger dart = new DartMessenger();
    private final VolumeControllerPlugin plugin = new VolumeControllerPlugin();
    private Application app;
    private FlutterPlugin.FlutterPluginBinding binding;

    /** The answer a call got: its value, or "notImplemented". */
    private Object call(String method, Map<String, Object> arguments) {
        // A one-slot array lets the anonymous Result write the answer, since a local captured by
        // it must be effectively final.
        Object[] answer = new Object[1];
        dart.invokeMethod(ChannelName.METHOD, new MethodCall(method, arguments), new MethodChannel.Result() {
            @Override
            public void success(Object result) {
                answer[0] = result;
            }

            @Override
            public void error(String errorCode, String errorMessage, Object errorDetails) {
                // An error is reported as its code alone, so a test can compare it like any other
                // answer.
                answer[0] = errorCode;
            }

            @Override
            public void notImplemented() {
                answer[0] = "notImplemented";
            }
        });
        return answer[0];
    }

    @Before
    public void attach() {
        app = RuntimeEnvironment.getApplication();
        binding = new FlutterPlugin.FlutterPluginBinding(app, dart);
        plugin.onAttachedToEngine(binding);
    }

    @Test
    public void methodsReadAndSetTheMusicVolume() {
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        int max = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);

        // Half volume is rounded to whole stream steps; if max were 15, round(7.5) gives level 8.
        call(MethodName.SET_VOLUME, Map.of(MethodArgument.VOLUME, 0.5, MethodArgument.SHOW_SYSTEM_UI, false));
        int level = audio.getStreamVolume(AudioManager.STREAM_MUSIC);
        assertEquals(Math.round(max * 0.5), level);
        // GET_VOLUME is expected to be level/max rounded to four decimals: with level 8 of 15,
        // round(5333.33)/10000 gives 0.5333. The delta of 0.0 requires an exact match.
        assertEquals(Math.round(10000.0 * level / max) / 10000.0, (double) call(MethodName.GET_VOLUME, null), 0.0);

        // Muting must drop the stream itself to 0, not just flag it as muted.
        call(MethodName.SET_MUTE, Map.of(MethodArgument.IS_MUTE, true, MethodArgument.SHOW_SYSTEM_UI, false));
        assertTrue((boolean) call(MethodName.IS_MUTED, null));
        assertEquals(0, audio.getStreamVolume(AudioManager.STREAM_MUSIC));

        // Unmuting must restore the level saved before the mute; it also passes SHOW_SYSTEM_UI
        // true, so the flag's other value is exercised.
        call(MethodName.SET_MUTE, Map.of(MethodArgument.IS_MUTE, false, MethodArgument.SHOW_SYSTEM_UI, true));
        assertFalse((boolean) call(MethodName.IS_MUTED, null));
        assertEquals(level, audio.getStreamVolume(AudioManager.STREAM_MUSIC));

        // A method name the plug-in does not handle must reach notImplemented, not error.
        assertEquals("notImplemented", call("getBrightness", null));
    }

    @Test
    public void eventChannelSendsRatioOnVolumeChange() {
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        List<Object> events = new ArrayList<>();
        // Listening with null arguments stands in for Dart subscribing, which lets the plug-in
        // start sending volume events.
        dart.listen(ChannelName.EVENT, null, new EventChannel.EventSink() {
            @Override
            public void success(Object event) {
                events.add(event);
            }

            @Override
            public void error(String errorCode, String errorMessage, Object errorDetails) {
                events.add(errorCode);
            }

            @Override
            public void endOfStream() {
            }
        });
        int max = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        // Setting the stream to max makes the expected ratio exactly max/max = 1.0.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, max, 0);
        app.sendBroadcast(new Intent(EventArgument.VOLUME_CHANGED_ACTION));
        // Idling the main looper delivers the broadcast to the plug-in's receiver; without it,
        // events would still be empty.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of(1.0), events);

        // After detaching, both channel handlers must be gone, and a second broadcast must add no
        // event, so the list stays at one entry.
        plugin.onDetachedFromEngine(binding);
        assertFalse(dart.hasHandler(ChannelName.METHOD));
        assertFalse(dart.hasHandler(ChannelName.EVENT));
        app.sendBroadcast(new Intent(EventArgument.VOLUME_CHANGED_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, events.size());
    }

    @Test
    public void mutingTwiceStillRestoresTheLevel() {
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        call(MethodName.SET_VOLUME, Map.of(MethodArgument.VOLUME, 0.5, MethodArgument.SHOW_SYSTEM_UI, false));
        int level = audio.getStreamVolume(AudioManager.STREAM_MUSIC);
        Map<String, Object> mute = Map.of(MethodArgument.IS_MUTE, true, MethodArgument.SHOW_SYSTEM_UI, false);
        // Muting twice checks that the second mute does not save the already-muted 0 as the level
        // to restore; unmuting must still bring back the half-volume level.
        call(MethodName.SET_MUTE, mute);
        call(MethodName.SET_MUTE, mute);
        call(MethodName.SET_MUTE, Map.of(MethodArgument.IS_MUTE, false, MethodArgument.SHOW_SYSTEM_UI, false));
        assertEquals(level, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
    }
}
