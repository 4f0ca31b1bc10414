/*
 * Contract for reporting a task's wait time, run time, class name and a readable state.
 */
package com.calverex.smart.asynclib.schedulers;

public interface ITaskTracker {
    int STATE_WAIT = 0;
    int STATE_RUNNING = 1;
    int STATE_FINISH = 2;

    long costTime();

    long waitTime();

    String taskClassName();

    String statePrint();
}
