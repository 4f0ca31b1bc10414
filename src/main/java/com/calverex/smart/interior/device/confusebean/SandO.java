package com.calverex.smart.interior.device.confusebean;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * A device's LAN frame sequence counter.
 */
public class SandO {
    private final AtomicInteger s = new AtomicInteger();

    /** Moves to the next sequence number and returns it. */
    public int SAdd() {
        // Atomic increment, so threads never get the same number; the first call returns 1.
        return s.incrementAndGet();
    }

    public int getS() {
        return s.get();
    }
}
