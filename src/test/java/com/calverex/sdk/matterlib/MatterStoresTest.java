/*
 * Checks that the Matter key-value stores and the fabric node cache are kept per signed-in user.
 * Values written as user-a are absent once user-b signs in and come back when user-a signs in
 * again. Nodes saved through FabricLocalCacheManager return with fabricId, nodeId and control
 * intact.
 */
package com.calverex.sdk.matterlib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.calverex.smart.sdk.bean.DeviceNodeBean;
import com.calverex.smart.standin.SignInStandIn;
import com.calverex.smart.testing.CloudRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MatterStoresTest {

    @Rule
    public CloudRule sdk = new CloudRule();

    @Test
    public void storesKeepValuesPerUserAndNodesAsJson() {
        SignInStandIn.get().login("sid-a", "86", "user-a");
        MatterKvStore.putString("FABRIC_v2_1", "certs-a");
        MatterKeyValueStore.getInstance().set("chip-key", "chip-a");
        DeviceNodeBean node = new DeviceNodeBean();
        node.devId = "dev1";
        node.fabricId = 7;
        node.nodeId = 0x1234;
        node.control = true;
        // The node list is passed as a mutable ArrayList rather than the immutable singleton list.
        FabricLocalCacheManager.getInstance().saveMatterNodes(new ArrayList<>(Collections.singletonList(node)));

        SignInStandIn.get().login("sid-b", "86", "user-b");
        // Under another user the string store answers an empty string, the other store null, and
        // the cache no nodes for dev1.
        assertEquals("", MatterKvStore.getString("FABRIC_v2_1"));
        assertNull(MatterKeyValueStore.getInstance().get("chip-key"));
        assertEquals(0, FabricLocalCacheManager.getInstance().getDeviceFabricNodes(Collections.singleton("dev1")).size());

        // Signing back in as user-a restores every value, so the data is kept per user rather than
        // cleared on a switch.
        SignInStandIn.get().login("sid-a", "86", "user-a");
        assertEquals("certs-a", MatterKvStore.getString("FABRIC_v2_1"));
        assertEquals("chip-a", MatterKeyValueStore.getInstance().get("chip-key"));
        List<DeviceNodeBean> nodes = FabricLocalCacheManager.getInstance().getDeviceFabricNodes(Collections.singleton("dev1"));
        assertEquals(1, nodes.size());
        assertEquals(7, nodes.get(0).fabricId);
        assertEquals(0x1234, nodes.get(0).nodeId);
        assertEquals(true, nodes.get(0).control);
    }
}
