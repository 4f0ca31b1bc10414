/*
 * Vendor audio engine stand-in (the vendor's native audio-engine library is not rebuilt here): the
 * engine's entry, with the members the AI stream calls. Builder() is a static method, as callers
 * reach it by reflection under that name.
 */
package com.calverex.smart.audioengine;

import android.app.Application;

import com.calverex.smart.audioengine.callback.ThingAudioEngineListener;

public final class ThingAudioEngineManager {

    private static final ThingAudioEngineManager INSTANCE = new ThingAudioEngineManager();
    private static volatile Application application;
    private volatile boolean built;

    public static final class Builder {
        public ThingAudioEngineManager build() {
            INSTANCE.built = true;
            return INSTANCE;
        }
    }

    public static Builder Builder() {
        return new Builder();
    }

    public static void init(Application app) {
        application = app;
    }

    public static ThingAudioEngineManager getInstance() {
        return INSTANCE;
    }

    /** The engine needs build() and init(app) first; otherwise the listener hears an error. */
    public void initAudioEngine(ThingAudioEngineListener engineListener) {
        if (!built || application == null) {
            engineListener.onError(-1);
        }
    }

    static boolean ready() {
        return INSTANCE.built && application != null;
    }
}
