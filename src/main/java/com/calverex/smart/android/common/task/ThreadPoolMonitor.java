/*
 * Wraps each task given to two executor subclasses in a timing wrapper that records when the task
 * was wrapped, when it started and when it ended. After the task runs, getMonitorMessage computes
 * the wait and run times. When either time reaches 200 ms, it builds a log line with the
 * executor's tag, the innermost task's class, the timestamps and the class names of tasks still
 * queued. Both executors implement IExecutorMonitor to supply that tag and queue. The plain pool
 * keeps the queue it was given, and the scheduled pool reads its queue by reflection during
 * construction.
 */
package com.calverex.smart.android.common.task;

import androidx.camera.core.impl.utils.executor.ExecutorServiceCompat;

import com.calverex.smart.android.common.task.ThingExecutor.ThingRunable;
import com.calverex.smart.android.common.utils.L;

import java.lang.reflect.Field;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.Future;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * This class provides the ability to monitor thread pool tasks that are executed on a lengthy period of time
 * and tasks that wait for too long. Over 200 ms is considered too long, and irregular monitor messages are recorded
 * in a log.
 */

public class ThreadPoolMonitor {

    private static final String TAG = "ThreadPoolMonitor";

    /**
     * Single threshold, in milliseconds, for both wait and run time. Because the check is a strict
     * less-than, a time of exactly 200 already counts as too long.
     */
    private static final Long MAX_TIME_IN_MS_MONITOR = 200L;

    /**
     * Lets buildMonitorMessage report on either executor type: getTag labels the message, and
     * getWorkQueue supplies the tasks still pending when a slow task finishes.
     */
    public interface IExecutorMonitor {
        String getTag();

        BlockingQueue<Runnable> getWorkQueue();
    }

    /**
     * Runnable wrapper that records its creation time when it is built at submission, times the
     * inner task, and logs at error level through L.e when buildMonitorMessage returns a message.
     */
    public static class MonitorRunnable implements Runnable {

        private final Runnable innerRun;
        private final IExecutorMonitor executor;
        /**
         * Not final because run() moves it forward after each run.
         */
        private long timeRunnableCreated;

        /**
         * Private, so wrappers are only built by the executors in this class.
         */
        private MonitorRunnable(Runnable runnable, IExecutorMonitor executor) {
            this.executor = executor;
            timeRunnableCreated = System.currentTimeMillis();
            innerRun = runnable;
        }

        /**
         * Static accessor that getMonitorMessage uses to remove one wrapper layer.
         */
        public static Runnable getInnerRunnable(MonitorRunnable runnable) {
            return runnable.innerRun;
        }

        @Override
        public void run() {
            // A null inner task makes run() a no-op with no timing. If innerRun.run() throws, the
            // exception propagates before the message and the time reset, so that run is not
            // reported here.
            if (innerRun != null) {
                long timeStart = System.currentTimeMillis();
                innerRun.run();
                long timeFinished = System.currentTimeMillis();
                String message = buildMonitorMessage(innerRun, timeRunnableCreated, timeStart, timeFinished, executor);
                if (message != null) {
                    L.e(TAG, message);
                }
                // A periodic task reuses this wrapper, so the next wait is measured from here.
                timeRunnableCreated = timeFinished;
            }
        }
    }

    /**
     * Callable counterpart of MonitorRunnable. Its creation time is final because nothing here
     * reruns a callable, and its messages go to L.i instead of L.e.
     */
    public static class MonitorCallable<V> implements Callable<V> {

        private final Callable<V> innerRun;
        private final IExecutorMonitor executor;
        private final long timeRunnableCreated;

        private MonitorCallable(Callable<V> callable, IExecutorMonitor executor) {
            this.executor = executor;
            timeRunnableCreated = System.currentTimeMillis();
            innerRun = callable;
        }

        public static Callable getInnerCallable(MonitorCallable callable) {
            return callable.innerRun;
        }

        @Override
        public V call() throws Exception {
            // The start time is taken before the null check. With a null inner callable, call()
            // returns null and logs nothing. An exception from the inner call propagates without a
            // message.
            long timeStart = System.currentTimeMillis();
            if (innerRun != null) {
                V result = innerRun.call();
                long timeFinished = System.currentTimeMillis();
                String message = buildMonitorMessage(innerRun, timeRunnableCreated, timeStart, timeFinished, executor);
                if (message != null) {
                    L.i(TAG, message);
                }
                return result;
            }
            return null;
        }
    }

    /**
     * ThreadPoolExecutor whose execute and submit overloads wrap each task before passing it to
     * the superclass, so queued and running tasks carry their timing wrapper.
     */
    public static class ThreadPoolExecutorMonitor extends ThreadPoolExecutor implements IExecutorMonitor, AutoCloseable {

        /**
         * Kept so getWorkQueue can return the constructor's queue directly, without the reflection
         * the scheduled variant needs.
         */
        private final BlockingQueue<Runnable> myWorkQueue;
        private String tag;

        public ThreadPoolExecutorMonitor(String tag, int corePoolSize, int maximumPoolSize,
                                         long keepAliveTime, TimeUnit unit,
                                         BlockingQueue<Runnable> workQueue) {
            super(corePoolSize, maximumPoolSize, keepAliveTime, unit, workQueue);
            myWorkQueue = workQueue;
            this.tag = tag;
        }

        public ThreadPoolExecutorMonitor(String tag, int corePoolSize, int maximumPoolSize,
                                         long keepAliveTime, TimeUnit unit,
                                         BlockingQueue<Runnable> workQueue,
                                         ThreadFactory threadFactory) {
            super(corePoolSize, maximumPoolSize, keepAliveTime, unit, workQueue, threadFactory);
            myWorkQueue = workQueue;
            this.tag = tag;
        }

        public ThreadPoolExecutorMonitor(String tag, int corePoolSize, int maximumPoolSize,
                                         long keepAliveTime, TimeUnit unit,
                                         BlockingQueue<Runnable> workQueue,
                                         RejectedExecutionHandler handler) {
            super(corePoolSize, maximumPoolSize, keepAliveTime, unit, workQueue, handler);
            myWorkQueue = workQueue;
            this.tag = tag;
        }

        public ThreadPoolExecutorMonitor(String tag, int corePoolSize, int maximumPoolSize,
                                         long keepAliveTime, TimeUnit unit,
                                         BlockingQueue<Runnable> workQueue,
                                         ThreadFactory threadFactory,
                                         RejectedExecutionHandler handler) {
            super(corePoolSize, maximumPoolSize, keepAliveTime, unit, workQueue, threadFactory, handler);
            myWorkQueue = workQueue;
            this.tag = tag;
        }

        @Override
        public void execute(Runnable command) {
            // A ThingRunable is rebuilt with the same getType() and its inner runnable wrapped.
            // The object the pool sees stays a ThingRunable while the timing sits inside it. Any
            // other command is wrapped directly.
            if (command instanceof ThingRunable) {
                ThingRunable thingRunable = (ThingRunable) command;
                final ThingRunable finalThingRunable = new ThingRunable(thingRunable.getType(),
                        new MonitorRunnable(thingRunable.getRunnable(), ThreadPoolExecutorMonitor.this));
                super.execute(finalThingRunable);
                return;
            }
            super.execute(new MonitorRunnable(command, ThreadPoolExecutorMonitor.this));
        }

        @Override
        public Future<?> submit(Runnable command) {
            // Same wrapping rule as execute, and the returned future completes with null.
            if (command instanceof ThingRunable) {
                ThingRunable thingRunable = (ThingRunable) command;
                final ThingRunable finalThingRunable = new ThingRunable(thingRunable.getType(),
                        new MonitorRunnable(thingRunable.getRunnable(), ThreadPoolExecutorMonitor.this));
                return super.submit(finalThingRunable);
            }
            return super.submit(new MonitorRunnable(command, ThreadPoolExecutorMonitor.this));
        }

        @Override
        public <T> Future<T> submit(Runnable command, T result) {
            // The given result is passed unchanged to the superclass, so the future still yields
            // it after the wrapped task finishes.
            if (command instanceof ThingRunable) {
                ThingRunable thingRunable = (ThingRunable) command;
                final ThingRunable finalThingRunable = new ThingRunable(thingRunable.getType(),
                        new MonitorRunnable(thingRunable.getRunnable(), ThreadPoolExecutorMonitor.this));
                return super.submit(finalThingRunable, result);
            }
            return super.submit(new MonitorRunnable(command, ThreadPoolExecutorMonitor.this), result);
        }

        @Override
        public <T> Future<T> submit(Callable<T> task) {
            // Callables are wrapped in MonitorCallable only; this overload has no ThingRunable
            // case.
            return super.submit(new MonitorCallable<>(task, ThreadPoolExecutorMonitor.this));
        }

        @Override
        public BlockingQueue<Runnable> getWorkQueue() {
            return myWorkQueue;
        }

        @Override
        public String getTag() {
            return tag;
        }

        /**
         * Implementing AutoCloseable allows try-with-resources. Closing is delegated to
         * ExecutorServiceCompat.
         */
        @Override
        public void close() {
            ExecutorServiceCompat.close(this);
        }
    }

    /**
     * ScheduledThreadPoolExecutor variant. Its constructors take no queue, so the queue is read by
     * reflection. The JDK's execute and submit on this class go through schedule, so tasks passed
     * to them are also wrapped by the overrides below.
     */
    public static class ScheduledThreadPoolExecutorMonitor extends ScheduledThreadPoolExecutor implements IExecutorMonitor, AutoCloseable  {

        private BlockingQueue<Runnable> myWorkQueue;
        private String tag;

        public ScheduledThreadPoolExecutorMonitor(String tag, int corePoolSize) {
            super(corePoolSize);
            // Runs after super, so the superclass has already created its queue for reflection to
            // read.
            initWorkQueue();
            this.tag = tag;
        }

        public ScheduledThreadPoolExecutorMonitor(String tag, int corePoolSize, ThreadFactory threadFactory) {
            super(corePoolSize, threadFactory);
            initWorkQueue();
            this.tag = tag;
        }

        public ScheduledThreadPoolExecutorMonitor(String tag, int corePoolSize,
                                                  RejectedExecutionHandler handler) {
            super(corePoolSize, handler);
            initWorkQueue();
            this.tag = tag;
        }

        public ScheduledThreadPoolExecutorMonitor(String tag, int corePoolSize, ThreadFactory threadFactory,
                                                  RejectedExecutionHandler handler) {
            super(corePoolSize, threadFactory, handler);
            initWorkQueue();
            this.tag = tag;
        }

        // Reads the private work queue of ThreadPoolExecutor via reflection
        private void initWorkQueue() {
            try {
                // Two getSuperclass steps from the runtime class reach ThreadPoolExecutor only
                // when the object's class is exactly ScheduledThreadPoolExecutorMonitor. A further
                // subclass shifts the chain by one level, and getDeclaredField then throws.
                Field field = getClass().getSuperclass().getSuperclass().getDeclaredField("workQueue");
                field.setAccessible(true);
                myWorkQueue = (BlockingQueue<Runnable>) field.get(this);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public ScheduledFuture<?> schedule(Runnable command, long delay, TimeUnit unit) {
            // With fixed-rate or fixed-delay scheduling the same wrapper runs repeatedly; its
            // creation time is reset after each run, so each later wait is measured from the end
            // of the previous run.
            return super.schedule(new MonitorRunnable(command, ScheduledThreadPoolExecutorMonitor.this), delay, unit);
        }

        @Override
        public <V> ScheduledFuture<V> schedule(Callable<V> callable, long delay, TimeUnit unit) {
            // The wrapper is built at scheduling time, so the measured wait includes the full
            // delay. A delay of 500 ms gives a wait of at least 500 and always produces a message.
            return super.schedule(new MonitorCallable<>(callable, ScheduledThreadPoolExecutorMonitor.this), delay, unit);
        }

        @Override
        public ScheduledFuture<?> scheduleAtFixedRate(Runnable command, long initialDelay, long period, TimeUnit unit) {
            // The first wait includes initialDelay. After that, the wrapper's reset makes each
            // wait about the period minus the run time. For example, a period of 1000 ms and a 100
            // ms run give about 900 ms, which is over 200 and is logged every time.
            return super.scheduleAtFixedRate(new MonitorRunnable(command, ScheduledThreadPoolExecutorMonitor.this), initialDelay, period, unit);
        }

        @Override
        public ScheduledFuture<?> scheduleWithFixedDelay(Runnable command, long initialDelay, long delay, TimeUnit unit) {
            // After the first run, each wait is about the delay itself, because the next run
            // starts that long after the previous one ended. Any delay of 200 ms or more therefore
            // produces a message on every run.
            return super.scheduleWithFixedDelay(new MonitorRunnable(command, ScheduledThreadPoolExecutorMonitor.this), initialDelay, delay, unit);
        }

        @Override
        public BlockingQueue<Runnable> getWorkQueue() {
            return myWorkQueue;
        }

        @Override
        public String getTag() {
            return tag;
        }

        @Override
        public void close() {
            ExecutorServiceCompat.close(this);
        }
    }

    /**
     * Entry point for both wrappers. Returns null when neither time reaches the threshold, and
     * callers log only a non-null message.
     */
    public static String buildMonitorMessage(Object runObject, long timeCreated, long timeBegin, long timeEnded, IExecutorMonitor executor) {
        return getMonitorMessage(runObject, timeCreated, timeBegin, timeEnded, executor);
    }

    private static String getMonitorMessage(Object runObject, long timeCreated, long timeBegin, long timeEnded, IExecutorMonitor executor) {
        // Wait runs from wrapping to start, and run time from start to end. For example, created
        // 1000, begin 1350 and end 1400 give wait 350 and run 50. The wait is not below 200, so a
        // message is built showing 0.35 and 0.05 seconds.
        long timeMonitorWait = timeBegin - timeCreated;
        long timeMonitorRun = timeEnded - timeBegin;

        if (timeMonitorWait < MAX_TIME_IN_MS_MONITOR
                && timeMonitorRun < MAX_TIME_IN_MS_MONITOR) {
            return null;
        }
        // Lists the class names of tasks still queued when the slow task ends. Null entries are
        // skipped, and each name is followed by a comma.
        StringBuilder workQueueStr = new StringBuilder();
        BlockingQueue<Runnable> workQueue = executor.getWorkQueue();
        for(Runnable run : workQueue) {
            if (run == null) {
                continue;
            }
            workQueueStr.append(run.getClass().getName()).append(",");
        }
        // Unwrap to the task that was originally submitted
        while (runObject instanceof ThingRunable || runObject instanceof MonitorRunnable || runObject instanceof MonitorCallable) {
            // ThingRunable and the monitor wrappers can nest in either order, so the loop strips
            // layers one at a time until it reaches an object of another type, whose class and
            // hash code are reported.
            if (runObject instanceof ThingRunable) {
                runObject = ((ThingRunable) runObject).getRunnable();
            } else if (runObject instanceof MonitorRunnable) {
                runObject = MonitorRunnable.getInnerRunnable((MonitorRunnable) runObject);
            } else {
                runObject = MonitorCallable.getInnerCallable((MonitorCallable) runObject);
            }
        }
        // The hash code tells apart instances of the same class, and dividing by 1000f turns
        // milliseconds into fractional seconds.
        return ("@" + executor.getTag() + " Task " + runObject.getClass().getName() + "@"
                + runObject.hashCode() + " was created at " + timeCreated + ",started at " + timeBegin + ",ended at " + timeEnded
                + ".The task waited for " + timeMonitorWait / 1000f + " seconds, executed for "
                + timeMonitorRun / 1000f + " seconds .The executor is " + executor.toString()
                + ",workQueue is [" + workQueueStr.toString() + "].");
    }

}
