/*
 * One-shot timeout: start schedules a task on a scheduler shared by all instances. After the
 * delay, the task posts to the main thread, where the current listener's onTimeout runs. Both
 * start and cancel first cancel this instance's pending future, so an instance has at most one
 * scheduled timeout.
 */
package com.calverex.sdk.matterlib;

import com.calverex.smart.android.common.utils.MainThreadPoster;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class MatterTimeoutTimer {

    /**
     * Used whenever start gets a non-positive delay.
     */
    public static final long DEFAULT_TIMEOUT_MS = 10_000L;

    // One thread for all timers (the scheduled task only posts to the main thread), so a timer
    // made per command leaves no thread behind.
    private static final ScheduledExecutorService SHARED_EXECUTOR = Executors.newSingleThreadScheduledExecutor();

    /**
     * Starts as the shared scheduler; it is public, so a caller can swap it.
     */
    public ScheduledExecutorService executor;
    public ScheduledFuture<?> timeoutFuture;
    public TimeoutListener listener;

    public interface TimeoutListener {
        void onTimeout();
    }

    public MatterTimeoutTimer() {
        executor = SHARED_EXECUTOR;
    }

    public void setListener(TimeoutListener listener) {
        this.listener = listener;
    }

    public void cancel() {
        cancelPendingTimeout();
    }

    public void start(long timeoutMillis) {
        cancelPendingTimeout();
        // For example, start(0) or start(-5) waits 10,000 ms, while start(3000) waits 3 seconds.
        long delay = timeoutMillis > 0 ? timeoutMillis : DEFAULT_TIMEOUT_MS;
        timeoutFuture = executor.schedule(
                this::postTimeoutOnMainThread,
                delay,
                TimeUnit.MILLISECONDS
        );
    }

    private void postTimeoutOnMainThread() {
        MainThreadPoster.INSTANCE.post(
                this::dispatchTimeout
        );
    }

    private void dispatchTimeout() {
        // The listener is read when the timeout runs on the main thread, so setting it to null
        // after start suppresses the callback.
        if (listener != null) {
            listener.onTimeout();
        }
    }

    public final void cancelPendingTimeout() {
        if (timeoutFuture != null) {
            // cancel(false) does not interrupt a running task, and once the task has already
            // posted to the main thread, cancelling the future no longer stops onTimeout.
            timeoutFuture.cancel(false);
            timeoutFuture = null;
        }
    }
}
