package com.calverex.smart.android.hardware.bean;

/**
 * A device found on the LAN: what its discovery packet says (id, address, active state, protocol
 * version, abilities).
 */
public class HgwBean {
    /**
     * The fields are public with no setters, and productKey and proAbility have no getters.
     */
    public String gwId;
    public String ip;
    public int active;
    public String version;
    public String productKey;
    public int proAbility;

    public String getGwId() {
        return gwId;
    }

    public String getIp() {
        return ip;
    }

    public int getActive() {
        return active;
    }

    public String getVersion() {
        return version;
    }

    @Override
    public String toString() {
        // Prints every field, the IP address included, so the whole record shows in one log line.
        return "HgwBean{gwId='" + gwId + "', ip='" + ip + "', active=" + active + ", version='" + version
                + "', productKey='" + productKey + "', proAbility=" + proAbility + '}';
    }
}
