/*
 * Runs activation tasks through a two-thread pool, gated by a concurrency limit of 1, and holds
 * other tasks in a FIFO pending queue. addTask reports the task's device, then either submits the
 * task at once (status RUNNING and a free slot) or queues it. start switches to RUNNING, rebuilds
 * the executor if needed and drains the queue up to the limit. After a task finishes, its finally
 * block frees the slot and calls scheduleNext, which pulls the next queued task. cancelAll moves
 * to FINISHED, cancels and clears the queued tasks and shuts the executor down, so nothing runs
 * again until start.
 */
package com.calverex.sdk.config.service.activator.parallel.task;

import android.text.TextUtils;

import com.calverex.sdk.hardware.ActivatorDeviceReporter;
import com.calverex.sdk.hardware.ActivatorTask;
import com.calverex.sdk.hardware.TaskLock;
import com.calverex.smart.android.common.utils.L;
import com.calverex.smart.sdk.bean.MultiModeActivatorBean;

import java.util.Iterator;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class TaskQueue {
    public static final String TAG = "Act_Parallel_TaskQueue";

    /**
     * Compared with runningCount before each submission, so with 1 the queue hands tasks to the
     * executor one at a time.
     */
    public final int concurrency = 1;
    public ThreadPoolExecutor executor;
    /**
     * Raised in executeTask before submission and lowered in the task's finally block, so it
     * counts submitted tasks that have not yet finished.
     */
    public AtomicInteger runningCount = new AtomicInteger(0);
    public final Queue<ActivatorTask> pendingTasks = new LinkedBlockingQueue<>();
    /**
     * This class never adds to this list; it only clears it in cancelAll and removes entries in
     * removeTaskId.
     */
    public List<String> taskIds = new CopyOnWriteArrayList<>();
    /**
     * Stays PENDING until start, so tasks added earlier only wait in pendingTasks.
     */
    public Status status = Status.PENDING;
    public final TaskLock lock = new TaskLock();

    public TaskQueue() {
        executor = newExecutor();
    }

    private static ThreadPoolExecutor newExecutor() {
        return new ThreadPoolExecutor(2, 2, 0, TimeUnit.MILLISECONDS,
                new LinkedBlockingQueue<>());
    }

    public void addTask(ActivatorTask task) {
        if (null != task) {
            MultiModeActivatorBean mdb = task.getActivatorBean();
            if (mdb != null) {
                ActivatorDeviceReporter.getInstance()
                        .reportDevice(mdb.token, mdb.deviceType, mdb.uuid, mdb.productId,
                                mdb.mac, mdb.address, mdb.extendsData);
            }
        }

        // The device report above happens whether the task runs now or is queued; a null task is
        // ignored by executeTask but makes offer throw NullPointerException.
        if (status == Status.RUNNING && runningCount.get() < concurrency) {
            executeTask(task);
        } else {
            boolean success = pendingTasks.offer(task);
            L.i(TAG, "add task success = " + success);
        }
    }

    /**
     * Called from every finished task; poll returns null on an empty queue and executeTask ignores
     * null, so the chain simply stops.
     */
    public final void scheduleNext() {
        if (status == Status.RUNNING && runningCount.get() < concurrency) {
            ActivatorTask nextTask = pendingTasks.poll();
            executeTask(nextTask);
        }
    }

    /**
     * Removes only the first queued task with a matching id; a task already handed to the executor
     * is not affected.
     */
    public boolean removeTask(String deviceId) {
        synchronized (pendingTasks) {
            for (ActivatorTask task : pendingTasks) {
                if (TextUtils.equals(deviceId, task.getId())) {
                    pendingTasks.remove(task);
                    return true;
                }
            }
        }
        return false;
    }

    public void start() {
        status = Status.RUNNING;
        // cancelAll shut the executor down; a new start runs on a new one.
        if (executor == null || executor.isShutdown()) {
            executor = newExecutor();
        }
        if (pendingTasks.isEmpty()) {
            L.i(TAG, "tasks is empty");
            return;
        }

        // With nothing running, this submits one task; the rest follow one by one through
        // scheduleNext.
        while (runningCount.get() < concurrency && !pendingTasks.isEmpty()) {
            ActivatorTask task = pendingTasks.poll();
            executeTask(task);
        }
    }

    public void cancelAll() {
        L.i(TAG, "TaskQueue cancelAll");
        // Setting FINISHED first stops scheduleNext, which a still-finishing task may call, from
        // pulling more work.
        status = Status.FINISHED;
        if (taskIds != null) {
            taskIds.clear();
        }

        synchronized (pendingTasks) {
            // Only queued tasks get cancel(); a task already on the executor is left to the
            // interrupt from shutdownNow.
            for (ActivatorTask task : pendingTasks) {
                task.cancel();
            }
            pendingTasks.clear();
        }

        executor.shutdown();
        try {
            // Waits at most 100 ms for the running task, then interrupts the worker threads.
            if (!executor.awaitTermination(100, TimeUnit.MILLISECONDS)) {
                executor.shutdownNow();
            }
            // Left non-null if the wait is interrupted; start() makes a new one either way.
            executor = null;
        } catch (InterruptedException e) {
            L.i(TAG, "shut down executor e -> " + e.getMessage());
        }
    }

    public final void executeTask(ActivatorTask task) {
        if (null == task) {
            return;
        }
        runningCount.incrementAndGet();
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    L.i(TAG, "run ====== " + task.getId());
                    task.run();
                } catch (Exception e) {
                    L.i(TAG, "happened exception " + e.getMessage());
                } finally {
                    // The finally block runs even when task.run throws, so a failing task still
                    // frees its slot and starts the next one.
                    runningCount.decrementAndGet();
                    scheduleNext();
                }
            }
        });
    }

    public static enum Status {
        PENDING, RUNNING, FINISHED
    }

    public List<String> getTaskIds() {
        return taskIds;
    }

    public void removeTaskId(String id) {
        taskIds.remove(id);
    }
}
