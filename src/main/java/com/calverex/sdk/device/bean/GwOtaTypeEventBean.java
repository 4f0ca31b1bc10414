package com.calverex.sdk.device.bean;

/**
 * A gateway's answer (MQTT protocol 64, reqType "subdevCommType") about how its sub-device with
 * that node id (cid) is upgraded: type 1 is directly through the gateway.
 */
public class GwOtaTypeEventBean {

    /**
     * Answers are told apart from other protocol 64 messages by this reqType.
     */
    public static final String REQ_TYPE = "subdevCommType";

    private final String gatewayId;
    private final String cid;
    private final int type;

    public GwOtaTypeEventBean(String gatewayId, String cid, int type) {
        this.gatewayId = gatewayId;
        this.cid = cid;
        this.type = type;
    }

    public String getGatewayId() {
        return gatewayId;
    }

    public String getCid() {
        return cid;
    }

    /**
     * 1 means the upgrade goes directly through the gateway.
     */
    public int getType() {
        return type;
    }
}
