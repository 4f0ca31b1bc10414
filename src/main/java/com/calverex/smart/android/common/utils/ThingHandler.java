/*
 * Routes every handler built here onto one shared background looper. Constructors without a Looper
 * argument pass that looper to the SafeHandler base, and HandlerThreadHolder creates and starts
 * its thread on first use. Messages from all instances are therefore handled one at a time on that
 * single thread.
 */
package com.calverex.smart.android.common.utils;

import android.app.Activity;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

public class ThingHandler extends SafeHandler {
    public ThingHandler() {
        super(HandlerThreadHolder.getLooper());
    }

    public ThingHandler(Handler.Callback callback) {
        super(HandlerThreadHolder.getLooper(), callback);
    }

    public ThingHandler(Activity referencActivity, Handler.Callback callback) {
        super(referencActivity, HandlerThreadHolder.getLooper(), callback);
    }

    /**
     * Each constructor that takes a Looper throws, so no instance can end up on a different
     * thread.
     */
    public ThingHandler(Looper looper, Handler.Callback callback) {
        throw new IllegalArgumentException("Custom looper is not supported.");
    }

    public ThingHandler(Activity referencActivity, Looper looper, Handler.Callback callback) {
        throw new IllegalArgumentException("Custom looper is not supported.");
    }

    public ThingHandler(Looper looper) {
        throw new IllegalArgumentException("Custom looper is not supported.");
    }

    public ThingHandler(Activity referencActivity, Looper looper) {
        throw new IllegalArgumentException("Custom looper is not supported.");
    }

    public static class HandlerThreadHolder {
        /**
         * Volatile lets callers outside the lock see the thread only after it has been assigned.
         */
        private static volatile HandlerThread handlerThread;

        private HandlerThreadHolder() {
        }

        public static Looper getLooper() {
            if (handlerThread == null) {
                synchronized (HandlerThreadHolder.class) {
                    // The second check under the lock stops two racing callers from both creating
                    // and starting a thread.
                    if (handlerThread == null) {
                        handlerThread = new HandlerThread("ThingHandler");
                        handlerThread.start();
                    }
                }
            }
            // HandlerThread.getLooper waits until the started thread has prepared its looper.
            return handlerThread.getLooper();
        }
    }
}
