package com.calverex.sdk.log.cfgLog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.calverex.smart.standin.CloudStandIn;
import com.calverex.smart.testing.CloudRule;
import com.calverex.smart.testing.Heard;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class CfgEventAnalysisImplTest {

    private static final String API = "m.hades.app.real.time.log";

    @Rule
    public final CloudRule rule = new CloudRule();

    @Test
    public void eventIsUploadedEncrypted() {
        rule.cloud.answer(API, true);
        Map<String, Object> attributes = new HashMap<>();
        attributes.put("step", "pair");
        // cfg_timestamp is expected to leave the attributes and become the event's own timestamp,
        // as a string of the same millisecond value.
        attributes.put("cfg_timestamp", 1700000000000L);

        Heard<Boolean> heard = new Heard<>();
        CfgEventAnalysisImpl.INSTANCE.event("tag", "thing_pair", attributes, heard);
        assertTrue(heard.await().success);

        CloudStandIn.Received request = rule.cloud.last(API);
        assertEquals("0.0.1", request.query.get("et"));
        assertFalse(request.query.containsKey("lat"));
        assertNotEquals(request.postData, request.form.get("postData"));
        // postData is a JSON object whose "data" field is a string holding a JSON array of events;
        // this call sent one event, so index 0 is it.
        JSONObject event = JSON.parseArray(JSON.parseObject(request.postData).getString("data")).getJSONObject(0);
        assertEquals("tag", event.getString("eventTag"));
        assertEquals("thing_pair", event.getString("event"));
        assertEquals("1700000000000", event.getString("timestamp"));
        assertEquals("pair", event.getJSONObject("attributes").getString("step"));
        assertFalse(event.getJSONObject("attributes").containsKey("cfg_timestamp"));
        // The session id in the event's infos must be the same app start id that
        // CfgStartSessionTool hands out.
        assertEquals(CfgStartSessionTool.getInstance().getAppStartId(),
                event.getJSONObject("infos").getString("sessionID"));
    }

    @Test
    public void rejectedUploadReportsFailure() {
        rule.cloud.fail(API, "LOG_REJECTED", "too many");
        Heard<Boolean> heard = new Heard<>();
        // Null attributes are accepted; the assertions below only look at the failure reaching the
        // callback.
        CfgEventAnalysisImpl.INSTANCE.event("tag", "thing_pair", null, heard);
        assertFalse(heard.await().success);
        assertEquals("LOG_REJECTED", heard.response.getErrorCode());
    }
}
