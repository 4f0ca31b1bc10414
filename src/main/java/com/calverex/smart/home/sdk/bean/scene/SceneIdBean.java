/*
 * Carries a gateway id and the gid and sid strings as three independent fields, each null until
 * set; nothing here ties the pair to the gateway or checks its format.
 */
package com.calverex.smart.home.sdk.bean.scene;

import java.io.Serializable;

/**
 * A Zigbee scene id pair (gid, sid) allotted on a gateway.
 */
public class SceneIdBean implements Serializable {
    private String gwId;
    private String gid;
    private String sid;

    public String getGwId() {
        return gwId;
    }

    public void setGwId(String gwId) {
        this.gwId = gwId;
    }

    public String getGid() {
        return gid;
    }

    public void setGid(String gid) {
        this.gid = gid;
    }

    public String getSid() {
        return sid;
    }

    public void setSid(String sid) {
        this.sid = sid;
    }
}
