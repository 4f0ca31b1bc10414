/*
 * Single callback with no arguments, invoked when a server has stopped.
 */
package com.calverex.smart.android.device.callback;

public interface ServerStopListener {
    void  onStopped();
}
