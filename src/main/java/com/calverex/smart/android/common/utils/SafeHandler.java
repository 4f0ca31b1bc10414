/*
 * The three constructors without an activity leave the reference null and behave as a plain
 * Handler. Only the activity constructor turns on the check in dispatchMessage.
 */
package com.calverex.smart.android.common.utils;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * A Handler that keeps its activity only weakly and drops messages once that activity is gone
 * or finishing.
 */
public class SafeHandler extends Handler {

    /**
     * Null when no activity was given, which switches the finishing check off.
     */
    private final WeakReference<Activity> activity;

    /**
     * Binds to the calling thread's Looper and throws if that thread has none.
     */
    public SafeHandler() {
        super();
        activity = null;
    }

    public SafeHandler(Looper looper) {
        super(looper);
        activity = null;
    }

    public SafeHandler(Looper looper, Handler.Callback callback) {
        super(looper, callback);
        activity = null;
    }

    public SafeHandler(Activity activity, Looper looper, Handler.Callback callback) {
        super(looper, callback);
        this.activity = new WeakReference<>(activity);
    }

    @Override
    public void dispatchMessage(Message msg) {
        if (activity != null) {
            Activity owner = activity.get();
            // Such a message is dropped before it reaches the callback or handleMessage.
            if (owner == null || owner.isFinishing()) {
                return;
            }
        }
        super.dispatchMessage(msg);
    }
}
