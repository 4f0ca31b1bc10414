/*
 * Turns a session-invalid event from either an HTTP call or an MQTT message into a
 * SessionInvalidBean, then hands it to record, which flattens it to a string map and emits one
 * event through the log plugin. Both public entry points catch every Throwable and only log it, so
 * a reporting failure never reaches the caller.
 */
package com.calverex.smart.android.network.stat;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.calverex.sdk.core.PluginManager;
import com.calverex.smart.android.common.utils.L;
import com.calverex.smart.android.network.ThingApiParams;
import com.calverex.smart.android.network.http.BusinessResponse;
import com.calverex.smart.android.user.api.IBaseUser;
import com.calverex.smart.interior.log.IThingLogPlugin;

import java.util.HashMap;
import java.util.Map;

/**
 * 会话失效数据上报
 *
 */
public class SessionInvalidStat {

    private static final String TAG = "thing-network SessionInvalidStat";

    /**
     * Returns without reporting when no log plugin service is registered. "from" is always put,
     * even when null, while the other keys are added only when set; url goes under the key "host".
     * Any exception while building or sending is swallowed.
     */
    private static void record(SessionInvalidBean data) {
        IThingLogPlugin logPlugin = PluginManager.service(IThingLogPlugin.class);
        if (logPlugin == null) {
            return;
        }
        try {
            Map<String, String> map = new HashMap<>();
            map.put("from", data.from);
            if (data.code != null) {
                map.put("code", data.code);
            }
            if (data.api != null) {
                map.put("api", data.api);
            }
            if (data.url != null) {
                map.put("host", data.url);
            }
            if (data.sid != null) {
                map.put("sid", data.sid);
            }
            if (data.ext != null) {
                map.put("ext", data.ext);
            }
            L.i(TAG, "session invalid stat: " + map);
            logPlugin.event("thing_17594f97a489a4b3a2593d6b77c423e5", map);
        } catch (Exception ignored) {
        }
    }

    /**
     * 基于http请求的数据上报
     */
    public static void recordHttp(String from, ThingApiParams apiParams, BusinessResponse response) {
        try {
            SessionInvalidBean data = new SessionInvalidBean();
            data.from = from;
            if (apiParams != null) {
                data.api = apiParams.getApiName();
                data.url = apiParams.getServerHostUrl();
                // The sid comes from the request's URL parameters; when none is there but the
                // params carry a session, that session goes into ext instead, so session "abc"
                // gives ext {"session":"abc"}.
                data.sid = apiParams.getUrlParams().get("sid");
                if (data.sid == null && apiParams.getSession() != null) {
                    data.ext = "{\"session\":\"" + apiParams.getSession() + "\"" + "}";
                }
            }
            if (response != null) {
                data.code = response.getErrorCode();
            }
            record(data);
        } catch (Throwable e) {
            L.e(TAG, "recordHttp error: " + e);
        }
    }

    /**
     * 基于mqtt下发的数据上报
     */
    public static void recordMqtt(String mqttData) {
        try {
            SessionInvalidBean data = new SessionInvalidBean();
            // A message with no "data" object makes json null and the next line throws, so it is
            // only logged below and nothing is recorded.
            JSONObject json = JSON.parseObject(mqttData).getJSONObject("data");
            // Only the sessionInvalidAll type takes "from" from the payload and the sid from the
            // current user service; any other type, or a payload without "from", is reported with
            // from set to "mqtt".
            if ("sessionInvalidAll".equals(json.getString("type"))) {
                data.from = json.getString("from");
                IBaseUser baseUser = PluginManager.service(IBaseUser.class);
                if (baseUser != null) {
                    data.sid = baseUser.getSid();
                }
            }
            if (data.from == null) {
                data.from = "mqtt";
            }
            // ext carries the whole raw message text.
            data.ext = mqttData;
            record(data);
        } catch (Throwable e) {
            L.e(TAG, "recordMqtt error: " + e);
        }
    }
}
