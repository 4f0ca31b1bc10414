/*
 * Exposes one lazily built instance that holds four fixed-size pools. Each public execute method
 * wraps the task in a ThingRunable tagged with its pool's type, then queues it. The single pool
 * has one thread and an unbounded queue. The other three pools allow up to 128 waiting tasks and
 * differ only in what their rejection handler does when that queue is full. The backup pool's
 * handler passes its overflow to the single pool.
 */
package com.calverex.smart.android.common.task;

import com.calverex.smart.android.common.task.ThreadPoolMonitor.ThreadPoolExecutorMonitor;
import com.calverex.smart.asynclib.schedulers.CustomThreadFactory;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * The SDK's shared background pools, each named by what it does when its queue is full. All run on
 * monitored executors, so slow or long-waiting tasks are logged.
 */
public class ThingExecutor {

    /**
     * Gives at least two threads even on a one-core device; with eight cores each multi-thread
     * pool gets eight.
     */
    private static final int POOL_SIZE = Math.max(2, Runtime.getRuntime().availableProcessors());
    /**
     * Since core and maximum sizes are equal, a new task goes to an idle thread, then to this
     * queue. Once all threads are busy and 128 tasks wait, the pool's rejection handler takes
     * over.
     */
    private static final int QUEUE_SIZE = 128;

    /**
     * Because the queue is unbounded, a full queue never triggers AbortPolicy's
     * RejectedExecutionException here.
     */
    private final ThreadPoolExecutorMonitor single =
            pool("ThingSingle", 1, new LinkedBlockingQueue<>(), new ThreadPoolExecutor.AbortPolicy());
    /**
     * When the pool is saturated, the submitting thread runs the task itself, which slows the
     * caller instead of dropping work.
     */
    private final ThreadPoolExecutorMonitor callerRuns =
            pool("ThingCallerRuns", POOL_SIZE, new LinkedBlockingQueue<>(QUEUE_SIZE), new ThreadPoolExecutor.CallerRunsPolicy());
    /**
     * When the pool is saturated, the oldest waiting task is silently discarded to make room for
     * the new one.
     */
    private final ThreadPoolExecutorMonitor discardOldest =
            pool("ThingDiscardOldest", POOL_SIZE, new LinkedBlockingQueue<>(QUEUE_SIZE), new ThreadPoolExecutor.DiscardOldestPolicy());
    // A task the backup pool can't queue runs on the single-thread pool instead of being lost.
    private final ThreadPoolExecutorMonitor backup =
            pool("ThingBackup", POOL_SIZE, new LinkedBlockingQueue<>(QUEUE_SIZE), (r, executor) -> single.execute(r));

    /**
     * Holder idiom: INSTANCE and its pools are built on the first getInstance call, and class
     * initialisation makes that thread-safe.
     */
    private static final class Holder {
        private static final ThingExecutor INSTANCE = new ThingExecutor();
    }

    public static ThingExecutor getInstance() {
        return Holder.INSTANCE;
    }

    /**
     * allowCoreThreadTimeOut lets even core threads end after 60 idle seconds, so an idle pool
     * holds no threads.
     */
    private static ThreadPoolExecutorMonitor pool(String tag, int size, BlockingQueue<Runnable> queue,
                                                  RejectedExecutionHandler handler) {
        ThreadPoolExecutorMonitor executor = new ThreadPoolExecutorMonitor(tag, size, size, 60L,
                TimeUnit.SECONDS, queue, new CustomThreadFactory(tag), handler);
        executor.allowCoreThreadTimeOut(true);
        return executor;
    }

    public void executeSingleThread(Runnable runnable) {
        single.execute(new ThingRunable(ThingRunable.TYPE_SINGLE, runnable));
    }

    public void excutorCallerRunsPolicy(Runnable runnable) {
        callerRuns.execute(new ThingRunable(ThingRunable.TYPE_CALLER_RUNS, runnable));
    }

    public void excutorDiscardOldestPolicy(Runnable runnable) {
        discardOldest.execute(new ThingRunable(ThingRunable.TYPE_DISCARD_OLDEST, runnable));
    }

    public void executorBackupPolicy(Runnable runnable) {
        backup.execute(new ThingRunable(ThingRunable.TYPE_BACKUP, runnable));
    }

    /**
     * Returns the pool itself, so tasks submitted through it are not wrapped in a ThingRunable and
     * carry no type tag.
     */
    public ExecutorService getThingExecutorService() {
        return callerRuns;
    }

    /**
     * A task as handed to a pool, with the kind of pool it was given to.
     */
    public static class ThingRunable implements Runnable {

        /**
         * One tag per pool; within this class, ThingRunable only stores the tag and returns it
         * from getType.
         */
        public static final int TYPE_SINGLE = 0;
        public static final int TYPE_CALLER_RUNS = 1;
        public static final int TYPE_DISCARD_OLDEST = 2;
        public static final int TYPE_BACKUP = 3;

        private final int type;
        private final Runnable runnable;

        public ThingRunable(int type, Runnable runnable) {
            this.type = type;
            this.runnable = runnable;
        }

        public int getType() {
            return type;
        }

        public Runnable getRunnable() {
            return runnable;
        }

        @Override
        public void run() {
            // Runs on the pool's thread; any exception it throws propagates to the executor.
            runnable.run();
        }
    }
}
