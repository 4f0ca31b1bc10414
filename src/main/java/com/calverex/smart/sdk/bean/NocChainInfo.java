package com.calverex.smart.sdk.bean;

/**
 * The fabric and node a device's operational certificate chain was issued for.
 */
public class NocChainInfo {
    /**
     * Both ids are 0 until set. They are held in a signed long, so a 64-bit id above
     * Long.MAX_VALUE reads as negative.
     */
    public long fabricId;
    public long nodeId;
}
