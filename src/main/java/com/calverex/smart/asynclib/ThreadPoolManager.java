/*
 * Shared singleton that holds thread pool tuning constants and logs diagnostics for two pool
 * types, CachedWorkerPool and PriorityThreadPool. measureTask reports tasks whose wait or run time
 * reaches a threshold, and the extend and reset methods log changes to core thread counts. The
 * block log methods start a separate thread that dumps the blocked pool's tasks, followed by the
 * core thread count and task count of every other active pool. All output goes through AsyncLog at
 * error level.
 */
package com.calverex.smart.asynclib;

import com.calverex.smart.asynclib.schedulers.ITaskTracker;
import com.calverex.smart.asynclib.schedulers.io.CachedWorkerPool;
import com.calverex.smart.asynclib.threadpool.PriorityThreadPool;

import java.util.Iterator;
import java.util.Set;

public class ThreadPoolManager {

    private static final String TAG = "ASYNC_TPM";
    private static final int DEFAULT_IO_THREAD = 20;

    // 单个任务阻塞的阈值
    private static final long COST_TIME_LIMIT = 6000;
    private static final int PARALLEL_OVER_LIMIT_SIZE = 5;
    // CPT/IO线程池扩容的比例
    private static final float EXTEND_PARALLEL_CPT = 0.3F;
    private static final float EXTEND_PARALLEL_IO = 0.5F;
    // 该值表示超过阈值多少百分比
    private static final float PARALLEL_OVER_THRESHOLD = 0.1F;
    /**
     * Both time limits are 6000 and are compared with >=, in the unit the log text calls millis.
     */
    private static final long WAIT_TIME_LIMIT = 6000;

    public static final ThreadPoolManager sInstance = new ThreadPoolManager();

    /**
     * 记录等待或执行时间超过阈值的任务
     */
    public void measureTask(ITaskTracker tracker, String poolName) {

        // A waitTime of 6000 is logged and 5999 is not. Wait and cost are checked separately, so
        // one task can produce two log lines.
        if (tracker.waitTime() >= WAIT_TIME_LIMIT) {
            AsyncLog.asyncLog.e(TAG, "task: " + tracker.taskClassName() + " in " + poolName + " wait over " + tracker.waitTime() + " millis");
        }

        if (tracker.costTime() >= COST_TIME_LIMIT) {
            AsyncLog.asyncLog.e(TAG, "task: " + tracker.taskClassName() + " in " + poolName + " cost over " + tracker.costTime() + " millis");
        }
    }

    /**
     * This instance getter returns a static constant, so the result is always 20.
     */
    public int getDefaultIoThread() {
        return DEFAULT_IO_THREAD;
    }

    /**
     * These static getters only expose constants, and nothing in this class reads them.
     */
    public static int getParallelOverLimitSize() {
        return PARALLEL_OVER_LIMIT_SIZE;
    }

    public static float getExtendParallelCPT() {
        return EXTEND_PARALLEL_CPT;
    }

    public static float getExtendParallelIO() {
        return EXTEND_PARALLEL_IO;
    }

    public static float getParallelOverThreshold() {
        return PARALLEL_OVER_THRESHOLD;
    }

    /**
     * 扩容时打印线程池信息
     */
    public void extendCoreThreadLog(CachedWorkerPool workerPool) {
        AsyncLog.asyncLog.e(TAG, "Thread pool : " + workerPool.getWorkPoolName() + " extend core thread nums");
    }

    public void extendCoreThreadLog(PriorityThreadPool workerPool) {
        AsyncLog.asyncLog.e(TAG, "Thread pool : " + workerPool.getWorkPoolName() + " extend core thread nums");
    }

    public void resetCoreThreadLog(CachedWorkerPool workerPool) {
        AsyncLog.asyncLog.e(TAG, "Thread pool : " + workerPool.getWorkPoolName() + " rest core thread nums");
    }

    public void resetCoreThreadLog(PriorityThreadPool workerPool) {
        AsyncLog.asyncLog.e(TAG, "Thread pool : " + workerPool.getWorkPoolName() + " rest core thread nums");
    }

    public void threadPoolBlockLog(final CachedWorkerPool pool) {
        // The report is built and logged on a new thread, so the caller returns without waiting
        // for the iteration and formatting to finish.
        Async.newThread("asyncprintLog", new Runnable() {
            @Override
            public void run() {
                AsyncLog.asyncLog.e(TAG, "thread pool " + pool.getWorkPoolName() + " happened task block!!");
                StringBuilder sb = new StringBuilder();
                // The blocked pool's active tasks are read when the new thread runs, not when this
                // method was called.
                for (Iterator<ITaskTracker> iter = pool.getActiveTasks().iterator(); iter.hasNext(); ) {
                    ITaskTracker item = iter.next();
                    sb.append(" task info: ");
                    sb.append(item.taskClassName());
                    sb.append("\n state: ");
                    sb.append(item.statePrint());
                    sb.append('\n');
                }
                sb.append("thread pool load balancing:");
                for (Iterator<CachedWorkerPool> iter = CachedWorkerPool.getAllActivePool().iterator(); iter.hasNext(); ) {
                    CachedWorkerPool item = iter.next();
                    // The reference comparison skips the blocked pool itself, because its tasks
                    // are already listed above.
                    if (item != pool) {
                        sb.append("thread pool ");
                        sb.append(item.getWorkPoolName());
                        sb.append(" has core thread ");
                        sb.append(item.getCoreThread());
                        sb.append(", tasks size:");
                        sb.append(item.getActiveTasks().size());
                        sb.append('\n');
                    }
                }
                AsyncLog.asyncLog.e(TAG, sb.toString());
            }
        }, 5, true);
    }

    public void threadPoolBlockLog(final PriorityThreadPool pool) {
        // The set is fetched on the calling thread and iterated later on the new thread, whereas
        // the CachedWorkerPool variant fetches its tasks only inside the new thread.
        final Set<Runnable> runnables = pool.getRunningTasks();
        Async.newThread("asyncprintLog", new Runnable() {
            @Override
            public void run() {
                AsyncLog.asyncLog.e(TAG, "thread pool " + pool.getWorkPoolName() + " happened task block!!");
                StringBuilder sb = new StringBuilder();
                for (Iterator<Runnable> iter = runnables.iterator(); iter.hasNext(); ) {
                    Runnable item = iter.next();
                    // Only runnables that implement ITaskTracker are described, and others are
                    // skipped without producing a line.
                    if (item instanceof ITaskTracker) {
                        ITaskTracker tracker = (ITaskTracker) item;
                        sb.append("task info: ");
                        sb.append(tracker.taskClassName());
                        sb.append("\n state:");
                        sb.append(tracker.statePrint());
                        sb.append('\n');
                    }
                }
                sb.append("thread pool load balancing:");
                for (Iterator<PriorityThreadPool> iter = PriorityThreadPool.getAllActivePool().iterator(); iter.hasNext(); ) {
                    PriorityThreadPool item = iter.next();
                    if (item != pool) {
                        sb.append("thread pool ");
                        sb.append(item.getWorkPoolName());
                        sb.append(" has core thread ");
                        // The core size and total task count come from PriorityThreadPool's own
                        // methods, unlike getCoreThread and getActiveTasks, which are used for
                        // CachedWorkerPool.
                        sb.append(item.getCorePoolSize());
                        sb.append(", tasks size:");
                        sb.append(item.countAllTasks());
                        sb.append('\n');
                    }
                }

                AsyncLog.asyncLog.e(TAG, sb.toString());
            }
        }, 5, true);
    }
}
