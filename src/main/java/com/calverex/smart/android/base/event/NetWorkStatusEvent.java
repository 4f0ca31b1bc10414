package com.calverex.smart.android.base.event;

/**
 * A subscriber of the SDK's event bus that hears network changes.
 */
public interface NetWorkStatusEvent {
    /**
     * Receives the event AppStatePoster posts on each change of the default network.
     */
    void onEvent(NetWorkStatusEventModel event);
}
