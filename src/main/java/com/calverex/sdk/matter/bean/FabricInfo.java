package com.calverex.sdk.matter.bean;

/**
 * A fabric as the cloud issues it: ids, owner (home) and the Base64 certificates (root, intermediate,
 * this app's operational one).
 */
public class FabricInfo {
    public long fabricId;
    public long nodeId;
    /**
     * The home that owns the fabric.
     */
    public long ownerId;
    /**
     * Base64 certificate chain: root, then intermediate, then noc for this app's own node.
     */
    public String rcac;
    public String icac;
    public String noc;
}
