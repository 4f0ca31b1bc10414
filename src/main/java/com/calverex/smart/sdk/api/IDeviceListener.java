package com.calverex.smart.sdk.api;

import com.alibaba.fastjson.JSONObject;

/**
 * Hears a device's data points as a JSON object.
 */
public interface IDeviceListener {
    /**
     * Data points arrive already parsed, keyed by dp id, instead of as JSON text.
     */
    void onDpUpdate(String devId, JSONObject dps);
}
