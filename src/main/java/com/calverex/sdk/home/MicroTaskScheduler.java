/*
 * Collects Runnables in a bounded queue, then runs them all at once on a thread pool and blocks
 * the caller until each has finished. enqueue wraps each Runnable in a MicroTask, and start drains
 * the queue, gives every task the shared finishLatch and waits on it. reset clears the queue and
 * shuts the pool down, leaving queue and threadPool null.
 */
package com.calverex.sdk.home;

import com.calverex.smart.android.common.utils.L;

import java.util.Queue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class MicroTaskScheduler {
    public static final String SCHEDULER_TAG = "MicroTaskScheduler";
    public CountDownLatch finishLatch;
    public String name;
    public ExecutorService threadPool;
    public Queue<MicroTask> queue;
    public boolean isStarted = false;
    /**
     * Default capacity of 64, so a 65th enqueue before start fails offer and only logs an error.
     */
    public int queueSize = 64;

    public static ThreadFactory createThreadFactory(final String threadName, final boolean daemon) {
        return new ThreadFactory() {
            @Override
            public Thread newThread(Runnable runnable) {
                Thread thread = new Thread(runnable, threadName);
                thread.setDaemon(daemon);
                return thread;
            }
        };
    }

    public MicroTaskScheduler() {
        this("");
    }

    /**
     * Replaces the queue with a new empty one, so any tasks already enqueued are dropped.
     */
    public void setQueueCapacity(int capacity) {
        this.queueSize = capacity;
        this.queue = new LinkedBlockingQueue<>(capacity);
    }

    public void reset() {
        this.queue.clear();
        this.finishLatch = null;
        this.threadPool.shutdown();
        this.threadPool = null;
        this.queue = null;
        this.isStarted = false;
    }

    public MicroTaskScheduler(String name) {
        this.name = name;
        this.queue = new LinkedBlockingQueue<>(this.queueSize);
        // Zero core threads plus a SynchronousQueue hands each task straight to an idle or new
        // thread, so all drained tasks run at the same time; idle threads exit after 60 seconds,
        // are non-daemon and all share the name MicroTaskScheduler.
        this.threadPool = new ThreadPoolExecutor(0, Integer.MAX_VALUE, 60L, TimeUnit.SECONDS, new SynchronousQueue<Runnable>(), createThreadFactory(SCHEDULER_TAG, false));
    }

    public synchronized void setExecutor(ExecutorService executorService) {
        if (this.threadPool == null) {
            return;
        }
        this.threadPool = executorService;
    }

    public MicroTaskScheduler enqueue(Runnable runnable) {
        // While start is running, offer is never attempted, so the runnable is dropped without a
        // log message.
        if (!this.isStarted && !this.queue.offer(new MicroTask(runnable))) {
            L.e(SCHEDULER_TAG, this.name + "  PoolTaskQueue is full");
        }
        return this;
    }

    // Runs every queued task on the pool and blocks until all of them have finished.
    public synchronized void start() {
        if (this.isStarted) {
            L.d(SCHEDULER_TAG, this.name + "isStarted return");
            return;
        }
        Queue<MicroTask> queue = this.queue;
        if (queue != null && this.threadPool != null) {
            this.isStarted = true;
            int size = queue.size();
            L.d(SCHEDULER_TAG, this.name + "start task size :" + size);
            // The latch is sized from the queue as it stood before draining. If a latch already
            // exists and has not yet reached zero, it is reused with whatever count it has left.
            if (this.finishLatch == null || this.finishLatch.getCount() == 0) {
                this.finishLatch = new CountDownLatch(size);
            }
            while (!this.queue.isEmpty()) {
                MicroTask task = this.queue.poll();
                task.setLatch(this.finishLatch);
                this.threadPool.execute(task);
            }
            try {
                // An empty queue gives a latch of count 0, and await returns at once; an
                // interrupted caller skips the wait and returns while tasks may still be running.
                if (!Thread.currentThread().isInterrupted()) {
                    this.finishLatch.await();
                }
                L.d(SCHEDULER_TAG, this.name + "finish");
            } catch (Exception e) {
                L.e(SCHEDULER_TAG, this.name + "finish err:" + e.getMessage());
                // Restores the interrupt flag, which await clears when it throws
                // InterruptedException.
                Thread.currentThread().interrupt();
            }
            this.isStarted = false;
        }
    }
}
