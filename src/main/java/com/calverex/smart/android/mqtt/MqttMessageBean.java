package com.calverex.smart.android.mqtt;

import com.alibaba.fastjson.JSONObject;

/**
 * One MQTT message: its protocol number, its data, and its id (the device it comes from). Messages come through the cloud's
 * broker, so fromCloud is true for them.
 */
public class MqttMessageBean {
    private final int protocol;
    /**
     * Held as given and returned as is, so a change one listener makes to the data is seen by the
     * next.
     */
    private final JSONObject data;
    private final String dataId;
    /**
     * Set by whoever builds the bean; this class only reports it.
     */
    private final boolean fromCloud;

    public MqttMessageBean(int protocol, JSONObject data, String dataId, boolean fromCloud) {
        this.protocol = protocol;
        this.data = data;
        this.dataId = dataId;
        this.fromCloud = fromCloud;
    }

    public int getProtocol() {
        return protocol;
    }

    public JSONObject getData() {
        return data;
    }

    public String getDataId() {
        return dataId;
    }

    public boolean isFromCloud() {
        return fromCloud;
    }
}
