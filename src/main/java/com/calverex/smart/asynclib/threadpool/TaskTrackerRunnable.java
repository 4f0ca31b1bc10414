package com.calverex.smart.asynclib.threadpool;

import com.calverex.smart.asynclib.schedulers.io.TaskTracker;

/**
 * A Runnable that tracks its own wait and run times.
 */
public abstract class TaskTrackerRunnable extends TaskTracker implements Runnable {
}
