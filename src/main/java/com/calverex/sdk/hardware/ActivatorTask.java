/*
 * Wraps a pairing job with the id and pairing bean it was queued under, so a queue can find it by
 * id and skip it once cancelled.
 */
package com.calverex.sdk.hardware;

import com.calverex.smart.sdk.bean.MultiModeActivatorBean;

/**
 * One device's pairing job in a queue: runs its work once, unless cancelled before.
 */
public class ActivatorTask implements Runnable {
    private final String id;
    private final MultiModeActivatorBean activatorBean;
    private final Runnable work;
    private volatile boolean cancelled;

    public ActivatorTask(String id, MultiModeActivatorBean activatorBean, Runnable work) {
        this.id = id;
        this.activatorBean = activatorBean;
        this.work = work;
    }

    public String getId() {
        return id;
    }

    public MultiModeActivatorBean getActivatorBean() {
        return activatorBean;
    }

    @Override
    public void run() {
        // The flag is checked only at the start: cancel before run skips the work, but cancel
        // during run does not stop it.
        if (!cancelled) {
            work.run();
        }
    }

    public void cancel() {
        cancelled = true;
    }
}
