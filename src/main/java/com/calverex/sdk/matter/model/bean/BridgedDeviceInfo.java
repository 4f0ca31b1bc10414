package com.calverex.sdk.matter.model.bean;

/**
 * A device behind a Matter bridge.
 */
public class BridgedDeviceInfo {
    public String devId;
    public int endpointId;
}
