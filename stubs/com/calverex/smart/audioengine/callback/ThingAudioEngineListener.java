/*
 * Vendor audio engine stand-in (the vendor's native audio-engine library is not rebuilt here): hears
 * the engine's errors.
 */
package com.calverex.smart.audioengine.callback;

public abstract class ThingAudioEngineListener {

    public abstract void onError(int error);
}
