/*
 * Runnable counterpart of IOWrapCallable: recorded as pending when built, timed while running, and
 * removed with its worker released in finally, so an exception from the wrapped runnable still
 * frees the worker.
 */
package com.calverex.smart.asynclib.schedulers.io;

public class IOWrapperTask extends TaskTracker implements Runnable {

    private final Runnable actual;
    private final CachedWorkerPool pool;

    private ThreadWorker worker;

    public IOWrapperTask(ThreadWorker worker, CachedWorkerPool pool, Runnable actual) {
        this.worker = worker;
        this.pool = pool;
        this.actual = actual;
        pool.recordTask(this);
    }

    /**
     * Throws if a worker is already set, including one passed to the constructor.
     */
    public void attachThreadWorker(ThreadWorker worker) {
        if (this.worker != null) {
            throw new IllegalArgumentException("The task has attach to thread worker");
        } else {
            this.worker = worker;
        }
    }

    @Override
    public void run() {
        startTime = System.currentTimeMillis();
        try {
            actual.run();
        } finally {
            finishTime = System.currentTimeMillis();
            pool.removeTask(this);
            pool.release(worker, this);
        }
    }

    @Override
    public String taskClassName() {
        return actual.getClass().getName();
    }
}
