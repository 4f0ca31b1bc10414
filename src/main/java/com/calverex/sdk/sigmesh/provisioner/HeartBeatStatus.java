/*
 * Holds one heartbeat: the sender address passed to MeshStatusMessage, the switch data point's id
 * and its on or off state, all set once in the constructor.
 */
package com.calverex.sdk.sigmesh.provisioner;

import com.calverex.sdk.bluetooth.MeshStatusMessage;

/**
 * A node's heartbeat carrying one switch data point's state.
 */
public class HeartBeatStatus extends MeshStatusMessage {
    private final int dpId;
    private final boolean onOffStatus;

    public HeartBeatStatus(int srcAddress, int dpId, boolean onOffStatus) {
        super(srcAddress);
        this.dpId = dpId;
        this.onOffStatus = onOffStatus;
    }

    public int getDpId() {
        return dpId;
    }

    public boolean isOnOffStatus() {
        return onOffStatus;
    }
}
