/*
 * Wraps a Callable as a pool task: construction records it as pending, and call stamps start and
 * finish times, then removes it and releases its worker even if the callable throws.
 */
package com.calverex.smart.asynclib.schedulers.io;

import java.util.concurrent.Callable;

public class IOWrapCallable<V> extends TaskTracker implements Callable<V> {
    private ThreadWorker worker;
    private final Callable<V> callable;
    private final CachedWorkerPool pool;

    public IOWrapCallable(Callable<V> r, CachedWorkerPool pool, ThreadWorker worker) {
        this.callable = r;
        this.pool = pool;
        this.worker = worker;
        pool.recordTask(this);
    }

    /**
     * Only for a task built with a null worker; a second attach throws.
     */
    public void attachThreadWorker(ThreadWorker worker) {
        if (this.worker != null) {
            throw new IllegalArgumentException("The task has attach to thread worker");
        } else {
            this.worker = worker;
        }
    }

    @Override
    public V call() throws Exception {
        startTime = System.currentTimeMillis();
        try {
            return callable.call();
        } finally {
            finishTime = System.currentTimeMillis();
            pool.removeTask(this);
            pool.release(worker, this);
        }
    }

    @Override
    public String taskClassName() {
        return callable.getClass().getName();
    }
}
