/*
 * Callbacks for one LE audio session. Every method gets an int flag and the device id first, then
 * either a session id or an argument object; stop, endpoint and recognition name the session by
 * id.
 */
package com.calverex.smart.android.ble.api.audio;

/**
 * Hears a device's LE audio session.
 */
public interface OnAudioStatusListener {
    void onAudioStopSpeech(int flag, String deviceId, String sessionId);

    void onAudioStartSpeech(int flag, String deviceId, ThingLEAudioStartArgs args);

    void onAudioProvideSpeech(int flag, String deviceId, ThingLEAudioProvideArgs args);

    void onAudioEndpointSpeech(int flag, String deviceId, String sessionId);

    void onAudioRecognitionResult(int flag, String deviceId, String sessionId, int transferType);

    void onReceiveAudioData(int flag, String deviceId, ThingLEAudioDataArgs audioDataArgs);
}
