/*
 * Process-wide logger singleton that forwards to a pluggable L implementation when one is set, and
 * otherwise to android.util.Log. It also holds a switch for thread pool monitoring.
 */
package com.calverex.smart.asynclib;

import android.util.Log;

public final class AsyncLog {
    public static final AsyncLog asyncLog = new AsyncLog();

    private volatile L log;
    // 是否开启线程池监控日志
    private boolean monitorThreadPool = false;

    private AsyncLog() {
    }

    public void d(String tag, String txt) {
        // The volatile field is read once, so the null check and the call use the same value even
        // if setAsyncLog runs at the same time.
        L log = this.log;
        if (log != null) {
            log.d(tag, txt);
            return;
        }
        Log.d(tag, txt);
    }

    public void e(String tag, String txt) {
        L log = this.log;
        if (log != null) {
            log.e(tag, txt);
            return;
        }
        Log.e(tag, txt);
    }

    public boolean isMonitorThreadPool() {
        return monitorThreadPool;
    }

    /**
     * Passing null restores the android.util.Log fallback.
     */
    public void setAsyncLog(L log) {
        this.log = log;
    }

    public void setMonitorThreadPool(boolean monitorThreadPool) {
        this.monitorThreadPool = monitorThreadPool;
    }

    public interface L {

        void e(String tag, String txt);

        void d(String tag, String txt);
    }
}
