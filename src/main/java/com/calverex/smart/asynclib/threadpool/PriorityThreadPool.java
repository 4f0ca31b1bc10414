/*
 * A ThreadPoolExecutor whose unbounded queue orders tasks by ITaskPriority and whose core size is
 * raised once when too many tasks are pending. The newTaskFor overloads count each new task in
 * taskCount and call extendCoreThreadIfNeeded. afterExecute lowers the count, reports timings to
 * ThreadPoolManager and calls resetCoreThreadIfNeeded. The two checks share restrictWorkerSize and
 * flushBlock, both updated with compare-and-set so that concurrent callers act once. Each instance
 * joins a static weak registry read by getAllActivePool.
 */
package com.calverex.smart.asynclib.threadpool;

import androidx.camera.core.impl.utils.executor.ExecutorServiceCompat;

import com.calverex.smart.asynclib.AsyncLog;
import com.calverex.smart.asynclib.ThreadPoolManager;
import com.calverex.smart.asynclib.schedulers.CustomThreadFactory;
import com.calverex.smart.asynclib.schedulers.ITaskTracker;

import java.util.Comparator;
import java.util.HashSet;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.RunnableFuture;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Smart priority thread pool.
 * PriorityThreadPool is a customized thread pool which will extend their
 * core thread size automatically while task schedule rate reaches a threshold.
 *
 */
public class PriorityThreadPool extends ThreadPoolExecutor implements AutoCloseable {

    private static final String TAG = "PriorityComputationThread";

    private final String name;

    /**
     * Tasks now on a worker thread, filled in beforeExecute and emptied in afterExecute; the value
     * is only a placeholder.
     */
    private final ConcurrentHashMap<Runnable, Object> runningTasks = new ConcurrentHashMap<>();

    /**
     * Baseline size from the constructor; extension multiplies it and reset restores
     * restrictWorkerSize to it.
     */
    private final int originRestrictWorkerSize;

    /**
     * Current limit; equals the baseline until an extension swaps in the larger size.
     */
    private final AtomicInteger restrictWorkerSize;

    /**
     * Tasks created by newTaskFor and not yet finished, so queued plus running.
     */
    private final AtomicInteger taskCount = new AtomicInteger(0);

    /**
     * While set, extendCoreThreadIfNeeded does nothing; only resetCoreThreadIfNeeded clears it.
     */
    private final AtomicBoolean flushBlock = new AtomicBoolean(false);


    /**
     * Weak keys let an unreferenced pool drop out without an explicit unregister.
     */
    private static final WeakHashMap<PriorityThreadPool, Object> pools = new WeakHashMap<>();
    private final static Object PRESENT = new Object();

    public PriorityThreadPool(int originRestrictWorkerSize, String poolName) {
        // Core and max start equal and the queue is unbounded, so the pool grows only in
        // extendCoreThreadIfNeeded, which raises the maximum and then the core size.
        super(
                originRestrictWorkerSize,
                originRestrictWorkerSize,
                60L,
                TimeUnit.SECONDS,
                new PriorityBlockingQueue<>(11, new CustomComparator()),
                new CustomThreadFactory(TAG, Thread.MAX_PRIORITY),
                (r, executor) -> {
                    // The handler only logs, so a rejected task is dropped with no exception to
                    // the caller.
                    AsyncLog.asyncLog.e(TAG, "priority thread pool happened reject execution!!");
                });
        name = poolName;
        this.originRestrictWorkerSize = originRestrictWorkerSize;
        this.restrictWorkerSize = new AtomicInteger(originRestrictWorkerSize);
        // Idle core threads also end after 60 seconds, so an idle pool can hold no threads.
        allowCoreThreadTimeOut(true);
        register(this);
    }

    private void extendCoreThreadIfNeeded() {
        if (!flushBlock.get()) {
            int currentTaskCount = taskCount.get();
            int currentCoreSize = getCorePoolSize();

            // Nothing happens unless tasks outnumber core threads.
            if(currentTaskCount > currentCoreSize) {
                // Checking if current thread size beyond origin restriction or not
                if(currentCoreSize <= originRestrictWorkerSize) {
                    // With baseline 4 and 7 tasks the ratio is (7 - 4) / 4 = 0.75; if the
                    // threshold is at most that and the extend factor is 0.5, the new size is
                    // (int)(4 * 1.5 + 0.5) = 6.
                    if (((float) (currentTaskCount - originRestrictWorkerSize) / originRestrictWorkerSize)
                            >= ThreadPoolManager.getParallelOverThreshold()) {
                        int expectedCoreSize = (int) (originRestrictWorkerSize * (ThreadPoolManager.getExtendParallelCPT() + 1) + 0.5f);
                        // The swap only succeeds from the baseline, so one caller extends and no
                        // further extension happens until a reset.
                        if(restrictWorkerSize.compareAndSet(originRestrictWorkerSize, expectedCoreSize)) {
                            // The maximum is raised first: a core size above it is refused.
                            setMaximumPoolSize(expectedCoreSize);
                            setCorePoolSize(expectedCoreSize);
                            ThreadPoolManager.sInstance.extendCoreThreadLog(this);
                        }
                    }
                } else if(currentCoreSize >= restrictWorkerSize.get()) {
                    // Already extend core size, now checking if it need to flush task
                    if(!flushBlock.get() &&
                    currentTaskCount >= restrictWorkerSize.get() + ThreadPoolManager.getParallelOverLimitSize()
                    && flushBlock.compareAndSet(false, true)) {
                        // Reached once per block, since compareAndSet lets only one caller flip
                        // flushBlock.
                        ThreadPoolManager.sInstance.threadPoolBlockLog(this);
                    }
                }
            }
        }
    }

    /**
     * Get all priority thread pool instances
     * @return taskExecutorInstances
     */
    public static Set<PriorityThreadPool> getAllActivePool() {
        // WeakHashMap is not thread-safe, so the copy is made under the same class lock as
        // register and callers get a snapshot.
        synchronized (PriorityThreadPool.class) {
            return new HashSet<>(pools.keySet());
        }
    }

    private static void register(PriorityThreadPool instance) {
        synchronized (PriorityThreadPool.class) {
            pools.put(instance, PRESENT);
        }
    }

    @SuppressWarnings("IntegerDivisionInFloatingPointContext")
    private void resetCoreThreadIfNeeded() {
        // if enough workers are free, then reset restrict worker size with default value
        int currentRestrictWorkerSize = restrictWorkerSize.get();
        int currentTaskCount = taskCount.get();

        // Runs when blocked, or when extended while fewer tasks than the baseline remain.
        if(flushBlock.get() || (currentRestrictWorkerSize > originRestrictWorkerSize && currentTaskCount < originRestrictWorkerSize)) {
                // With baseline 4 and 1 task, free is (4 - 1) / 1 = 3; zero tasks give 1, which
                // also avoids dividing by zero.
                float free = currentTaskCount == 0? 1f:
                        ((float)(originRestrictWorkerSize - currentTaskCount) / currentTaskCount);

                    if(free >= ThreadPoolManager.getParallelOverThreshold()
                            && restrictWorkerSize.compareAndSet(currentRestrictWorkerSize, originRestrictWorkerSize)) {
                        flushBlock.set(false);
                        ThreadPoolManager.sInstance.resetCoreThreadLog(this);
                    }
        }
    }

    @Override
    public void afterExecute(Runnable r, Throwable t) {
        // Pairs with the increment in newTaskFor.
        taskCount.decrementAndGet();
        runningTasks.remove(r);
        super.afterExecute(r, t);

        if(r instanceof PriorityRunnable) {
            ((PriorityRunnable) r).finishTime = System.currentTimeMillis();
            ThreadPoolManager.sInstance.measureTask((ITaskTracker) r, name);
        } else if(r instanceof PriorityFutureTask) {
            ((PriorityFutureTask<?>) r).tracker.finishTime = System.currentTimeMillis();
            ThreadPoolManager.sInstance.measureTask((ITaskTracker) r, name);
        }

        // Checked after the decrement so the lowered count is used.
        resetCoreThreadIfNeeded();
    }

    @Override
    public void beforeExecute(Thread t, Runnable r) {
        super.beforeExecute(t, r);
        // Recorded so getRunningTasks can still report a task after it leaves the queue.
        runningTasks.put(r, PriorityThreadPool.this);

        if(r instanceof PriorityRunnable) {
            ((PriorityRunnable) r).startTime = System.currentTimeMillis();
        } else if(r instanceof PriorityFutureTask) {
            ((PriorityFutureTask<?>) r).tracker.startTime = System.currentTimeMillis();
        }
    }

    @Override
    public void close() {
        // Lets the pool be used in try-with-resources.
        ExecutorServiceCompat.close(this);
    }

    @SuppressWarnings("unused")
    public int countAllTasks() {
        return taskCount.get();
    }

    @Override
    public void execute(Runnable command) {
        // A task from submit() was wrapped and counted by newTaskFor already; every other execute
        // is wrapped in a PriorityRunnable, so the queue always holds ITaskPriority items and each
        // task is counted once.
        super.execute(command instanceof PriorityFutureTask ? command : this.newTaskFor(command));
    }

    public Set<Runnable> getRunningTasks() {
        // Despite the name, the set holds queued tasks as well as running ones.
        Set<Runnable> all = new HashSet<>(getQueue());
        all.addAll(runningTasks.keySet());
        return all;
    }

    public static class CustomComparator implements Comparator<Runnable> {

        private CustomComparator() {}

        @Override
        public int compare(Runnable r1, Runnable r2) {
            if(r1 instanceof ITaskPriority && r2 instanceof ITaskPriority){
                // Lower numbers sort first: HIGH_LEVEL against LOW_LEVEL gives 1 - 100 = -99, so
                // the high task is taken first. Items without ITaskPriority compare as equal.
                return ((ITaskPriority) r1).priority() - ((ITaskPriority) r2).priority();
            }
            return 0;
        }
    }

    public String getWorkPoolName() {
        return name;
    }

    @Override
    public <T> RunnableFuture<T> newTaskFor(Callable<T> callable) {
        // Counted before the check so the new task is part of the comparison.
        taskCount.incrementAndGet();
        extendCoreThreadIfNeeded();
        return new PriorityFutureTask<>(callable);
    }

    @SuppressWarnings("unused")
    @Override
    public <T> RunnableFuture<T> newTaskFor(Runnable runnable, T value) {
        taskCount.incrementAndGet();
        extendCoreThreadIfNeeded();
        return new PriorityFutureTask<>(runnable, value);
    }

    /**
     * Not an override; execute uses it to wrap plain Runnables.
     */
    public Runnable newTaskFor(Runnable runnable) {
        taskCount.incrementAndGet();
        extendCoreThreadIfNeeded();
        return new PriorityRunnable(runnable);
    }
}
