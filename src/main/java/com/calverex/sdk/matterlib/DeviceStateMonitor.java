package com.calverex.sdk.matterlib;

import com.calverex.sdk.matter.presenter.connect.bean.ConnectedNode;

import java.util.Collections;
import java.util.Set;
import java.util.TreeSet;

/**
 * A snapshot of the devices online over Matter (those with a CASE session and a device id).
 */
public final class DeviceStateMonitor {
    private static final DeviceStateMonitor INSTANCE = new DeviceStateMonitor();

    private volatile Set<String> online = Collections.emptySet();

    private DeviceStateMonitor() {
    }

    public static DeviceStateMonitor getInstance() {
        return INSTANCE;
    }

    public void refresh() {
        Set<String> now = new TreeSet<>();
        for (ConnectedNode node : ConnectionStateManager.getInstance().getConnectedNodes().values()) {
            if (node.devId != null && !node.devId.isEmpty()) {
                now.add(node.devId);
            }
        }
        online = Collections.unmodifiableSet(now);
    }

    public void clear() {
        online = Collections.emptySet();
    }

    public Set<String> getOnline() {
        return online;
    }
}
