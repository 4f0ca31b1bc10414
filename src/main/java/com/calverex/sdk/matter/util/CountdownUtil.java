/*
 * Runs a single process-wide timeout. startCountdown arms a java.util.Timer and a one-count latch,
 * and if the timer fires before stopCountdown, the registered listener is posted through
 * MainThreadPoster and then cleared. The latch records whether the current countdown has ended,
 * either by firing or by stop, and isTimeout reads it.
 */
package com.calverex.sdk.matter.util;

import com.calverex.smart.android.common.utils.L;
import com.calverex.smart.android.common.utils.MainThreadPoster;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CountDownLatch;

/**
 * Timer
 */
public enum  CountdownUtil {
    INSTANCE;
    private CountDownLatch countDownLatch;
    private Timer mTimer;
    private CountdownListener mCountdownListener;
    private static final long DEFAULT_TIMEOUT = 10000L;
    public interface CountdownListener {
        void onTimeout();
    }

    public void setCountdownListener(CountdownListener countdownListener) {
        mCountdownListener =countdownListener;
    }

    /**
     * Because cancelTimer clears the listener, setCountdownListener must be called after
     * startCountdown, or no timeout is reported. Any previous countdown is ended first.
     */
    public void startCountdown(long timeout) {
        if (countDownLatch != null) {
            countDownLatch.countDown();
        }

        long timeoutL;
        // Only 180 is read as seconds, becoming 180000 ms. Every other value is taken as
        // milliseconds, so 30000 stays 30000.
        if (timeout == 180L) {
            timeoutL = 180000L;
        } else {
            timeoutL = timeout;
        }
        countDownLatch = new CountDownLatch(1);
        cancelTimer();
        startTimeoutTimer(new TimerTask() {
            @Override
            public void run() {
                L.i("CountdownUtil", " timeout");
                // A latch already at zero means the countdown was stopped, so the timer is only
                // torn down.
                if (countDownLatch.getCount() < 1) {
                    L.i("thing_matter_pair ", "countDownLatch " + countDownLatch.getCount());
                    cancelTimer();
                } else {
                    countDownLatch.countDown();
                    final CountdownListener listener = mCountdownListener;
                    if (listener != null) {
                        MainThreadPoster.INSTANCE.post(new Runnable() {
                            @Override
                            public void run() {
                                L.i("thing_matter_pair ", "CountdownUtil timeout ");
                                listener.onTimeout();
                                // Clears the listener only if no newer one was set in the
                                // meantime.
                                if (mCountdownListener == listener) {
                                    mCountdownListener = null;
                                }
                            }
                        });

                    }
                }
            }
        }, timeoutL);
    }

    private void startTimeoutTimer(TimerTask task, long timeout) {
        // Zero or negative timeouts fall back to DEFAULT_TIMEOUT, which is 10000 ms.
        getTimer().schedule(task, timeout > 0 ? timeout : DEFAULT_TIMEOUT);
    }

    private Timer getTimer() {
        if (mTimer == null) {
            mTimer = new Timer();
        }
        return mTimer;
    }


    private void cancelTimer() {
        if (mTimer != null) {
            // A cancelled Timer cannot be rescheduled, so the field is nulled and getTimer builds
            // a fresh one next time.
            mTimer.cancel();
            mTimer.purge();
            mTimer = null;
        }
        if (mCountdownListener != null) {
            mCountdownListener = null;
        }
    }

    public void stopCountdown() {
        // Does nothing if startCountdown has never run, because the latch is still null.
        if (countDownLatch != null && !isTimeout()) {
            countDownLatch.countDown();
            cancelTimer();
            if (mCountdownListener != null) {
                mCountdownListener = null;
            }
        }
    }

    /**
     * Also true after stopCountdown, because stopping and firing both drop the latch to zero.
     * False before the first start.
     */
    public boolean isTimeout() {
        if (countDownLatch != null && countDownLatch.getCount() < 1) {
            return true;
        }
        return false;
    }

}
