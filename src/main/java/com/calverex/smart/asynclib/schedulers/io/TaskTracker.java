/*
 * Holds wall-clock millisecond timestamps for one task, where a zero start or finish means not
 * reached yet, and derives wait time, run time and a state line from them. Subclasses set
 * startTime and finishTime; className is set only by the name constructor.
 */
package com.calverex.smart.asynclib.schedulers.io;

import com.calverex.smart.asynclib.schedulers.ITaskTracker;

public class TaskTracker implements ITaskTracker {
    public long createdTime = System.currentTimeMillis();
    public long startTime = 0;
    public long finishTime = 0;

    private String className;

    private int state = STATE_WAIT;

    public TaskTracker() {
    }


    public TaskTracker(String name) {
        className = name;
    }

    @Override
    public long costTime() {
        // Start 1000 and finish 1250 give 250 ms.
        return finishTime - startTime;
    }

    @Override
    public String statePrint() {
        String statistics = "";
        // Derived on each call: both stamps give finish, only start gives running, and neither
        // leaves the stored state, initially waiting.
        if (finishTime > 0 && startTime > 0) {
            state = STATE_FINISH;
        } else if ( startTime > 0) {
            state = STATE_RUNNING;
        }

        switch (state) {
            case STATE_FINISH:
                statistics = "finish " + "createTime: " + createdTime + " waitTime: " + waitTime() + " costTime: "+ costTime();
                break;
            case STATE_RUNNING:
                statistics = "running " + "createTime: " + createdTime + " waitTime: " + waitTime() + " costTime: "+ costTime();
                break;
            default:
                statistics = "waiting " + "createTime: " + createdTime + " waitTime: " + waitTime() + " costTime: "+ costTime();
                break;
        }

        return statistics;
    }

    @Override
    public String taskClassName() {
        return className;
    }

    @Override
    public long waitTime() {
        return startTime - createdTime;
    }
}
