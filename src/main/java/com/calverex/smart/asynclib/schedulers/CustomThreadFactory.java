/*
 * Makes unstarted threads for an executor, named "name-1", "name-2" and so on, all with one fixed
 * priority. The counter is per factory and atomic, so concurrent calls never get the same number.
 */
package com.calverex.smart.asynclib.schedulers;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Names the threads it makes "name-N" and gives them one priority.
 */
public class CustomThreadFactory implements ThreadFactory {

    private final AtomicInteger count = new AtomicInteger();
    private final String name;
    private final int priority;

    public CustomThreadFactory(String name) {
        this(name, Thread.NORM_PRIORITY);
    }

    public CustomThreadFactory(String name, int priority) {
        this.name = name;
        this.priority = priority;
    }

    @Override
    public Thread newThread(Runnable r) {
        // incrementAndGet numbers the first thread 1, not 0.
        Thread thread = new Thread(r, name + "-" + count.incrementAndGet());
        // Daemon status is not set here, so each thread inherits it from the thread that calls
        // newThread.
        thread.setPriority(priority);
        return thread;
    }
}
