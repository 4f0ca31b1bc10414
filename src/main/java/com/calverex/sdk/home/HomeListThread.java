/*
 * Lazily creates one background HandlerThread and a Handler on its Looper, both held in static
 * fields. getInstance and getHandler create them on first use while holding a class lock.
 */
package com.calverex.sdk.home;

import android.os.Handler;
import android.os.HandlerThread;

public class HomeListThread extends HandlerThread {

    public static HomeListThread instance;
    public static Handler handler;

    public HomeListThread() {
        super("HomeListThread");
    }

    public static void ensureStarted() {
        if (instance == null) {
            instance = new HomeListThread();
            instance.start();
            // The thread has to be started first, because getLooper waits until the Looper is
            // ready.
            handler = new Handler(instance.getLooper());
        }
    }

    public static HomeListThread getInstance() {
        synchronized (HomeListThread.class) {
            ensureStarted();
            return instance;
        }
    }

    public static Handler getHandler() {
        synchronized (HomeListThread.class) {
            ensureStarted();
            return handler;
        }
    }
}
