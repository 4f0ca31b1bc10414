/*
 * Collects the context of one Matter pairing attempt in a shared singleton and reports it as
 * analytics events through the log plugin. Callers fill the public fields (token, payload, vendor
 * and product ids, discriminator, start, lower-level error) as pairing goes on. configStatStart
 * reports the beginning. recordPairFailLog or recordPairSuccessLog then send a detailed pairing
 * record followed by a shorter config outcome event. The config type label used in the start and
 * outcome events is set by updateStatType and kept across calls, and each reporting method returns
 * without sending anything when no log plugin is registered.
 */
package com.calverex.sdk.matter.util;

import android.text.TextUtils;

import com.calverex.sdk.core.PluginManager;
import com.calverex.sdk.matterlib.MatterConstants;
import com.calverex.smart.android.common.utils.L;
import com.calverex.smart.android.common.utils.SHA256Util;
import com.calverex.smart.interior.log.IThingLogPlugin;

import java.util.HashMap;
import java.util.Map;

/**
 * A single enum constant makes every field process-wide, mutable state that is shared by all
 * callers and by every event built from it.
 */
public enum RecordPairLog {
    INSTANCE;

    /**
     * Event id for the detailed record built by recordPairLog.
     */
    public static final String THING_EVENT_MATTER_CONFIG = "thing_0rlyug2zguo5sgjyuqqkktyinin36oba";

    /**
     * Event ids for the start, success and failure events sent by configStatStart,
     * configStatSuccess and configStatFail.
     */
    public static final String THING_EVENT_WIFI_CONFIG_START = "bc78b0af622a504d8d1d7dc12bf84f0c";
    public static final String THING_EVENT_WIFI_CONFIG_SUCCESS = "3c99d3ab3debaf41d896296b490d2a85";
    public static final String THING_EVENT_WIFI_CONFIG_FAILURE = "f22f53893cedc95aa34844b792f341ba";

    public String token;

    public String payloadString;

    public String deviceUuid;

    public boolean isThingDevice;

    /**
     * Sent as-is until a caller overwrites it, so events from an unclassified device carry
     * "unknown".
     */
    public String deviceKind = "unknown";

    public String multipleFabric = "0";

    public String vendorId;

    public String productId;

    /**
     * Used only in the fallback uuid when deviceUuid is empty.
     */
    public int discriminator;

    /**
     * Sent unchanged as starttime, next to an endTime that recordPairLog writes in epoch seconds.
     */
    public long start;

    /**
     * Lower-level error details go only into the detailed record; they persist into later failure
     * records until recordPairSuccessLog clears them.
     */
    public String underErrorCode;

    public String underErrorMsg;

    public long vendorBelong = 0L;

    /**
     * Label for the three config stat events only; recordPairLog does not include it.
     */
    private String TYPE = "wifi_config_matter_1";

    private synchronized void configStatFail(String errorCode, String errorMsg) {
        IThingLogPlugin plugin = PluginManager.service(IThingLogPlugin.class);
        if (plugin == null) return;
        Map<String, Object> map = new HashMap<>();
        // Epoch milliseconds, sent under endTime, unlike the seconds used in recordPairLog.
        long startTime = System.currentTimeMillis();
        map.put("endTime", startTime);
        map.put("type", TYPE);
        map.put("result", "failure");
        map.put("step", MatterConstants.currentStatus);
        map.put("errorMsg", errorMsg);
        map.put("errorCode", errorCode);
        map.put("token", this.token);
        map.put("isThingDevice", this.isThingDevice);
        // Without a device uuid, the id falls back to vendorId_productId_discriminator, e.g.
        // "4996", "32768" and 3840 give "4996_32768_3840"; unset string ids show up as "null".
        if (!TextUtils.isEmpty(this.deviceUuid)) {
            map.put("uuid", this.deviceUuid);
        } else {
            map.put("uuid", this.vendorId + "_" + this.productId + "_" + this.discriminator);
        }
        map.put("deviceKind", this.deviceKind);
        plugin.event(THING_EVENT_WIFI_CONFIG_FAILURE, map);
    }

    /**
     * Same uuid rule as the failure event, but carries no step or error fields.
     */
    private synchronized void configStatSuccess() {
        IThingLogPlugin plugin = PluginManager.service(IThingLogPlugin.class);
        if (plugin == null) return;
        Map<String, Object> map = new HashMap<>();
        map.put("result", "success");
        map.put("type", TYPE);
        map.put("token", this.token);
        if (!TextUtils.isEmpty(this.deviceUuid)) {
            map.put("uuid", this.deviceUuid);
        } else {
            map.put("uuid", this.vendorId + "_" + this.productId + "_" + this.discriminator);
        }
        map.put("deviceKind", this.deviceKind);
        map.put("isThingDevice", this.isThingDevice);
        long startTime = System.currentTimeMillis();
        map.put("endTime", startTime);
        plugin.event(THING_EVENT_WIFI_CONFIG_SUCCESS, map);
    }

    /**
     * Sends only the type, the token and a beginTime in milliseconds, so the token should be set
     * before it is called.
     */
    public synchronized void configStatStart() {
        IThingLogPlugin plugin = PluginManager.service(IThingLogPlugin.class);
        if (plugin == null) return;
        Map<String, Object> map = new HashMap<>();
        map.put("type", TYPE);
        map.put("token", this.token);
        long startTime = System.currentTimeMillis();
        map.put("beginTime", startTime);
        plugin.event(THING_EVENT_WIFI_CONFIG_START, map);
    }

    private void recordPairLog(String errorCode, String errorMsg, String result) {
        IThingLogPlugin plugin = PluginManager.service(IThingLogPlugin.class);
        if (plugin == null) return;

        // pairId hashes the epoch second joined with the token, e.g. second 12345 and token "abc"
        // hash "12345abc"; two records in the same second with the same token share an id.
        long second = System.currentTimeMillis() / 1000;
        String pairId = SHA256Util.getBase64Hash(second + this.token);
        L.i("RecordPairLog", "pairId: " + pairId);
        Map<String, Object> map = new HashMap<>();
        map.put("pairId", pairId);
        map.put("token", this.token);
        map.put("deviceKind", this.deviceKind);
        map.put("multipleFabric", this.multipleFabric);
        map.put("payloadString", this.payloadString);
        map.put("vendorId", this.vendorId);
        map.put("productId", this.productId);
        map.put("starttime", this.start);
        // Seconds here, while the config stat events use milliseconds.
        map.put("endTime", System.currentTimeMillis() / 1000);
        map.put("result", result);
        map.put("step", MatterConstants.currentStatus);
        map.put("errorCode", errorCode);
        map.put("errorMsg", errorMsg);
        map.put("underErrorCode", underErrorCode);
        map.put("underErrorMsg", underErrorMsg);
        map.put("vendorBelong", vendorBelong);
        L.d("RecordPairLog", map.toString());
        plugin.event(THING_EVENT_MATTER_CONFIG, map);

    }

    /**
     * The detailed record goes out before the outcome event, and both read the same fields, so
     * those fields must be filled before this call.
     */
    public void recordPairFailLog(String errorCode, String errorMsg) {
        recordPairLog(errorCode, errorMsg, "failure");
        configStatFail(errorCode, errorMsg);
    }

    public void recordPairSuccessLog() {
        // 成功时先清空底层错误码和错误信息
        this.underErrorCode = null;
        this.underErrorMsg = null;
        // Empty strings, not null, mark the absence of an error in a success record.
        recordPairLog("", "", "success");
        configStatSuccess();
    }

    /**
     * 用来标记是类型1的配网还是类型2的配网
     *
     * @param typeOne 类型1
     */
    public void updateStatType(boolean typeOne) {
        // Any other value than true selects the second label, and it stays in force for all later
        // stat events.
        TYPE = typeOne ? "wifi_config_matter_1" : "wifi_config_matter_2";
    }

}
