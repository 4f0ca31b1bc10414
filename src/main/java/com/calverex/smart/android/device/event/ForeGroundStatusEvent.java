package com.calverex.smart.android.device.event;

/**
 * A subscriber of the SDK's event bus that hears the app go to the foreground or background.
 */
public interface ForeGroundStatusEvent {
    /**
     * Called once for each change; event.isForeground() tells which way it went.
     */
    void onEvent(ForeGroundStatusModel event);
}
