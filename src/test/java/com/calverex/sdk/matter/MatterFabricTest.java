package com.calverex.sdk.matter;

import static org.junit.Assert.assertEquals;

import com.alibaba.fastjson.JSON;
import com.calverex.sdk.core.PluginManager;
import com.calverex.sdk.matter.bean.FabricInfo;
import com.calverex.sdk.matterlib.ChipDeviceControllerManager;
import com.calverex.smart.android.base.ThingSmartSdk;
import com.calverex.smart.interior.api.IThingDevicePlugin;
import com.calverex.smart.interior.device.bean.DeviceRespBean;
import com.calverex.smart.sdk.api.IMatterConnectedCallback;
import com.calverex.smart.sdk.api.IThingMatterDevicePlugin;
import com.calverex.smart.sdk.bean.DeviceNodeBean;
import com.calverex.smart.sdk.bean.OpenFabricInfo;
import com.calverex.smart.standin.AndroidKeyStoreStandIn;
import com.calverex.smart.standin.MatterDeviceStandIn;
import com.calverex.smart.standin.SignInStandIn;
import com.calverex.smart.testing.BrokerRule;
import com.calverex.smart.testing.CloudRule;
import com.calverex.smart.testing.Heard;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class MatterFabricTest {

    @Rule
    public CloudRule sdk = new CloudRule();

    @Rule
    public BrokerRule broker = new BrokerRule();

    private IThingMatterDevicePlugin matter;

    private static FabricInfo fabric(long fabricId, String root) throws Exception {
        FabricInfo fabric = new FabricInfo();
        fabric.fabricId = fabricId;
        fabric.nodeId = 0x1;
        fabric.rcac = MatterTestCerts.selfSigned(root);
        fabric.noc = MatterTestCerts.selfSigned("app");
        return fabric;
    }

    /** The app's own fabric (0x77) up, and the devices given known to the SDK. */
    @Before
    public void setUp() throws Exception {
        AndroidKeyStoreStandIn.install();
        SignInStandIn.get().login("sid-1", "86", "user-1");
        matter = PluginManager.service(IThingMatterDevicePlugin.class);
        sdk.cloud.answer("m.thing.matter.noc.issue", fabric(0x77, "root"));
        MatterPluginTest.Answer<OpenFabricInfo> opened = new MatterPluginTest.Answer<>();
        matter.getFabricManager().initFabric(ThingSmartSdk.getApplication(), 601, opened);
        opened.await();
    }

    @After
    public void tearDown() {
        SignInStandIn.get().logout();
    }

    private void devices(String json) {
        PluginManager.service(IThingDevicePlugin.class).getThingSmartDeviceInstance()
                .addDevList(JSON.parseArray(json, DeviceRespBean.class));
    }

    private void nodes(String devId, String json) {
        sdk.cloud.answer("smartlife.m.matter.device.node.batch.get", JSON.parseArray(json));
        MatterPluginTest.Answer<ArrayList<DeviceNodeBean>> nodes = new MatterPluginTest.Answer<>();
        matter.getFabricManager().getDevicesFabricNodes(Collections.singleton(devId), nodes);
        nodes.await();
    }

    private String connect(String devId) {
        String[] connected = new String[1];
        matter.getMatterConnectManager().connect(devId, new IMatterConnectedCallback() {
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
        return connected[0];
    }

    @Test
    public void aDeviceOnAnotherFabricIsReachedThroughASharedFabric() throws Exception {
        MatterDeviceStandIn lamp = new MatterDeviceStandIn(20202021L, 3840, 0xFFF1, 0x8001, "127.0.0.1", 5551).start();
        try {
            lamp.commission(0x99, 0x7, 0xFFF1, new byte[0]);
            devices("[{\"devId\":\"shared1\",\"productId\":\"pMatter\",\"ownerId\":\"602\",\"cloudOnline\":true,"
                    + "\"communication\":{\"communicationNode\":\"shared1\",\"communicationModes\":[{\"type\":3}]}}]");
            sdk.cloud.answer("smartlife.m.matter.noc.issue", fabric(0x99, "other-root"));
            nodes("shared1", "[{\"devId\":\"shared1\",\"fabricId\":153,\"nodeId\":7,\"control\":true}]");
            Heard.until(() -> ChipDeviceControllerManager.getInstance().getCompressedFabricId(0x99) != 0);
            assertEquals("shared1", JSON.parseObject(sdk.cloud.last("smartlife.m.matter.noc.issue").postData).getString("devId"));
            assertEquals("shared1", connect("shared1"));
        } finally {
            lamp.stop();
        }
    }
}
