package com.calverex.smart.android.hardware.bean;

/**
 * A LAN gateway's beacon: id, address, protocol version, activation state and abilities.
 */
public class HgwBean {
    public String gwId;
    public String ip;
    public String version;
    public int active;
    public int proAbility;

    public String getGwId() {
        return gwId;
    }

    public String getVersion() {
        return version;
    }

    public int getActive() {
        return active;
    }
}
