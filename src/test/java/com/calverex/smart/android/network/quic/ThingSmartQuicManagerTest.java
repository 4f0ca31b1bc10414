/*
 * Checks the QUIC manager obtained through PluginManager against the cloud from CloudRule. A
 * request that succeeds must report its response and a finished-request record with byte and time
 * metrics. A request to a closed cloud must hand the work back to OkHttp instead of failing.
 * Ending records which of the three SimpleResponseCallback paths ran, and the test polls it with
 * Heard.until.
 */
package com.calverex.smart.android.network.quic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSON;
import com.calverex.sdk.core.PluginManager;
import com.calverex.smart.android.network.quic.request.QuicRequestFinishedInfo;
import com.calverex.smart.android.network.quic.request.ThingQuicRequestBuilder;
import com.calverex.smart.testing.CloudRule;
import com.calverex.smart.testing.Heard;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

import okhttp3.Dns;
import okhttp3.HttpUrl;

@RunWith(RobolectricTestRunner.class)
public class ThingSmartQuicManagerTest {

    @Rule
    public final CloudRule rule = new CloudRule();

    /** Keeps how a request ended: "response", "failed" or "okhttp". */
    static class Ending implements SimpleResponseCallback {
        /**
         * Fields are volatile because callbacks set them on another thread while the test thread
         * polls them.
         */
        volatile String how;
        volatile int status;
        volatile String body;

        @Override
        public void handlingResponse(int httpStatusCode, String body, HttpUrl url, List<Map.Entry<String, String>> headers) {
            this.status = httpStatusCode;
            this.body = body;
            how = "response";
        }

        @Override
        public void failed(String message, String host) {
            how = "failed";
        }

        @Override
        public void downgradeToOkhttp() {
            how = "okhttp";
        }
    }

    @Test
    public void requestReachesTheCloudAndReportsMetrics() {
        IThingSmartQuicManager quic = PluginManager.service(IThingQuicPlugin.class).getThingSmartQuicManager();
        // The engine has to be started with the host and DNS before any request; true means it
        // started.
        assertTrue(quic.initEngine(RuntimeEnvironment.getApplication(), "127.0.0.1", Dns.SYSTEM, null));
        QuicRequestFinishedInfo[] finished = new QuicRequestFinishedInfo[1];
        // Runnable::run delivers the finished info on the thread that reports it, and the one-slot
        // array lets the lambda store the info for the assertions.
        quic.addRequestFinishedListener(Runnable::run, info -> finished[0] = info);
        rule.cloud.answer("m.quic.ping", Map.of("pong", 1));

        Ending ending = new Ending();
        byte[] data = "postData={\"n\":1}".getBytes(StandardCharsets.UTF_8);
        // The API name goes in the "a" query parameter. The body is form-style postData=..., and
        // the cloud records only the JSON after "postData=", as the assertion below shows.
        quic.request(new ThingQuicRequestBuilder.Builder(rule.cloud.url() + "?a=m.quic.ping").requestData(data), ending);
        Heard.until(() -> ending.how != null && finished[0] != null);

        assertEquals("response", ending.how);
        assertEquals(200, ending.status);
        assertEquals(1, JSON.parseObject(ending.body).getJSONObject("result").getIntValue("pong"));
        assertEquals("{\"n\":1}", rule.cloud.last("m.quic.ping").postData);
        assertEquals(rule.cloud.url() + "?a=m.quic.ping", finished[0].url);
        assertNotNull(finished[0].metrics.totalTimeMs);
        // sentByteCount equals the request body length, so the metric counts body bytes.
        assertEquals(data.length, (long) finished[0].metrics.sentByteCount);
        assertTrue(finished[0].metrics.receivedByteCount > 0);
    }

    @Test
    public void unreachableHostHandsBackToOkHttp() {
        IThingSmartQuicManager quic = PluginManager.service(IThingQuicPlugin.class).getThingSmartQuicManager();
        quic.initEngine(RuntimeEnvironment.getApplication(), "127.0.0.1", Dns.SYSTEM, null);
        String url = rule.cloud.url();
        // The URL is read before close, so the request aims at a port that no longer answers; the
        // manager then calls downgradeToOkhttp instead of failed.
        rule.cloud.close();
        Ending ending = new Ending();
        quic.request(new ThingQuicRequestBuilder.Builder(url), ending);
        Heard.until(() -> ending.how != null);
        assertEquals("okhttp", ending.how);
    }
}
