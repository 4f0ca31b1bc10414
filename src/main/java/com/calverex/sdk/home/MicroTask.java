/*
 * Wraps a Runnable so that running it also counts down an optional CountDownLatch, which lets
 * MicroTaskScheduler wait for a batch; the name only appears in the debug log.
 */
package com.calverex.sdk.home;

import com.calverex.smart.android.common.utils.L;

import java.util.concurrent.CountDownLatch;

public class MicroTask implements Runnable {
    public static final String TAG = "MicroTask";
    public CountDownLatch latch;
    public String name = "";
    public Runnable task;

    public MicroTask(Runnable task) {
        this.task = task;
    }

    public MicroTask(Runnable task, CountDownLatch latch) {
        this.task = task;
        this.latch = latch;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public void run() {
        L.d(TAG, this.name + ":run");
        try {
            this.task.run();
        } finally {
            CountDownLatch countDownLatch = this.latch;
            if (countDownLatch != null) {
                countDownLatch.countDown();
            }
        }
    }

    public void setLatch(CountDownLatch countDownLatch) {
        this.latch = countDownLatch;
    }
}
