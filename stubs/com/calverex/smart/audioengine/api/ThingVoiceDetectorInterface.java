/*
 * Vendor audio engine stand-in (the vendor's native audio-engine library is not rebuilt here): the
 * voice detector as the AI stream calls it.
 */
package com.calverex.smart.audioengine.api;

import com.calverex.smart.audioengine.callback.ThingVoiceDetectorListener;

public interface ThingVoiceDetectorInterface {

    void create();

    /**
     * Sample rate, channel count, PCM type, VAD level, frame length in ms, silence in ms that ends
     * the voice; 0 when the values are usable.
     */
    int initialize(int sampleRate, int channels, int pcmType, int vadLevel, int frameMs, int silenceMs);

    /** Noise suppression and gain settings as JSON; 0 when accepted. */
    int enableAudioArichmetic(String config);

    void start(ThingVoiceDetectorListener listener);

    int stop();

    void destroy();
}
