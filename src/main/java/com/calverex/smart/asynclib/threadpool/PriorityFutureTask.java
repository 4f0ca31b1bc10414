/*
 * Wraps a Runnable or Callable as a FutureTask that carries a scheduling priority and a timing
 * tracker. The priority comes from the wrapped task when it implements ITaskPriority and otherwise
 * stays MIDDLE_LEVEL. Every ITaskTracker method forwards to the tracker.
 */
package com.calverex.smart.asynclib.threadpool;

import com.calverex.smart.asynclib.schedulers.ITaskTracker;
import com.calverex.smart.asynclib.schedulers.io.TaskTracker;

import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

public class PriorityFutureTask<T> extends FutureTask<T> implements ITaskPriority, ITaskTracker {

    /**
     * Public so PriorityThreadPool can set startTime and finishTime on it directly around
     * execution.
     */
    final public TaskTracker tracker;

    int taskPriority = ITaskPriority.MIDDLE_LEVEL;

    public PriorityFutureTask(Runnable runnable, T result) {
        super(runnable, result);
        if (runnable instanceof ITaskPriority) {
            this.taskPriority = ((ITaskPriority) runnable).priority();
        }
        // Named after the wrapped task's class, not this wrapper's.
        this.tracker = new TaskTracker(runnable.getClass().getName());
    }

    public PriorityFutureTask(Callable<T> callable) {
        super(callable);
        if (callable instanceof ITaskPriority) {
            this.taskPriority = ((ITaskPriority) callable).priority();
        }
        tracker = new TaskTracker(callable.getClass().getName());
    }

    @Override
    public long costTime() {
        return tracker.costTime();
    }

    @Override
    public int priority() {
        return taskPriority;
    }

    @Override
    public String statePrint() {
        return tracker.statePrint();
    }

    @Override
    public String taskClassName() {
        return tracker.taskClassName();
    }

    @Override
    public long waitTime() {
        return tracker.waitTime();
    }

}
