package com.calverex.sdk.matterlib;

/**
 * Settings of the connection heartbeat.
 */
public final class HeartbeatConfig {
    private HeartbeatConfig() {
    }

    /** Seconds between two heartbeats (reads of each connected device's vendor id); starts them. */
    public static void setHeartbeatTimeout(int seconds) {
        HeartbeatManager.setHeartbeatInterval(seconds);
        HeartbeatManager.getInstance().startHeartbeat();
    }
}
