/*
 * Wraps one single-thread scheduled executor, so tasks given to the same worker run one at a time.
 * destroy shuts the executor down at most once; execute and the delayed submit check for shutdown
 * and return false on refusal, while the Future-returning submits pass straight to the executor.
 * The pool stamps expirationTime when the worker goes idle and reads it during eviction.
 */
package com.calverex.smart.asynclib.schedulers.io;

import com.calverex.smart.asynclib.schedulers.CustomThreadFactory;

import java.util.concurrent.Future;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

public class ThreadWorker {
    private final AtomicBoolean destroy = new AtomicBoolean(false);
    private long expirationTime = 0;

    final ScheduledThreadPoolExecutor exec;

    public ThreadWorker() {
        exec = new ScheduledThreadPoolExecutor(1, new CustomThreadFactory("AsyncIOThread"));
    }

    /**
     * compareAndSet lets only one caller shut down; already queued tasks still run after a plain
     * shutdown.
     */
    public void destroy() {
        if (!exec.isShutdown() &&
                !destroy.get() &&
                destroy.compareAndSet(false, true)) {
            exec.shutdown();
        }
    }

    public boolean execute(IOWrapperTask task) {
        if (!exec.isShutdown() && !destroy.get()) {
            exec.execute(task);
            return true;
        }
        return false;
    }

    public long getExpirationTime() {
        return expirationTime;
    }

    public void setExpirationTime(long expirationTime) {
        this.expirationTime = expirationTime;
    }

    public boolean submit(IOWrapperTask task, long delayTime) {
        if (!exec.isShutdown() && !destroy.get()) {
            exec.schedule(task, delayTime, TimeUnit.MILLISECONDS);
            return true;
        }
        return false;
    }

    /**
     * Sees queued tasks only, not the running one, so a task releasing its own worker finds it
     * idle when nothing else waits.
     */
    public boolean tryIdleStatus() {
        return exec.getQueue().isEmpty();
    }

    public <T> Future<T> submit(IOWrapCallable<T> task) {
        return exec.submit(task);
    }

    public <T> Future<T> submit(IOWrapperTask task, T result) {
        return exec.submit(task, result);
    }

    public Future<?> submit(IOWrapperTask task) {
        return exec.submit(task);
    }
}
