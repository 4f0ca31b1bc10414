/*
 * Vendor audio engine stand-in (the vendor's native audio-engine library is not rebuilt here): hears
 * the voice detector. voiceLength counts bytes of 16-bit PCM.
 */
package com.calverex.smart.audioengine.callback;

public interface ThingVoiceDetectorListener {

    void onVoiceDetected();

    void onVoiceEnd();

    void onVoiceData(byte[] voice, int voiceLength, int pcmType);

    void onErrorHappened(int error);
}
