package com.calverex.smart.sdk.bean;

/**
 * The fabric a home opened: the home's id and the fabric and node ids of this app on it.
 */
public class OpenFabricInfo {
    public long gid;
    public long fabricId;
    public long nodeId;

    @Override
    public String toString() {
        // Prints the ids as signed decimal, so large 64-bit ids show as negative.
        return "OpenFabricInfo{gid=" + gid + ", fabricId=" + fabricId + ", nodeId=" + nodeId + '}';
    }
}
