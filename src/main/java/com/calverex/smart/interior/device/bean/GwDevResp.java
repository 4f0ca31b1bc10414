package com.calverex.smart.interior.device.bean;

/**
 * A device an activation found online: its gateway (or own) id.
 */
public class GwDevResp {
    /**
     * The only field; onDevOnline and onFind carry these.
     */
    private String gwId;

    public String getGwId() {
        return gwId;
    }

    public void setGwId(String gwId) {
        this.gwId = gwId;
    }
}
