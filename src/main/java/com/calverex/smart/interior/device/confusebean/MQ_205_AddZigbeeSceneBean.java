package com.calverex.smart.interior.device.confusebean;

import java.util.List;

/**
 * MQTT protocol 205: a Zigbee gateway's answer to adding or clearing a local scene on its
 * sub-devices (cids), with one result per sub-device (retLs).
 */
public class MQ_205_AddZigbeeSceneBean {
    /**
     * Tells adding from clearing; its codes aren't named here.
     */
    private int action;
    private String devId;
    /**
     * cids and retLs line up by index: retLs.get(i) is the result for cids.get(i). Example: cids
     * [a, b] with retLs [r1, r2].
     */
    private List<String> cids;
    private List<Integer> retLs;

    public int getAction() {
        return action;
    }

    public void setAction(int action) {
        this.action = action;
    }

    public String getDevId() {
        return devId;
    }

    public void setDevId(String devId) {
        this.devId = devId;
    }

    public List<String> getCids() {
        return cids;
    }

    public void setCids(List<String> cids) {
        this.cids = cids;
    }

    public List<Integer> getRetLs() {
        return retLs;
    }

    public void setRetLs(List<Integer> retLs) {
        this.retLs = retLs;
    }
}
