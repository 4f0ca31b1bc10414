package com.calverex.sdk.matterlib;

import java.util.Collections;
import java.util.Set;
import java.util.TreeSet;

/**
 * A snapshot of the operational names with a CASE session, taken each time the sessions change.
 */
public final class ConnectedNodeMonitor {
    private static final ConnectedNodeMonitor INSTANCE = new ConnectedNodeMonitor();

    private volatile Set<String> connected = Collections.emptySet();

    private ConnectedNodeMonitor() {
    }

    public static ConnectedNodeMonitor getInstance() {
        return INSTANCE;
    }

    public void refresh() {
        connected = Collections.unmodifiableSet(new TreeSet<>(ConnectionStateManager.getInstance().getConnectedNodes().keySet()));
    }

    public void clear() {
        connected = Collections.emptySet();
    }

    public Set<String> getConnected() {
        return connected;
    }
}
