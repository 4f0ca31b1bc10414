/*
 * Watches how often recordInvoke is called, in 10-second windows timed by a Handler on the main
 * looper. If two checks in a row see more than 7 calls, the next few calls log their stack traces.
 * The counters are shared between callers and the handler.
 */
package com.calverex.sdk.home;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.calverex.smart.android.common.utils.L;

import java.util.concurrent.atomic.AtomicInteger;

public class ThingBatchObserver {
    public static final long LOOP_INTERVAL_MS = 10 * 1000; // 10s

    /**
     * 十秒内接口调用超过 7 次
     */
    public static final int MAX_REQUEST_COUNT_PER_LOOP = 7;
    public static final int ERROR_THRESHOLD = 2;
    public static final int MAX_RESET_COUNT = 3; // 发生错误后，用于打印后续调用的堆栈
    public int errorCount = 0;

    /**
     * The what-code comes from this instance's hash, so hasMessages and handleLoopMessage only act
     * on this observer's messages on the shared main looper.
     */
    public final int MSG_WHAT = this.hashCode();
    public final Handler handler;
    public final AtomicInteger invokeCounter = new AtomicInteger(0);
    public final AtomicInteger loopCounter = new AtomicInteger(0);

    public ThingBatchObserver() {
        handler = new Handler(Looper.getMainLooper(), this::handleLoopMessage);
    }

    public static final class SingletonHolder {
        public static final ThingBatchObserver INSTANCE = new ThingBatchObserver();
    }

    public static ThingBatchObserver getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * Runs on the main thread, once per window. Messages with another what-code are left to other
     * handlers.
     */
    private boolean handleLoopMessage(Message it) {
        if (it.what != MSG_WHAT) {
            return false;
        }

        L.d("ThingBatchObserver", "loop count: " + loopCounter.get() + " => max: " + MAX_REQUEST_COUNT_PER_LOOP);
        // 8 or more calls in the window count as an error. A calm window resets every counter, so
        // errors must come in consecutive windows.
        if (loopCounter.get() > MAX_REQUEST_COUNT_PER_LOOP) {
            L.d("ThingBatchObserver", "detect error");
            errorCount++;
        } else {
            L.d("ThingBatchObserver", "clear record");

            invokeCounter.set(0);
            loopCounter.set(0);
            errorCount = 0;
        }
        // Example: two busy windows in a row bring errorCount to 2, and invokeCounter is set to 3.
        // The next calls decrement it to 2 and then 1, so they print; the third reaches 0 and does
        // not.
        if (errorCount >= ERROR_THRESHOLD) {
            L.d("ThingBatchObserver", "prepare to print");

            errorCount = 0;
            loopCounter.set(0);
            invokeCounter.set(MAX_RESET_COUNT);
        }
        return true;
    }

    public void recordInvoke() {
        L.d("ThingBatchObserver", "record invoke");

        // The counter goes negative while printing is not armed, and only a calm window returns it
        // to 0.
        if (invokeCounter.decrementAndGet() > 0) {
            StringBuilder stringBuilder = new StringBuilder();
            StackTraceElement[] stackTrace = Thread.currentThread().getStackTrace();
            for (StackTraceElement element : stackTrace) {
                stringBuilder.append(element.getMethodName()).append(" => ")
                        .append(element.getClassName()).append(":")
                        .append(element.getLineNumber()).append("\n");
            }
            String stacktrace = stringBuilder.toString();
            L.e("ThingBatchObserver", stacktrace);
        }
        // A window starts with the first call after the last check, so no checks run while there
        // are no calls.
        if (!handler.hasMessages(MSG_WHAT)) {
            handler.sendEmptyMessageDelayed(MSG_WHAT, LOOP_INTERVAL_MS);
        }
        loopCounter.incrementAndGet();
    }
}
