package com.calverex.smart.asynclib.threadpool;

/**
 * Tasks can decide scheduling priority by implement this interface
 */
public interface ITaskPriority {

    /**
     * Priority for high level task. This can be defined as less than 50.
     * In this level task should be execute firstly.
     *
     */
    int HIGH_LEVEL = 1;

    /**
     * Priority for middle level task. This can be defined as about 50.
     * In this level task can be executed earlier.
     *
     */
    int MIDDLE_LEVEL = 50;

    /**
     * Priority for low level task. This can be defined as more than 50.
     * In this level task should be executed last.
     *
     */
    int LOW_LEVEL = 100;

    /**
     * Smaller values run first, because the pool's comparator orders tasks by ascending priority.
     * Values are subtracted there, so keep them small enough not to overflow.
     */
    int priority();

}
