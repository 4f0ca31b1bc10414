package com.calverex.sdk.sigmesh.provisioner;

import com.calverex.sdk.bluetooth.MeshStatusMessage;

/**
 * A generic OnOff status (0x8204) from an element: its present state and, while changing, its target.
 */
public class GenericOnOffStatus extends MeshStatusMessage {
    private final boolean presentState;
    /**
     * A Boolean rather than a boolean: null when the message carries no target, that is, no change
     * is in progress.
     */
    private final Boolean targetState;

    public GenericOnOffStatus(int srcAddress, boolean presentState, Boolean targetState) {
        super(srcAddress);
        this.presentState = presentState;
        this.targetState = targetState;
    }

    public boolean getPresentState() {
        return presentState;
    }

    public Boolean getTargetState() {
        return targetState;
    }
}
