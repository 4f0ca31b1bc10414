package com.calverex.smart.android.base.event;

/**
 * The network became available or was lost, told on the SDK's event bus.
 */
public class NetWorkStatusEventModel {
    /**
     * True after onAvailable and false after onLost, for the default network.
     */
    private final boolean available;

    public NetWorkStatusEventModel(boolean available) {
        this.available = available;
    }

    public boolean isAvailable() {
        return available;
    }
}
