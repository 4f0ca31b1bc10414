package com.calverex.smart.sdk.bean;

/**
 * A Matter device's place on a fabric, as the cloud keeps it: device id, fabric id, node id and
 * whether this app controls it.
 */
public class DeviceNodeBean {
    public String devId;
    public long fabricId;
    public long nodeId;
    public boolean control;

    @Override
    public String toString() {
        // Prints the ids as signed decimal.
        return "DeviceNodeBean{devId='" + devId + "', fabricId=" + fabricId + ", nodeId=" + nodeId + ", control="
                + control + '}';
    }
}
