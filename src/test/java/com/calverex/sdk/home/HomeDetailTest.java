package com.calverex.sdk.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.calverex.sdk.core.PluginManager;
import com.calverex.sdk.home.cache.ThingHomeRelationCacheManager;
import com.calverex.smart.home.sdk.bean.HomeBean;
import com.calverex.smart.home.sdk.bean.RoomBean;
import com.calverex.smart.interior.api.IThingDevicePlugin;
import com.calverex.smart.interior.api.IThingGroupPlugin;
import com.calverex.smart.interior.api.IThingHomePlugin;
import com.calverex.smart.interior.api.IThingMqttPlugin;
import com.calverex.smart.standin.CloudStandIn;
import com.calverex.smart.testing.BrokerRule;
import com.calverex.smart.testing.CloudRule;
import com.calverex.smart.testing.Heard;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class HomeDetailTest {

    @Rule
    public final CloudRule rule = new CloudRule();
    @Rule
    public final BrokerRule broker = new BrokerRule();

    /**
     * Builds one batch-answer entry: the API name, a success flag, the result as a JSON string,
     * and a time field.
     */
    public static JSONObject api(String name, String result) {
        JSONObject entry = new JSONObject();
        entry.put("api", name);
        entry.put("success", true);
        entry.put("result", result);
        entry.put("t", 1L);
        return entry;
    }

    /** One batch answer for both batch calls of a home detail (each reads the APIs it asked). */
    static void seedHome(CloudStandIn cloud, long homeId, String products) {
        JSONArray batch = new JSONArray();
        // Living is listed first, and the test's rooms.get(0) expects it there.
        batch.add(api("m.life.location.get", "{\"gid\":" + homeId + ",\"name\":\"Home\",\"role\":2,"
                + "\"rooms\":[{\"id\":101,\"name\":\"Living\",\"displayOrder\":1},{\"id\":1,\"name\":\"Hall\",\"displayOrder\":2}]}"));
        batch.add(api("m.life.my.group.device.list", "[{\"devId\":\"lamp42\",\"name\":\"Lamp\",\"productId\":\"pL\",\"productVer\":\"1.0\"}]"));
        batch.add(api("m.life.my.group.device.group.list", "[{\"id\":900,\"name\":\"All lamps\",\"productId\":\"pL\",\"devIds\":[\"lamp42\"]}]"));
        batch.add(api("m.life.device.ref.info.my.list", products));
        // The sort list puts lamp42 in room 101 and group 900 in room 1; the room assertions check
        // exactly these links.
        batch.add(api("m.life.my.group.device.sort.list", "[{\"bizId\":\"lamp42\",\"bizType\":6,\"roomId\":\"101\",\"displayOrder\":2},"
                + "{\"bizId\":\"900\",\"bizType\":5,\"roomId\":\"1\",\"displayOrder\":3}]"));
        // The relation answer nests both rooms under the home and lamp42 under group 900.
        batch.add(api("m.life.my.group.device.relation.list", "{\"1\":[{\"id\":" + homeId + ",\"children\":{\"3\":[{\"id\":101},{\"id\":1}]}}],"
                + "\"5\":[{\"id\":900,\"children\":{\"6\":[{\"id\":\"lamp42\",\"displayOrder\":1}]}}]}"));
        batch.add(api("m.life.device.ext.prop.list", "[{\"devId\":\"lamp42\",\"otaUpgradeStatus\":1}]"));
        cloud.answer("thing.m.api.batch.invoke", batch);
    }

    @Test
    public void homeDetailFillsTheCachesSubscribesAndComesBackFromTheLocalStore() {
        IThingHomePlugin homes = PluginManager.service(IThingHomePlugin.class);
        // A single product of category dj; its panel info comes from the separate endpoint
        // answered next.
        seedHome(rule.cloud, 42, "[{\"id\":\"pL\",\"productVer\":\"1.0\",\"category\":\"dj\"}]");
        rule.cloud.answer("thing.m.product.ui.info.batch.get", JSON.parseArray("[{\"productId\":\"pL\",\"uiId\":\"ui1\"}]"));

        Got<HomeBean> got = new Got<>();
        homes.newHomeInstance(42).getHomeDetail(Got.home(got));
        HomeBean home = got.await();

        assertEquals("Home", home.getName());
        assertEquals(List.of("lamp42"), home.getDeviceList().stream().map(d -> d.getDevId()).collect(Collectors.toList()));
        assertEquals(900, home.getGroupList().get(0).getId());
        RoomBean living = home.getRooms().get(0);
        assertEquals("Living", living.getName());
        assertEquals("lamp42", living.getDeviceList().get(0).getDevId());
        IThingDevicePlugin devices = PluginManager.service(IThingDevicePlugin.class);
        // The device, product and panel caches below were all filled by the single detail load.
        assertEquals("Lamp", devices.getDevListCacheManager().getDev("lamp42").getName());
        assertEquals("dj", devices.getThingSmartDeviceInstance().getProductBeanByVer("pL", "1.0").getCategory());
        assertEquals("ui1", devices.getThingSmartDeviceInstance().getDeviceProductPanelInfoBean("pL").getUiId());
        // The otaUpgradeStatus from the ext prop entry ends up in the home patch cache.
        assertEquals(1, homes.getHomePatchCacheInstance().getDeviceBizPropBean("lamp42").getOtaUpgradeStatus());
        assertEquals("All lamps", PluginManager.service(IThingGroupPlugin.class).getGroupCacheInstance().getGroupBean(900).getName());
        assertEquals(101, homes.getDataInstance().getDeviceRoomBean("lamp42").getRoomId());
        // Group 900's room comes from the sort-list entry with roomId 1.
        assertEquals(1, ThingHomeRelationCacheManager.getInstance().getRoomBeanByGroup(42, 900).getRoomId());
        assertEquals(42, ThingHomeRelationCacheManager.getInstance().getHomeIdByDevId("lamp42"));
        // The subscription can happen after the callback, so the test waits for the home's topic
        // instead of asserting at once.
        Heard.until(() -> PluginManager.service(IThingMqttPlugin.class).getMqttServerInstance().isSubscribe("m/ug/42"));

        // A room added and then renamed shows its new name in the home.
        rule.cloud.answer("thing.m.room.add", JSON.parseObject("{\"id\":102,\"name\":\"Den\"}"));
        HomeOperationsTest.room(homes, 42, "Den");
        rule.cloud.answer("thing.m.room.update", true);
        Got<Boolean> renamed = new Got<>();
        // The rename is checked through getCurrentHome, so it must reach the cached home bean.
        homes.newRoomInstance(102).updateRoom("Study", Got.result(renamed));
        assertTrue(renamed.await());
        assertEquals(List.of("Study"), homes.newHomeInstance(42).getCurrentHome().getRooms().stream()
                .filter(r -> r.getRoomId() == 102).map(RoomBean::getName).collect(Collectors.toList()));

        // Second load: the cloud is gone and the memory cache is cleared; the local store answers.
        rule.cloud.close();
        ThingHomeRelationCacheManager.getInstance().clearRelation();
        Got<HomeBean> local = new Got<>();
        homes.newHomeInstance(42).getHome(Got.home(local));
        HomeBean again = local.await();
        assertEquals("Home", again.getName());
        assertEquals("lamp42", again.getDeviceList().get(0).getDevId());
        assertEquals("lamp42", again.getRooms().get(0).getDeviceList().get(0).getDevId());
    }

    @Test
    public void productPanelInfoIsLoadedInBatchesOfTwenty() {
        StringBuilder products = new StringBuilder("[");
        StringBuilder panels = new StringBuilder("[");
        // 45 products split into batches of 20 give 20 + 20 + 5, the sizes checked below.
        for (int i = 0; i < 45; i++) {
            products.append(i == 0 ? "" : ",").append("{\"id\":\"p").append(i).append("\",\"productVer\":\"1.0\"}");
            panels.append(i == 0 ? "" : ",").append("{\"productId\":\"p").append(i).append("\",\"uiId\":\"u").append(i).append("\"}");
        }
        seedHome(rule.cloud, 43, products + "]");
        rule.cloud.answer("thing.m.product.ui.info.batch.get", JSON.parseArray(panels + "]"));

        Got<HomeBean> got = new Got<>();
        PluginManager.service(IThingHomePlugin.class).newHomeInstance(43).getHomeDetail(Got.home(got));
        assertNotNull(got.await());

        // Each panel request carries its product ids in the pids field of its post data; the sizes
        // are sorted so batch order does not matter.
        List<Integer> sizes = rule.cloud.requests().stream()
                .filter(r -> r.api.equals("thing.m.product.ui.info.batch.get"))
                .map(r -> JSON.parseArray(JSON.parseObject(r.postData).getString("pids")).size())
                .sorted().collect(Collectors.toList());
        assertEquals(List.of(5, 20, 20), sizes);
        // The last product, p44, must also get its panel.
        assertEquals("u44", PluginManager.service(IThingDevicePlugin.class).getThingSmartDeviceInstance()
                .getDeviceProductPanelInfoBean("p44").getUiId());
    }

    @Test
    public void anEmptyPanelInfoAnswerStillCompletesTheHomeDetail() {
        seedHome(rule.cloud, 44, "[{\"id\":\"pL\",\"productVer\":\"1.0\"}]");
        // An empty panel list must still complete the detail; only the home name is checked.
        rule.cloud.answer("thing.m.product.ui.info.batch.get", new JSONArray());
        Got<HomeBean> got = new Got<>();
        PluginManager.service(IThingHomePlugin.class).newHomeInstance(44).getHomeDetail(Got.home(got));
        assertEquals("Home", got.await().getName());
    }

    @Test
    public void aFailedHomeDetailReportsTheCloudsCodeAndAnUncachedHomeIsNoCrash() {
        // The batch fails with this code, and the detail callback must pass it through unchanged.
        rule.cloud.fail("thing.m.api.batch.invoke", "PERMISSION_DENIED", "no access");
        IThingHomePlugin homes = PluginManager.service(IThingHomePlugin.class);
        Got<HomeBean> got = new Got<>();
        homes.newHomeInstance(45).getHomeDetail(Got.home(got));
        assertEquals("PERMISSION_DENIED", got.awaitError());

        // Home 46 was never loaded, so no current home is cached for it.
        assertEquals(null, homes.newHomeInstance(46).getCurrentHome());
        Got<HomeBean> local = new Got<>();
        homes.newHomeInstance(46).getHome(Got.home(local));
        // Polls done directly, because await would fail the test if getHome reported an error.
        Heard.until(() -> local.done);
        // Either a null bean or one without a device list is accepted; the check is that the call
        // completes without throwing.
        assertTrue(local.value == null || local.value.getDeviceList() == null);
    }
}
