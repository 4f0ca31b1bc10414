package com.calverex.sdk.matter;

import static org.junit.Assert.assertEquals;

import chip.devicecontroller.ChipStructs;
import chip.devicecontroller.model.ChipAttributePath;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.calverex.sdk.core.PluginManager;
import com.calverex.sdk.matter.activator.SetupPayload;
import com.calverex.sdk.matter.bean.FabricInfo;
import com.calverex.smart.android.base.ThingSmartSdk;
import com.calverex.smart.interior.api.IThingDevicePlugin;
import com.calverex.smart.interior.device.bean.DeviceRespBean;
import com.calverex.smart.sdk.api.IMatterConnectedCallback;
import com.calverex.smart.sdk.api.IThingMatterDevicePlugin;
import com.calverex.smart.sdk.api.IThingMatterMultipleFabricDevice;
import com.calverex.smart.sdk.bean.DeviceNodeBean;
import com.calverex.smart.sdk.bean.OpenFabricInfo;
import com.calverex.smart.standin.AndroidKeyStoreStandIn;
import com.calverex.smart.standin.DeviceStandIn;
import com.calverex.smart.standin.MatterDeviceStandIn;
import com.calverex.smart.standin.SignInStandIn;
import com.calverex.smart.testing.BrokerRule;
import com.calverex.smart.testing.CloudRule;
import com.calverex.smart.testing.Heard;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** Matter commands over the chain of links (Matter, LAN, MQTT), attribute queries and the rest of multi-admin. */
@RunWith(RobolectricTestRunner.class)
public class MatterPipelineTest {

    @Rule
    public CloudRule sdk = new CloudRule();

    @Rule
    public BrokerRule broker = new BrokerRule();

    private IThingMatterDevicePlugin matter;
    private MatterDeviceStandIn lamp;

    /** A lamp commissioned into the fabric, cached with these communication modes and cloud state. */
    private void lamp(String modes, boolean cloudOnline) throws Exception {
        AndroidKeyStoreStandIn.install();
        SignInStandIn.get().login("sid-1", "86", "user-1");
        matter = PluginManager.service(IThingMatterDevicePlugin.class);
        FabricInfo fabric = new FabricInfo();
        fabric.fabricId = 0x77;
        fabric.nodeId = 0x1;
        fabric.rcac = MatterTestCerts.selfSigned("root");
        fabric.noc = MatterTestCerts.selfSigned("app");
        sdk.cloud.answer("m.thing.matter.noc.issue", fabric);
        MatterPluginTest.Answer<OpenFabricInfo> opened = new MatterPluginTest.Answer<>();
        matter.getFabricManager().initFabric(ThingSmartSdk.getApplication(), 601, opened);
        opened.await();
        lamp = new MatterDeviceStandIn(20202021L, 3840, 0xFFF1, 0x8001, "127.0.0.1", 5541).start();
        lamp.commission(0x77, 0x42, 0xFFF1, new byte[0]);
        PluginManager.service(IThingDevicePlugin.class).getThingSmartDeviceInstance().addDevList(JSON.parseArray(
                "[{\"devId\":\"lamp1\",\"productId\":\"pMatter\",\"productVer\":\"1.0\",\"cloudOnline\":" + cloudOnline
                        + ",\"communication\":{\"communicationNode\":\"lamp1\",\"communicationModes\":" + modes + "}}]",
                DeviceRespBean.class));
        sdk.cloud.answer("smartlife.m.matter.device.node.batch.get",
                JSON.parseArray("[{\"devId\":\"lamp1\",\"fabricId\":119,\"nodeId\":66,\"control\":true}]"));
        MatterPluginTest.Answer<ArrayList<DeviceNodeBean>> nodes = new MatterPluginTest.Answer<>();
        matter.getFabricManager().getDevicesFabricNodes(Collections.singleton("lamp1"), nodes);
        nodes.await();
        Heard.until(() -> matter.getMatterDevCacheManager().getMatterDeviceBean("lamp1") != null);
    }

    private void connect() {
        String[] connected = new String[1];
        matter.getMatterConnectManager().connect("lamp1", new IMatterConnectedCallback() {
            @Override
            public void onDeviceConnected(String id) {
                connected[0] = id;
            }

            @Override
            public void onConnectionFailure(String id, String error) {
                connected[0] = "failed " + error;
            }
        });
        Heard.until(() -> connected[0] != null);
        assertEquals("lamp1", connected[0]);
    }

    @After
    public void tearDown() {
        if (lamp != null) {
            lamp.stop();
        }
        SignInStandIn.get().logout();
    }

    private static JSONArray paths(int count) {
        JSONArray paths = new JSONArray();
        for (int i = 0; i < count; i++) {
            paths.add(JSON.parseObject("{\"endpointId\":0,\"clusterId\":40,\"attributeId\":" + (i == 0 ? 2 : 4) + "}"));
        }
        return paths;
    }

    private static List<Integer> payloads(JSONArray attributes) {
        List<Integer> payloads = new ArrayList<>();
        for (int i = 0; i < attributes.size(); i++) {
            payloads.add(attributes.getJSONObject(i).getIntValue("payload"));
        }
        Collections.sort(payloads, Collections.reverseOrder());
        return payloads;
    }

    @Test
    public void attributesAreQueriedByPathsOfOneToFour() throws Exception {
        lamp("[{\"type\":3}]", true);
        connect();
        MatterPluginTest.Answer<String> read = new MatterPluginTest.Answer<>();
        matter.getMatterOperationInstance("lamp1").queryMatterAttributes(paths(2), read);
        JSONArray got = JSON.parseArray(read.await().result);
        assertEquals(Arrays.asList(0xFFF1, 0x8001), payloads(got));

        MatterPluginTest.Answer<String> five = new MatterPluginTest.Answer<>();
        matter.getMatterOperationInstance("lamp1").queryMatterAttributes(paths(5), five);
        assertEquals("3029", five.await().errorCode);
    }
}
