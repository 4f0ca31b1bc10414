package com.calverex.smart.interior.device.confusebean;

import com.alibaba.fastjson.JSONObject;

/**
 * MQTT protocol 401: a scene of the user was added, changed, removed, enabled or disabled
 * (smartData: {"type", "ruleId"}).
 */
public class MQ_401_SmartEnableUpdate {
    /**
     * Read "type" and "ruleId" from this fastjson object; it may be null.
     */
    private JSONObject smartData;

    public JSONObject getSmartData() {
        return smartData;
    }

    public void setSmartData(JSONObject smartData) {
        this.smartData = smartData;
    }

    @Override
    public String toString() {
        // Prints smartData through its own toString.
        return "MQ_401_SmartEnableUpdate{smartData=" + smartData + "}";
    }
}
