/*
 * Hands out single-thread workers for IO tasks, keeping a soft limit on how many exist and lending
 * busy workers round-robin once that limit is reached. Task wrappers add themselves to tasks when
 * built and remove themselves when done, and that backlog drives the limit. A large backlog widens
 * the limit once, a backlog past the widened limit sets flushBlock, and a shrunken backlog
 * restores the original limit when an idle worker is reused. Workers move from working to idle
 * through release, and a shared evictor thread shuts down idle workers whose keep-alive has
 * passed.
 */
package com.calverex.smart.asynclib.schedulers.io;

import android.util.Log;

import com.calverex.smart.asynclib.ThreadPoolManager;
import com.calverex.smart.asynclib.schedulers.CustomThreadFactory;
import com.calverex.smart.asynclib.schedulers.ITaskTracker;

import java.util.HashSet;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

public final class CachedWorkerPool implements Runnable{

    /**
     * Dummy value for the maps used as sets (pools and tasks).
     */
    private static final Object PLACEHOLDER = new Object();
    /**
     * Weakly keyed, so a pool nothing else references drops out of eviction; guarded by the class
     * lock.
     */
    private static final WeakHashMap<CachedWorkerPool, Object> pools = new WeakHashMap<>();

    /**
     * Both the idle keep-alive and the evictor's delay and period: 60,000 ms.
     */
    private static final long keepAliveTime = TimeUnit.SECONDS.toMillis(60);


    public static final String TAG = "ASYNC_TAG";

    /**
     * Created by the first register call and shared by all pools.
     */
    private static ScheduledExecutorService evictorService;

    /**
     * Fixed for the pool's life; restrictWorkerSize returns to it once the backlog clears.
     */
    private final int originRestrictWorkerSize;
    /**
     * Either the original limit or the extended one; changed only by compareAndSet, so racing
     * threads apply a change once.
     */
    private final AtomicInteger restrictWorkerSize;
    /**
     * Incremented when get creates a worker, decremented when an expired idle worker is destroyed.
     */
    private final AtomicInteger currentWorkerCount = new AtomicInteger(0);
    private final String name;


    /**
     * Pending trackers; its size is the backlog used to extend and restore the limit.
     */
    private final ConcurrentMap<ITaskTracker, Object> tasks = new ConcurrentHashMap<>();
    private final ConcurrentLinkedQueue<ThreadWorker> idleWorkers;
    /**
     * Also the round-robin queue that get lends from once the limit is reached.
     */
    private final ConcurrentLinkedQueue<ThreadWorker> workingWorkers;

    /**
     * While set, get skips the extend and block checks; only resetCoreThreadIfNeeded clears it.
     */
    private final AtomicBoolean flushBlock = new AtomicBoolean(false);


    public CachedWorkerPool(int maxRestrictWorkerSize, String name) {
        this.name = name;
        // Zero or negative sizes fall back to the manager's default IO thread count.
        if (maxRestrictWorkerSize < 1) {
            maxRestrictWorkerSize = ThreadPoolManager.sInstance.getDefaultIoThread();
        }
        originRestrictWorkerSize = maxRestrictWorkerSize;
        restrictWorkerSize = new AtomicInteger(originRestrictWorkerSize);
        idleWorkers = new ConcurrentLinkedQueue<>();
        workingWorkers = new ConcurrentLinkedQueue<>();

        register(this);
    }

    public static Set<CachedWorkerPool> getAllActivePool() {
        synchronized (CachedWorkerPool.class) {
            // Copied under the class lock so callers can iterate while pools register or the
            // evictor sweeps.
            return new HashSet<>(pools.keySet());
        }
    }

    private static void register(CachedWorkerPool pool) {
        synchronized (CachedWorkerPool.class) {
            pools.put(pool, PLACEHOLDER);
            if (evictorService == null) {
                evictorService = Executors.newScheduledThreadPool(1, new CustomThreadFactory("AsyncRecycleThread"));
                // The sweep holds the class lock throughout, so register waits until it ends.
                evictorService.scheduleWithFixedDelay(new Runnable() {
                    @Override
                    public void run() {
                        synchronized (CachedWorkerPool.class) {
                            Log.d(TAG, "run recycle");
                            for (CachedWorkerPool pool: pools.keySet()) {
                                pool.run();
                            }
                        }
                    }
                }, keepAliveTime, keepAliveTime, TimeUnit.MILLISECONDS);
            }

        }
    }

    private void resetCoreThreadIfNeeded() {
        int currentRestrictWorkSize = restrictWorkerSize.get();
        int size = tasks.size();
        // Proceeds only when blocked, or when the limit is extended and the backlog is below the
        // original limit.
        if (!(flushBlock.get() || currentRestrictWorkSize > originRestrictWorkerSize && originRestrictWorkerSize > size)) {
            return;
        }

        // Spare original capacity per pending task: original 4 with 2 tasks gives (4-2)/2 = 1.0;
        // an empty backlog counts as 1.0.
        float ratio = size == 0 ? 1.0f : (float)(originRestrictWorkerSize - size) / size;
        if (ratio >= ThreadPoolManager.getParallelOverThreshold()
                && restrictWorkerSize.compareAndSet(currentRestrictWorkSize, originRestrictWorkerSize)) {
            flushBlock.set(false);
            ThreadPoolManager.sInstance.resetCoreThreadLog(this);
        }
    }

    /**
     * Loops until it finds a worker: an idle one first, then a new one under the limit, otherwise
     * a working one lent round-robin.
     */
    public ThreadWorker get() {
        Log.d(TAG, "current thread count: " + currentWorkerCount.get());
        while (true) {
            ThreadWorker worker;

            // poll can still return null if another thread took the last idle worker, so the loop
            // retries.
            while (!idleWorkers.isEmpty()) {
                worker = idleWorkers.poll();
                if (worker != null) {
                    Log.d(TAG, "reuse thread in idleQueue : " + worker.hashCode());
                    resetCoreThreadIfNeeded();
                    workingWorkers.offer(worker);
                    return worker;
                }
            }

            int workerCount = currentWorkerCount.get();

            if (workerCount < restrictWorkerSize.get()) {
                // A failed compareAndSet means another thread changed the count; the outer loop
                // re-reads it.
                if (currentWorkerCount.compareAndSet(workerCount, workerCount + 1)) {
                    worker = new ThreadWorker();
                    workingWorkers.offer(worker);
                    Log.d(TAG, "create new thread worker:"+ worker.hashCode());
                    return worker;
                }
            } else {
                if (!flushBlock.get()) {
                    // Extension starts only from the original value, so the limit grows at most
                    // once until restored.
                    if (restrictWorkerSize.get() == originRestrictWorkerSize) {
                        int size = tasks.size();
                        // Original 4 with 8 tasks gives (8-4)/4 = 1.0.
                        float ratio = (float) (size - originRestrictWorkerSize) / originRestrictWorkerSize;

                        if (ratio >= ThreadPoolManager.getParallelOverThreshold()) {
                            // Rounds to nearest: original 4 with an extension factor of 0.5 gives
                            // 4*1.5+0.5 = 6.5, truncated to 6.
                            int extendCoreThreadInt = (int) (originRestrictWorkerSize * (ThreadPoolManager.getExtendParallelIO() + 1.0f) + 0.5f);

                            if (restrictWorkerSize.compareAndSet(originRestrictWorkerSize, extendCoreThreadInt)) {
                                ThreadPoolManager.sInstance.extendCoreThreadLog(this);
                                // limit raised: retry so a new worker can be created
                                continue;
                            }
                        }

                    } else if (restrictWorkerSize.get() > originRestrictWorkerSize
                            && tasks.size() >= restrictWorkerSize.get() + ThreadPoolManager.getParallelOverLimitSize()) {
                        // compareAndSet makes the block log fire once per blocked period.
                        if (flushBlock.compareAndSet(false, true)) {
                            ThreadPoolManager.sInstance.threadPoolBlockLog(this);
                        }
                    }
                }
                // Poll then offer moves the lent worker to the tail, so overflow calls rotate
                // through working workers.
                worker = workingWorkers.poll();
                if (worker != null) {
                    Log.d(TAG, "reuse thread in workingQueue : " + worker.hashCode());
                    workingWorkers.offer(worker);
                    return  worker;
                }
            }
        }
    }

    /**
     * Called from the wrapper constructors, so a task is pending before it is submitted.
     */
    public void recordTask(ITaskTracker tracker) {
        tasks.put(tracker, PLACEHOLDER);
    }

    public void removeTask(ITaskTracker tracker) {
        tasks.remove(tracker);
    }

    public String getWorkPoolName() {
        return name;
    }

    public int getCoreThread() {
        return restrictWorkerSize.get();
    }

    /**
     * Live key view of the concurrent map, changing as tasks finish.
     */
    public Set<ITaskTracker> getActiveTasks() {
        return tasks.keySet();
    }

    public long now() {
        return System.currentTimeMillis();
    }

    public void release(ThreadWorker worker, TaskTracker tracker) {
        ThreadPoolManager.sInstance.measureTask(tracker, name);
        // A worker lent to several tasks sits here once, so a release finding it already moved to
        // idle only measures timing.
        if (!workingWorkers.remove(worker)) {
            return;
        }
        // A worker with queued tasks returns to the tail of workingWorkers instead.
        if (worker.tryIdleStatus()) {
            Log.d(TAG, "worker offer into idle : " + worker.hashCode());
            worker.setExpirationTime(now() + keepAliveTime);
            idleWorkers.offer(worker);
        } else {
            workingWorkers.offer(worker);
        }
    }

    public void destroyExpiredWorkers() {
        if (idleWorkers.isEmpty()) {
            return;
        }
        long now = now();
        for (ThreadWorker thread: idleWorkers) {
            // Only one thread's remove succeeds, so a worker taken by get concurrently is neither
            // destroyed nor counted down.
            if (thread.getExpirationTime() <= now && idleWorkers.remove(thread)) {
                currentWorkerCount.decrementAndGet();
                Log.d(TAG, "thread worker destroy : "+ thread.hashCode());
                thread.destroy();
            }
        }
    }

    @Override
    public void run() {
        destroyExpiredWorkers();
    }
}
