package com.calverex.smart.asynclib;

/**
 * The async library's front door.
 */
public final class Async {

    private Async() {
    }

    /**
     * Starts the runnable on a new thread of that name and priority.
     */
    public static Thread newThread(String name, Runnable runnable, int priority, boolean daemon) {
        // setDaemon must come before start, or it throws IllegalThreadStateException.
        Thread thread = new Thread(runnable, name);
        thread.setPriority(priority);
        thread.setDaemon(daemon);
        thread.start();
        return thread;
    }
}
