/*
 * Drives Business requests end to end against the cloud from CloudRule and checks parsing, error
 * codes and side effects. Each test primes an API with answer, answerRaw or fail, makes a Business
 * call with a Heard callback, and waits with await. rule.cloud.last then shows the query and
 * postData that reached the cloud. Sign-in comes from SignInStandIn and is cleared after every
 * test. Priority settings are static and are reset in a finally block.
 */
package com.calverex.smart.android.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.calverex.smart.android.base.ApiParams;
import com.calverex.smart.android.base.ThingSmartSdk;
import com.calverex.smart.android.network.business.BusinessResult;
import com.calverex.smart.android.network.util.DefaultNetworkPriorityConfig;
import com.calverex.smart.standin.CloudStandIn;
import com.calverex.smart.standin.SignInStandIn;
import com.calverex.smart.testing.CloudRule;
import com.calverex.smart.testing.Heard;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class BusinessTest {

    @Rule
    public final CloudRule rule = new CloudRule();

    /**
     * The public fields match the answer keys "name" and "level", so fastjson can bind the result
     * straight onto them.
     */
    public static class Lamp {
        public String name;
        public int level;
    }

    /**
     * Records the from value of every NeedLoginEvent the SDK event bus delivers while this
     * subscriber is registered.
     */
    public static class NeedLoginSubscriber {
        public final List<String> from = new ArrayList<>();

        public void onEvent(ThingSmartNetWork.NeedLoginEvent event) {
            from.add(event.from);
        }
    }

    @After
    public void signOut() {
        // Sign-in state is held by the SignInStandIn.get() singleton, so logging out keeps one
        // test's session out of the next test's requests.
        SignInStandIn.get().logout();
    }

    /**
     * Every request posts devId=dev1, so tests can check how postData is encoded.
     */
    private static ApiParams params(String api) {
        ApiParams params = new ApiParams(api, "1.0");
        params.putPostData("devId", "dev1");
        return params;
    }

    @Test
    public void requestParsesTheAnswersBean() {
        rule.cloud.answer("m.lamp.get", Map.of("name", "desk", "level", 7));
        SignInStandIn.get().login("sid-1", "86");

        Heard<Lamp> heard = new Heard<>();
        new Business().asyncRequest(params("m.lamp.get"), Lamp.class, heard);
        heard.await();

        assertTrue(heard.success);
        assertEquals("desk", heard.result.name);
        assertEquals(7, heard.result.level);
        assertEquals("m.lamp.get", heard.apiName);
        CloudStandIn.Received request = rule.cloud.last("m.lamp.get");
        // The sid query parameter carries the session from the login above; a sign parameter must
        // be present, but its value is not checked.
        assertEquals("sid-1", request.query.get("sid"));
        assertEquals("dev1", JSON.parseObject(request.postData).getString("devId"));
        assertNotNull(request.query.get("sign"));
    }

    @Test
    public void failedAnswerReachesOnFailureWithItsCode() {
        rule.cloud.fail("m.lamp.get", "DEVICE_NOT_EXIST", "no such device");
        Heard<Lamp> heard = new Heard<>();
        new Business().asyncRequest(params("m.lamp.get"), Lamp.class, heard);
        heard.await();
        assertFalse(heard.success);
        assertEquals("DEVICE_NOT_EXIST", heard.response.getErrorCode());
        assertEquals("no such device", heard.response.getErrorMsg());
    }

    @Test
    public void badBodyAndNetworkErrorReachOnFailure() {
        // An HTML body is not JSON, so parsing fails with PARSE_ERROR; a JSON array where a Lamp
        // object is expected fails the same way below.
        rule.cloud.answerRaw("m.lamp.get", "<html>busy</html>");
        Heard<Lamp> bad = new Heard<>();
        new Business().asyncRequest(params("m.lamp.get"), Lamp.class, bad);
        assertEquals("PARSE_ERROR", bad.await().response.getErrorCode());

        rule.cloud.answer("m.lamp.get", List.of(1, 2));
        Heard<Lamp> wrongShape = new Heard<>();
        new Business().asyncRequest(params("m.lamp.get"), Lamp.class, wrongShape);
        assertEquals("PARSE_ERROR", wrongShape.await().response.getErrorCode());

        // Once the cloud is closed, no answer can come back, so the error comes from the network
        // layer as NETWORK_ERROR.
        rule.cloud.close();
        Heard<Boolean> offline = new Heard<>();
        new Business().asyncRequestBoolean(params("m.lamp.set"), offline);
        assertEquals("NETWORK_ERROR", offline.await().response.getErrorCode());
    }

    @Test
    public void listMapBooleanJsonAndGzipAnswers() {
        // Gzip stays on for the whole test, so the list, map, boolean and raw JSON answers are all
        // read from compressed bodies.
        rule.cloud.setGzip(true);
        rule.cloud.answer("m.lamp.list", List.of(Map.of("name", "a", "level", 1), Map.of("name", "b", "level", 2)));
        rule.cloud.answer("m.lamp.map", Map.of("x", Map.of("name", "c", "level", 3)));
        rule.cloud.answer("m.lamp.set", true);
        Business business = new Business();

        Heard<ArrayList<Lamp>> list = new Heard<>();
        business.asyncArrayList(params("m.lamp.list"), Lamp.class, list);
        assertEquals("b", list.await().result.get(1).name);

        Heard<Map<String, Lamp>> map = new Heard<>();
        business.asyncHashMap(params("m.lamp.map"), Lamp.class, map);
        assertEquals(3, map.await().result.get("x").level);

        Heard<Boolean> set = new Heard<>();
        business.asyncRequestBoolean(params("m.lamp.set"), set);
        assertTrue(set.await().result);

        Heard<JSONObject> json = new Heard<>();
        // The overload without a class hands back the result as a raw JSONObject, here the map
        // answer primed above.
        business.asyncRequest(params("m.lamp.map"), json);
        assertEquals("c", json.await().result.getJSONObject("x").getString("name"));
    }

    @Test
    public void syncRequestReturnsBusinessResult() {
        rule.cloud.answer("m.cert.get", Map.of("paa", "PEM"));
        // syncRequest returns a BusinessResult on the calling thread; with String.class the result
        // is the JSON text, which is parsed again here.
        BusinessResult<String> result = new Business().syncRequest(params("m.cert.get"), String.class);
        assertTrue(result.getBizResponse().success);
        assertEquals("PEM", JSON.parseObject(result.getBizResult()).getString("paa"));

        // m.cert.none was never primed, so the cloud answers API_NOT_FOUND and the result is left
        // null.
        BusinessResult<String> missing = new Business().syncRequest(params("m.cert.none"), String.class);
        assertNull(missing.getBizResult());
        assertEquals("API_NOT_FOUND", missing.getBizResponse().errorCode);
    }

    @Test
    public void destroyedBusinessStaysSilent() throws Exception {
        rule.cloud.answer("m.lamp.set", true);
        Business business = new Business();
        Heard<Boolean> heard = new Heard<>();
        business.asyncRequestBoolean(params("m.lamp.set"), heard);
        // onDestroy runs straight after the request. The loop below idles the main looper 30 times
        // with 10 ms sleeps, about 300 ms, giving a late answer time to arrive. success stays null
        // only if no callback fired.
        business.onDestroy();
        for (int i = 0; i < 30; i++) {
            org.robolectric.shadows.ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        assertNull(heard.success);
    }

    @Test
    public void invalidSessionIsReportedAndAsksForLogin() {
        rule.cloud.answer("m.hades.app.real.time.log", true);
        // The failing API reports USER_SESSION_INVALID, and the real-time log API is primed so the
        // report sent after that failure is accepted.
        rule.cloud.fail("m.home.list", "USER_SESSION_INVALID", "session expired");
        SignInStandIn.get().login("sid-old", "1");
        NeedLoginSubscriber subscriber = new NeedLoginSubscriber();
        ThingSmartSdk.getEventBus().register(subscriber);
        try {
            ApiParams params = params("m.home.list");
            params.setSessionRequire(false);
            Heard<Lamp> heard = new Heard<>();
            new Business().asyncRequest(params, Lamp.class, heard);
            assertEquals("USER_SESSION_INVALID", heard.await().response.errorCode);

            // The report is sent apart from the failure callback, so the test polls until it
            // reaches the cloud.
            Heard.until(() -> rule.cloud.last("m.hades.app.real.time.log") != null);
            JSONObject event = JSON.parseArray(JSON.parseObject(
                    rule.cloud.last("m.hades.app.real.time.log").postData).getString("data")).getJSONObject(0);
            assertEquals("thing_17594f97a489a4b3a2593d6b77c423e5", event.getString("event"));
            JSONObject attributes = event.getJSONObject("attributes");
            assertEquals("http", attributes.getString("from"));
            assertEquals("USER_SESSION_INVALID", attributes.getString("code"));
            assertEquals("m.home.list", attributes.getString("api"));
            // ext carries the session id that was in use when the request failed.
            assertEquals("{\"session\":\"sid-old\"}", attributes.getString("ext"));
            // Exactly one NeedLoginEvent arrives, tagged request_failure.
            assertEquals(List.of("request_failure"), subscriber.from);
        } finally {
            ThingSmartSdk.getEventBus().unregister(subscriber);
        }
    }

    @Test
    public void priorityListsApplyOnlyWhenEnabled() {
        // Null lists bring back the built-in defaults; with priority off, even the log API from
        // the default low list is not reported as low priority.
        DefaultNetworkPriorityConfig.setNetworkPriority(null, null);
        ThingSmartNetWork.setNetworkPriority(false);
        assertFalse(DefaultNetworkPriorityConfig.isLowPriorityApi("m.hades.app.real.time.log"));
        ThingSmartNetWork.setNetworkPriority(true);
        try {
            assertTrue(DefaultNetworkPriorityConfig.isLowPriorityApi("m.hades.app.real.time.log"));
            assertTrue(DefaultNetworkPriorityConfig.isHighPriorityApi("smartlife.m.api.batch.invoke"));
            // Custom lists replace the defaults: the empty low list drops the log API, and the
            // high list now holds only m.lamp.get.
            DefaultNetworkPriorityConfig.setNetworkPriority(List.of(), List.of("m.lamp.get"));
            assertFalse(DefaultNetworkPriorityConfig.isLowPriorityApi("m.hades.app.real.time.log"));
            assertFalse(DefaultNetworkPriorityConfig.isHighPriorityApi("smartlife.m.api.batch.invoke"));
            assertTrue(DefaultNetworkPriorityConfig.isHighPriorityApi("m.lamp.get"));
        } finally {
            // Priority settings are static, so they are put back even when an assertion fails.
            ThingSmartNetWork.setNetworkPriority(false);
            DefaultNetworkPriorityConfig.setNetworkPriority(null, null);
        }
    }
}
