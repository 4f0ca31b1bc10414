package com.calverex.sdk.matter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.util.Base64;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.calverex.sdk.matter.util.RecordPairLog;
import com.calverex.sdk.matterlib.MatterAttestationTrustStore;
import com.calverex.smart.sdk.bean.DeviceBean;
import com.calverex.smart.standin.CloudStandIn;
import com.calverex.smart.standin.MatterDeviceStandIn;
import com.calverex.smart.testing.CloudRule;
import com.calverex.smart.testing.Heard;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The pairing services around commissioning: the attestation trust store, the product check, the pairing log. */
@RunWith(RobolectricTestRunner.class)
public class MatterPairingTest {

    @Rule
    public CloudRule sdk = new CloudRule();

    private final MatterCommissionTest pairing = new MatterCommissionTest();

    @Before
    public void setUp() {
        // JUnit applies only this class's rule; the helper instance's own rule never runs, so it
        // must use this one before any helper is called.
        pairing.sdk = sdk;
        sdk.cloud.answer("m.thing.matter.third.device.active", JSON.parseObject("{\"devId\":\"plug5\",\"name\":\"Plug\"}"));
        sdk.cloud.answer("m.thing.device.get", JSON.parseObject("{\"devId\":\"plug5\",\"uuid\":\"u5\",\"name\":\"Plug\"}"));
    }

    @After
    public void tearDown() {
        pairing.tearDown();
    }

    /**
     * Every device shares passcode, discriminator, vendor and product; each test passes its own
     * port, 5561 to 5563.
     */
    private static MatterDeviceStandIn device(int port) {
        return new MatterDeviceStandIn(20202021L, 3840, 0xFFF1, 0x8001, "127.0.0.1", port);
    }

    private DeviceBean commissioned(MatterDeviceStandIn device) throws Exception {
        pairing.commission(pairing.connected(device), null);
        Heard.until(() -> pairing.done[0] != null);
        return (DeviceBean) pairing.done[0];
    }

    /**
     * Order is kept, so index 1 of the result is the second request of that API.
     */
    private List<CloudStandIn.Received> requests(String api) {
        List<CloudStandIn.Received> got = new ArrayList<>();
        for (CloudStandIn.Received r : sdk.cloud.requests()) {
            if (r.api.equals(api)) {
                got.add(r);
            }
        }
        return got;
    }

    @Test
    public void aPaaTheCloudGivesPassesAttestation() throws Exception {
        byte[] paa = Base64.decode(MatterAttestationTrustStore.paaCertD, Base64.DEFAULT);
        byte[] skidExtension = ((X509Certificate) CertificateFactory.getInstance("X.509")
                .generateCertificate(new ByteArrayInputStream(paa))).getExtensionValue("2.5.29.14");
        MatterDeviceStandIn device = device(5561);
        // The device reports the PAA's own key id, so attestation needs the certificate that the
        // cloud hands out below.
        device.paaSkid = Arrays.copyOfRange(skidExtension, skidExtension.length - 20, skidExtension.length);
        JSONObject answer = new JSONObject();
        // The cloud answer carries the same certificate in PEM form.
        answer.put("paa", "-----BEGIN CERTIFICATE-----\n" + MatterAttestationTrustStore.paaCertD + "\n-----END CERTIFICATE-----\n");
        sdk.cloud.answer("m.thing.matter.paa.cert.get", answer);
        sdk.cloud.answer("m.thing.matter.third.product.info.get", JSON.parseObject("{\"productId\":\"pPlug\",\"productCreateSuccess\":true}"));
        assertEquals("plug5", commissioned(device).getDevId());
        // The PAA lookup is expected to send the key id in Base64 without line breaks as
        // subjectKeyId.
        assertEquals(Base64.encodeToString(device.paaSkid, Base64.NO_WRAP),
                JSON.parseObject(sdk.cloud.last("m.thing.matter.paa.cert.get").postData).getString("subjectKeyId"));
    }

    @Test
    public void aProductNotYetCreatedIsCheckedAgainUntilReady() throws Exception {
        // A product not yet created comes with a task id, which the SDK is expected to poll with
        // create.result.
        sdk.cloud.answer("m.thing.matter.third.product.info.get",
                JSON.parseObject("{\"productId\":\"pNew\",\"productCreateSuccess\":false,\"taskId\":\"task-9\"}"));
        sdk.cloud.answer("m.thing.matter.third.product.create.result", JSON.parseObject("{\"success\":false}"));
        pairing.commission(pairing.connected(device(5562)), null);
        // Once the first poll has been answered false, the answer is switched to true, so the next
        // poll finishes commissioning.
        Heard.until(() -> !requests("m.thing.matter.third.product.create.result").isEmpty());
        sdk.cloud.answer("m.thing.matter.third.product.create.result", JSON.parseObject("{\"success\":true}"));
        Heard.until(() -> pairing.done[0] != null);
        assertEquals("plug5", ((DeviceBean) pairing.done[0]).getDevId());
        List<CloudStandIn.Received> checks = requests("m.thing.matter.third.product.create.result");
        // Exactly two polls: the first answered false, the second true.
        assertEquals(2, checks.size());
        JSONObject check = JSON.parseObject(checks.get(1).postData);
        assertEquals("pNew", check.getString("productId"));
        // The task id is sent inside options as a JSON string.
        assertEquals("{\"taskId\":\"task-9\"}", check.getString("options"));
    }

    @Test
    public void aCommissioningSendsItsPairingEventsThroughTheLogPlugin() throws Exception {
        // The log upload is answered true, so its requests are recorded like any other.
        sdk.cloud.answer("m.hades.app.real.time.log", true);
        sdk.cloud.answer("m.thing.matter.third.product.info.get", JSON.parseObject("{\"productId\":\"pPlug\",\"productCreateSuccess\":true}"));
        commissioned(device(5563));
        List<String> ids = new ArrayList<>();
        // ids is rebuilt on every poll because the recorded requests keep growing; polling stops
        // at three or more events.
        Heard.until(() -> {
            ids.clear();
            for (CloudStandIn.Received r : requests("m.hades.app.real.time.log")) {
                for (JSONObject e : JSON.parseArray(JSON.parseObject(r.postData).getString("data"), JSONObject.class)) {
                    JSONObject attributes = e.getJSONObject("attributes");
                    // Each entry reads "event token result"; a missing attribute prints as null,
                    // as for the start event.
                    ids.add(e.getString("event") + " " + attributes.getString("token") + " " + attributes.getString("result"));
                }
            }
            return ids.size() >= 3;
        });
        // containsAll ignores order and any further events.
        assertTrue(ids.toString(), ids.containsAll(Arrays.asList(RecordPairLog.THING_EVENT_WIFI_CONFIG_START + " tok-2 null",
                RecordPairLog.THING_EVENT_MATTER_CONFIG + " tok-2 success", RecordPairLog.THING_EVENT_WIFI_CONFIG_SUCCESS + " tok-2 success")));
    }
}
