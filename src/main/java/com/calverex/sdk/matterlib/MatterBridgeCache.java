package com.calverex.sdk.matterlib;

import com.calverex.sdk.matter.model.bean.BridgedDeviceInfo;

import java.util.Map;

/**
 * The devices known behind each bridge, by the bridge's operational name (held by
 * ConnectionStateManager); dropped with the bridge's session.
 */
public final class MatterBridgeCache {
    private static final MatterBridgeCache INSTANCE = new MatterBridgeCache();

    private MatterBridgeCache() {
    }

    public static MatterBridgeCache getInstance() {
        return INSTANCE;
    }

    private Map<String, Map<String, BridgedDeviceInfo>> bridged() {
        return ConnectionStateManager.getInstance().getBridgedDevices();
    }

    public void remove(String operationalName) {
        bridged().remove(operationalName);
    }

    public void clear() {
        bridged().clear();
    }
}
