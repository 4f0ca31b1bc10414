package com.calverex.sdk.ble;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.calverex.sdk.beacon.core.transfer.BeaconMeshScanCache;
import com.calverex.sdk.beaconmesh.sender.beacon.sender.DataKV;
import com.calverex.smart.testing.CloudRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BeaconMeshCacheTest {

    @Rule
    public final CloudRule rule = new CloudRule();

    @Test
    public void pairKeyAndNodeIdAreKeptByMacAndInTheStore() {
        BeaconMeshScanCache cache = BeaconMeshScanCache.INSTANCE;
        cache.addPairKey("dc:23:4d:0a:11:b2", "pk1");
        cache.addNodeId("dc:23:4d:0a:11:b2", 7);
        assertEquals("pk1", cache.getPairKey("DC234D0A11B2"));
        assertEquals(7, cache.getNodeId("DC:23:4D:0A:11:B2"));
        cache.remove("DC234D0A11B2");
        assertNull(cache.getPairKey("dc:23:4d:0a:11:b2"));
        // After remove, the node id reads as 0.
        assertEquals(0, cache.getNodeId("dc:23:4d:0a:11:b2"));

        DataKV.INSTANCE.saveV("pairKey", "pk1");
        DataKV.INSTANCE.saveV("nodeId", 7);
        // 1L << 40 is beyond the int range, so this checks that a long survives the round trip.
        DataKV.INSTANCE.saveV("seq", 1L << 40);
        assertEquals("pk1", DataKV.INSTANCE.getV("pairKey", ""));
        assertEquals(7, DataKV.INSTANCE.getV("nodeId", 0));
        assertEquals(1L << 40, DataKV.INSTANCE.getV("seq", 0L));
        DataKV.INSTANCE.clear();
        // After clear, the default passed in comes back.
        assertEquals("", DataKV.INSTANCE.getV("pairKey", ""));
    }
}
