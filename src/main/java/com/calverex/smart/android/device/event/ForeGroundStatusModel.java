package com.calverex.smart.android.device.event;

/**
 * The app came to the foreground or went to the background, told on the SDK's event bus.
 */
public class ForeGroundStatusModel {
    /**
     * Final and set only in the constructor, so one event object can be shared by all subscribers.
     */
    private final boolean foreground;

    public ForeGroundStatusModel(boolean foreground) {
        this.foreground = foreground;
    }

    public boolean isForeground() {
        return foreground;
    }
}
