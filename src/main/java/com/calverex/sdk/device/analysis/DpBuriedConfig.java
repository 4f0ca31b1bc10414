package com.calverex.sdk.device.analysis;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

/**
 * The analytics switches and limits of the "sdk:control" / "dp_buried" setting (JSON): check_dps
 * with r_i_time (seconds) and r_cnt for repeated publishes, check_lan with l_a_time and l_w_time
 * (seconds) for LAN drops, and enable_dp_overwrite for merging data points by time.
 */
public class DpBuriedConfig {

    /**
     * Read again on every getter call; a key that is missing reads as false or 0.
     */
    private final JSONObject json;

    private DpBuriedConfig(JSONObject json) {
        this.json = json;
    }

    /**
     * The config of that setting, null when it is empty or not JSON.
     */
    public static DpBuriedConfig parse(String value) {
        // Null and "" are treated the same, so no setting means no config.
        if (value == null || value.isEmpty()) {
            return null;
        }
        try {
            // Text of "null" parses to null, hence the check; a JSON array or malformed text
            // throws and also gives null.
            JSONObject json = JSON.parseObject(value);
            return json == null ? null : new DpBuriedConfig(json);
        } catch (RuntimeException e) {
            return null;
        }
    }

    public boolean isCheckDps() {
        return json.getBooleanValue("check_dps");
    }

    public boolean isCheckLan() {
        return json.getBooleanValue("check_lan");
    }

    public long getR_i_time() {
        return json.getLongValue("r_i_time");
    }

    public long getR_cnt() {
        return json.getLongValue("r_cnt");
    }

    public long getL_a_time() {
        return json.getLongValue("l_a_time");
    }

    public long getL_w_time() {
        return json.getLongValue("l_w_time");
    }

    public boolean enableDpOverwrite() {
        return json.getBooleanValue("enable_dp_overwrite");
    }
}
