package com.calverex.smart.asynclib.threadpool;

import com.calverex.smart.asynclib.schedulers.ITaskTracker;

/**
 * This works together with PriorityThreadPool.CustomComparator.
 * Compare two task and decide execution order by priority
 *
 */
public class PriorityRunnable extends TaskTrackerRunnable implements ITaskPriority, ITaskTracker {

    private int taskPriority = ITaskPriority.MIDDLE_LEVEL;

    private final Runnable delegate;

    /**
     * Explicit priority overrides whatever the delegate reports.
     */
    public PriorityRunnable(Runnable delegate, int priority) {
        this.delegate = delegate;
        taskPriority = priority;
    }

    /**
     * Without ITaskPriority on the delegate, the priority stays MIDDLE_LEVEL, as in
     * PriorityFutureTask.
     */
    public PriorityRunnable(Runnable delegate) {
        if (delegate instanceof ITaskPriority) {
            this.taskPriority = ((ITaskPriority) delegate).priority();
        }
        this.delegate = delegate;
    }

    @Override
    public int priority() {
        return taskPriority;
    }

    @Override
    public void run() {
        delegate.run();
    }

    @Override
    public String taskClassName() {
        return delegate.getClass().getName();
    }
}
