/*
 * Checks the thread pools of the async library. PriorityThreadPool must run queued work by
 * ITaskPriority, count submitted tasks once, and raise its core size under load. CachedWorkerPool
 * must hand out ThreadWorkers that run wrapped tasks and callables and refuse work once destroyed.
 * Latches with 5-second timeouts and the polling eventually helper keep a stuck pool from hanging
 * the suite.
 */
package com.calverex.smart.asynclib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.calverex.smart.asynclib.schedulers.io.CachedWorkerPool;
import com.calverex.smart.asynclib.schedulers.io.IOWrapCallable;
import com.calverex.smart.asynclib.schedulers.io.IOWrapperTask;
import com.calverex.smart.asynclib.schedulers.io.ThreadWorker;
import com.calverex.smart.asynclib.threadpool.ITaskPriority;
import com.calverex.smart.asynclib.threadpool.PriorityThreadPool;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class ThreadPoolsTest {

    /**
     * Fails the test if the latch has not reached zero within 5 seconds.
     */
    private static void await(CountDownLatch latch) throws InterruptedException {
        assertTrue(latch.await(5, TimeUnit.SECONDS));
    }

    /**
     * Polls up to 100 times at 20 ms, about 2 seconds, then asserts once more, so a condition that
     * turns true during the last sleep still passes.
     */
    private static void eventually(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
        }
        assertTrue(condition.getAsBoolean());
    }

    /**
     * The local class implements both Runnable and ITaskPriority, so the pool can read the
     * priority from the same object it runs.
     */
    private static Runnable prioritized(int priority, Runnable work) {
        class Prioritized implements Runnable, ITaskPriority {
            @Override
            public void run() {
                work.run();
            }

            @Override
            public int priority() {
                return priority;
            }
        }
        return new Prioritized();
    }

    @Test
    public void priorityPoolRunsQueuedTasksByPriority() throws Exception {
        try (PriorityThreadPool pool = new PriorityThreadPool(1, "priority")) {
            CountDownLatch gate = new CountDownLatch(1);
            List<String> order = Collections.synchronizedList(new ArrayList<>());
            // The pool has one thread, and this task blocks on the gate, so the next three tasks
            // wait in the queue together.
            pool.execute(() -> {
                try {
                    gate.await();
                } catch (InterruptedException ignored) {
                }
            });
            pool.execute(prioritized(ITaskPriority.LOW_LEVEL, () -> order.add("low")));
            pool.execute(() -> order.add("plain"));
            Future<?> high = pool.submit(prioritized(ITaskPriority.HIGH_LEVEL, () -> order.add("high")));
            gate.countDown();
            high.get(5, TimeUnit.SECONDS);
            eventually(() -> order.size() == 3);
            // Queued tasks run high, plain, low: a task without ITaskPriority sorts between
            // HIGH_LEVEL and LOW_LEVEL, and submit keeps the priority of the Runnable it wraps.
            assertEquals(List.of("high", "plain", "low"), order);
            eventually(() -> pool.countAllTasks() == 0);
        }
    }

    @Test
    public void priorityPoolCountsSubmittedTaskOnce() throws Exception {
        try (PriorityThreadPool pool = new PriorityThreadPool(2, "count")) {
            for (int i = 0; i < 5; i++) {
                // Each submit is awaited before the next, and the count still falls to zero, so a
                // submitted task is not counted twice.
                pool.submit(() -> { }).get(5, TimeUnit.SECONDS);
            }
            assertEquals("done", pool.submit(() -> "done").get(5, TimeUnit.SECONDS));
            eventually(() -> pool.countAllTasks() == 0);
        }
    }

    @Test
    public void priorityPoolGrowsUnderLoad() throws Exception {
        try (PriorityThreadPool pool = new PriorityThreadPool(2, "grow")) {
            CountDownLatch gate = new CountDownLatch(1);
            CountDownLatch ran = new CountDownLatch(6);
            for (int i = 0; i < 6; i++) {
                pool.execute(() -> {
                    try {
                        gate.await();
                    } catch (InterruptedException ignored) {
                    }
                    ran.countDown();
                });
            }
            // The pool was built with 2 but reports a core size of 3 once six tasks are blocked on
            // the gate.
            assertEquals(3, pool.getCorePoolSize());
            gate.countDown();
            await(ran);
        }
    }

    @Test
    public void cachedWorkerPoolRunsSubmittedWork() throws Exception {
        CachedWorkerPool pool = new CachedWorkerPool(2, "io");
        CountDownLatch ran = new CountDownLatch(1);
        ThreadWorker worker = pool.get();
        // IOWrapperTask ties the work to its worker and pool; execute returns true when the worker
        // accepts it.
        assertTrue(worker.execute(new IOWrapperTask(worker, pool, ran::countDown)));
        await(ran);

        ThreadWorker second = pool.get();
        Future<String> result = second.submit(new IOWrapCallable<>(() -> "io result", pool, second));
        assertEquals("io result", result.get(5, TimeUnit.SECONDS));
        // The pool's active task list empties once both pieces of work have finished.
        eventually(() -> pool.getActiveTasks().isEmpty());

        worker.destroy();
        // A destroyed worker must refuse new work, so execute returns false.
        assertTrue(!worker.execute(new IOWrapperTask(worker, pool, () -> { })));
    }
}
