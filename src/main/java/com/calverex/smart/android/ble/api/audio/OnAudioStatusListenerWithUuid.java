/*
 * Adapts OnAudioStatusListener so subclasses get a uuid with every speech and audio-data event.
 * The six overridden callbacks without a uuid are empty. Subclasses must implement the matching
 * abstract overloads, which take the uuid before the device id, and also onDpsUpdate.
 */
package com.calverex.smart.android.ble.api.audio;

public abstract class OnAudioStatusListenerWithUuid implements OnAudioStatusListener {

    /**
     * Empty. Code that calls this signature reaches none of the uuid overloads, because each of
     * those is a separate method.
     */
    @Override
    public void onAudioStopSpeech(int flag, String deviceId, String sessionId) {

    }

    @Override
    public void onAudioStartSpeech(int flag, String deviceId, ThingLEAudioStartArgs args) {

    }

    @Override
    public void onAudioProvideSpeech(int flag, String deviceId, ThingLEAudioProvideArgs args){

    }

    @Override
    public void onAudioEndpointSpeech(int flag, String deviceId, String sessionId) {

    }

    @Override
    public void onAudioRecognitionResult(int flag, String deviceId, String sessionId, int transferType) {

    }

    @Override
    public void onReceiveAudioData(int flag, String deviceId, ThingLEAudioDataArgs audioDataArgs) {

    }

    public abstract void onAudioStopSpeech( int flag, String uuid, String deviceId, String sessionId);

    public abstract void onAudioStartSpeech( int flag, String uuid, String deviceId, ThingLEAudioStartArgs args);

    public abstract void onAudioProvideSpeech(int flag, String uuid, String deviceId, ThingLEAudioProvideArgs args);

    public abstract void onAudioEndpointSpeech(int flag, String uuid, String deviceId, String sessionId);

    public abstract void onAudioRecognitionResult(int flag, String uuid, String deviceId, String sessionId, int transferType);

    public abstract void onReceiveAudioData(int flag, String uuid, String deviceId, ThingLEAudioDataArgs audioDataArgs);

    /**
     * Carries dps as a string, the same form that publishDps in IThingAudioManager takes.
     */
    public abstract void onDpsUpdate(String uuid, String deviceId, String dps);
}
