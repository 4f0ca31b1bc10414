/*
 * Serializable holder of three strings, sid, gid and gwId. It can be built empty, from three
 * separate values, or from an array holding them in that order.
 */
package com.calverex.smart.scene.model.device;

import java.io.Serializable;

public class StandardSceneInfo implements Serializable {
    private String sid;
    private String gid;
    private String gwId;

    public String getGid() {
        return gid;
    }

    public String getGwId() {
        return gwId;
    }

    public String getSid() {
        return sid;
    }

    public void setGid(String gid) {
        this.gid = gid;
    }

    public void setGwId(String gwId) {
        this.gwId = gwId;
    }

    public void setSid(String sid) {
        this.sid = sid;
    }

    public StandardSceneInfo() {
    }

    public StandardSceneInfo(String sid, String gid, String gwId) {
        this.sid = sid;
        this.gid = gid;
        this.gwId = gwId;
    }

    /**
     * Reads indexes 0, 1 and 2 directly. An array shorter than three throws
     * ArrayIndexOutOfBoundsException, a null array throws NullPointerException, and entries past
     * index 2 are ignored.
     */
    public StandardSceneInfo(String[] split) {
        this.sid = split[0];
        this.gid = split[1];
        this.gwId = split[2];
    }
}
