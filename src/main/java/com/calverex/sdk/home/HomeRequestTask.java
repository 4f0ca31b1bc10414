package com.calverex.sdk.home;

import java.util.concurrent.CountDownLatch;

/**
 * The base of the requests a compose request runs: each counts the shared latch down once when its
 * answer (or failure) is handled.
 */
public class HomeRequestTask {

    /**
     * Volatile so that a latch set on one thread is seen by the callback thread that completes the
     * request.
     */
    private volatile CountDownLatch latch;

    public void setLatch(CountDownLatch latch) {
        this.latch = latch;
    }

    /**
     * Does nothing when no latch is set. Each request must call this exactly once per answer or
     * failure, or the shared count is off.
     */
    public void complete() {
        CountDownLatch countDownLatch = latch;
        if (countDownLatch != null) {
            countDownLatch.countDown();
        }
    }
}
