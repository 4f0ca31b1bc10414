package com.calverex.sdk.matter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.calverex.sdk.core.PluginManager;
import com.calverex.sdk.matter.activator.SetupPayload;
import com.calverex.sdk.matter.bean.FabricInfo;
import com.calverex.sdk.matterlib.ChipDeviceControllerManager;
import com.calverex.sdk.matterlib.MatterModel;
import com.calverex.smart.android.base.ThingSmartSdk;
import com.calverex.smart.sdk.api.IThingDataCallback;
import com.calverex.smart.sdk.api.IThingMatterDevicePlugin;
import com.calverex.smart.sdk.bean.DeviceNodeBean;
import com.calverex.smart.sdk.bean.OpenFabricInfo;
import com.calverex.smart.sdk.bean.ThingMatterDeviceBean;
import com.calverex.smart.standin.AndroidKeyStoreStandIn;
import com.calverex.smart.standin.MatterDeviceStandIn;
import com.calverex.smart.standin.SignInStandIn;
import com.calverex.smart.testing.CloudRule;
import com.calverex.smart.testing.Heard;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class MatterPluginTest {

    /**
     * Simulated cloud: answer registers a reply for an API name, fail registers an error for it,
     * and last returns the most recent request sent to that API.
     */
    @Rule
    public CloudRule sdk = new CloudRule();

    private IThingMatterDevicePlugin matter;

    /** Answers of a callback, kept until the test reads them. */
    static final class Answer<T> implements IThingDataCallback<T> {
        /**
         * Both fields are volatile because the callback may fire on a thread other than the test's
         * while await polls them.
         */
        volatile T result;
        volatile String errorCode;

        @Override
        public void onSuccess(T result) {
            this.result = result;
        }

        @Override
        public void onError(String errorCode, String errorMessage) {
            // Only the code is kept and the message is dropped, so tests can assert on error codes
            // alone.
            this.errorCode = errorCode;
        }

        /**
         * Returns once either field is non-null, so a success that delivers null does not end the
         * wait.
         */
        Answer<T> await() {
            Heard.until(() -> result != null || errorCode != null);
            return this;
        }
    }

    @Before
    public void setUp() {
        AndroidKeyStoreStandIn.install();
        SignInStandIn.get().login("sid-1", "86", "user-1");
        matter = PluginManager.service(IThingMatterDevicePlugin.class);
    }

    @Test
    public void setupCodesGiveTheDevicesValues() {
        MatterDeviceStandIn device = new MatterDeviceStandIn(20202021L, 3840, 0xFFF1, 0x8001, "127.0.0.1", 5540);

        SetupPayload qr = matter.getMatterDevActivatorInstance().parseSetupCode("MT:-24J042C00KA0648G00");
        assertEquals(device.discriminator, qr.discriminator.value);
        assertEquals(device.passcode, qr.setupPinCode);
        assertEquals(device.vendorId, qr.vendorId);
        assertEquals(device.productId, qr.productId);
        // Parsing a QR payload also yields the equivalent 11-digit manual pairing code, which the
        // next block parses back.
        assertEquals("34970112332", qr.manualCode);

        SetupPayload manual = matter.getMatterDevActivatorInstance().parseSetupCode("34970112332");
        // A manual code carries only the short discriminator, the top four bits of the 12-bit
        // value, so the expected value is the full one shifted right by 8; for example 0xF00 gives
        // 0xF.
        assertEquals(device.discriminator >> 8, manual.discriminator.value);
        assertTrue(manual.discriminator.shortDiscriminator);
        assertEquals(device.passcode, manual.setupPinCode);

        // Only the last digit differs from the valid code, and in the Matter manual code format
        // that digit is a Verhoeff check digit, so the parse fails and returns null.
        assertNull(matter.getMatterDevActivatorInstance().parseSetupCode("34970112333"));
    }

    @Test
    public void cloudApiCallsCarryTheirNamesAndMapAnswers() {
        DeviceNodeBean node = new DeviceNodeBean();
        node.devId = "dev1";
        node.fabricId = 7;
        node.nodeId = 0x20;
        // The canned reply is a list holding one node; the assertions check that it comes back as
        // DeviceNodeBean and that the requested dev id went out in the post body.
        sdk.cloud.answer("smartlife.m.matter.device.node.batch.get", Collections.singletonList(node));
        Answer<ArrayList<DeviceNodeBean>> nodes = new Answer<>();
        new MatterModel().getDeviceNodes(new HashSet<>(Collections.singletonList("dev1")), nodes);
        assertEquals(0x20, nodes.await().result.get(0).nodeId);
        assertTrue(sdk.cloud.last("smartlife.m.matter.device.node.batch.get").postData.contains("dev1"));

        FabricInfo fabric = new FabricInfo();
        fabric.fabricId = 7;
        fabric.nodeId = 1;
        fabric.rcac = "cert";
        sdk.cloud.answer("m.thing.matter.noc.issue", fabric);
        Answer<FabricInfo> issued = new Answer<>();
        // The first argument goes out as the gid query parameter, checked below as the string
        // "99".
        new MatterModel().getFabricInfoById(99, "csr", issued);
        assertEquals(7, issued.await().result.fabricId);
        assertEquals("99", sdk.cloud.last("m.thing.matter.noc.issue").query.get("gid"));

        // A registered failure must reach onError with the cloud's error code unchanged.
        sdk.cloud.fail("m.thing.matter.dp.convert.config.batch.get", "PRODUCT_UNKNOWN", "unknown");
        Answer<Object> failed = new Answer<>();
        // An anonymous callback bridges the typed list callback to Answer<Object> and forwards
        // both outcomes.
        new MatterModel().getProductCloudFiles("[]", new IThingDataCallback<ArrayList<com.calverex.smart.sdk.bean.ProductCloudFileBean>>() {
            @Override
            public void onSuccess(ArrayList<com.calverex.smart.sdk.bean.ProductCloudFileBean> result) {
                failed.onSuccess(result);
            }

            @Override
            public void onError(String errorCode, String errorMessage) {
                failed.onError(errorCode, errorMessage);
            }
        });
        assertEquals("PRODUCT_UNKNOWN", failed.await().errorCode);
    }

    @Test
    public void deviceCacheMapsDevicesToFabricAndNode() {
        ThingMatterDeviceBean bean = new ThingMatterDeviceBean();
        bean.setDevId("dev2");
        bean.setFabricId(7);
        bean.setNodeId(0x30);
        // Adding indexes the device both by dev id and by its fabric id and node id pair, so after
        // the remove the pair lookup must also return null.
        matter.getMatterDevCacheManager().addMatterDevice(bean);
        assertEquals("dev2", matter.getMatterDevCacheManager().getDevId(7, 0x30));
        assertEquals(0x30, matter.getMatterDevCacheManager().getMatterDeviceBean("dev2").getNodeId());
        assertTrue(matter.getMatterDevCacheManager().remove("dev2"));
        assertNull(matter.getMatterDevCacheManager().getDevId(7, 0x30));
    }

    @Test
    public void initFabricStartsTheControllerWithTheCloudsCertificates() throws Exception {
        FabricInfo fabric = new FabricInfo();
        fabric.fabricId = 0x1234;
        fabric.nodeId = 0x11;
        // Root and operational certificates are real self-signed DER certificates in Base64, built
        // by MatterTestCerts.
        fabric.rcac = MatterTestCerts.selfSigned("root");
        fabric.noc = MatterTestCerts.selfSigned("app");
        sdk.cloud.answer("m.thing.matter.noc.issue", fabric);
        // No fabric exists yet for gid 501, so the final fabricExist check shows that initFabric
        // created it.
        assertFalse(matter.getFabricManager().fabricExist(501));

        Answer<OpenFabricInfo> opened = new Answer<>();
        matter.getFabricManager().initFabric(ThingSmartSdk.getApplication(), 501, opened);
        OpenFabricInfo info = opened.await().result;
        // The error code doubles as the assertion message, so a failed init shows why info is
        // null.
        assertNotNull(opened.errorCode, info);
        assertEquals(501, info.gid);
        assertEquals(0x1234, info.fabricId);
        assertEquals(0x11, info.nodeId);
        JSONObject post = JSON.parseObject(sdk.cloud.last("m.thing.matter.noc.issue").postData);
        // The request must carry the controller's public key: 65 bytes is an uncompressed P-256
        // point, made of a 0x04 prefix byte and 32-byte X and Y coordinates.
        assertEquals(65, android.util.Base64.decode(post.getString("pubKey"), 0).length);
        // The controller manager singleton must now hold the cloud's fabric and a controller
        // instance.
        assertEquals(0x1234, ChipDeviceControllerManager.getInstance().getFabricInfo().fabricId);
        assertNotNull(ChipDeviceControllerManager.getInstance().getController());
        assertTrue(matter.getFabricManager().fabricExist(501));
    }
}
