/*
 * Robolectric tests drive the home plugin's manager, home and room objects against the scripted
 * cloud in CloudRule. Each step follows the same pattern. It scripts an answer for an API name
 * with rule.cloud.answer, makes the call and blocks on a Got until the callback reports. It then
 * checks the returned bean, the request body read back through rule.cloud.last, and the in-memory
 * caches and stored preferences the call touched. A home-change listener registered before each
 * test records events into heard, so the tests can assert which added, changed or removed events
 * fired and in what order. The steps inside one test build on each other, so reordering them
 * changes what the caches hold.
 */
package com.calverex.sdk.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSON;
import com.calverex.sdk.core.PluginManager;
import com.calverex.smart.android.base.utils.PreferencesUtil;
import com.calverex.smart.home.sdk.api.IThingHomeChangeListener;
import com.calverex.smart.home.sdk.api.IThingHomeManager;
import com.calverex.smart.home.sdk.bean.DashBoardBean;
import com.calverex.smart.home.sdk.bean.DeviceAndGroupInHomeBean;
import com.calverex.smart.home.sdk.bean.DeviceAndGroupInRoomBean;
import com.calverex.smart.home.sdk.bean.HomeBean;
import com.calverex.smart.home.sdk.bean.RoomBean;
import com.calverex.smart.home.sdk.bean.WeatherBean;
import com.calverex.smart.home.sdk.callback.IGetHomeWetherCallBack;
import com.calverex.smart.home.sdk.callback.IIGetHomeWetherSketchCallBack;
import com.calverex.smart.home.sdk.callback.IThingGetHomeListCallback;
import com.calverex.smart.home.sdk.callback.IThingGetRoomListCallback;
import com.calverex.smart.home.sdk.callback.IThingRoomResultCallback;
import com.calverex.smart.interior.api.IThingGroupPlugin;
import com.calverex.smart.interior.api.IThingHomePlugin;
import com.calverex.smart.testing.CloudRule;
import com.calverex.smart.testing.Heard;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Robolectric supplies the Android context that the plugin and PreferencesUtil need, so these run
 * as plain JVM tests.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeOperationsTest {

    /**
     * rule.cloud is the scripted backend: answer and fail set the reply for an API name or path,
     * and last returns the recorded request with its postData and form.
     */
    @Rule
    public final CloudRule rule = new CloudRule();
    /**
     * Gives each test its own scratch directory, used for the room icon file uploaded in
     * roomsDevicesGroupsAndIcon.
     */
    @Rule
    public final TemporaryFolder folder = new TemporaryFolder();

    private IThingHomePlugin homes;
    /**
     * JUnit builds a new instance per test, so this list starts empty each time; the copy-on-write
     * list lets listener callbacks add entries while the test thread reads and compares it.
     */
    private final List<String> heard = new CopyOnWriteArrayList<>();

    /**
     * Registered before every test so that any home event fired by the calls under test lands in
     * heard as "added|removed|changed <id>".
     */
    @Before
    public void listen() {
        homes = PluginManager.service(IThingHomePlugin.class);
        homes.getHomeManagerInstance().registerThingHomeChangeListener(new IThingHomeChangeListener() {
            @Override
            public void onHomeAdded(long homeId) {
                heard.add("added " + homeId);
            }

            @Override
            public void onHomeRemoved(long homeId) {
                heard.add("removed " + homeId);
            }

            @Override
            public void onHomeInfoChanged(long homeId) {
                heard.add("changed " + homeId);
            }
        });
    }

    /**
     * Creates a room in the given home and blocks until the callback reports; the caller must
     * already have scripted thing.m.room.add, whose JSON comes back as the RoomBean, and an error
     * reply makes await see the error code instead.
     */
    static RoomBean room(IThingHomePlugin homes, long homeId, String name) {
        Got<RoomBean> got = new Got<>();
        homes.newHomeInstance(homeId).addRoom(name, new IThingRoomResultCallback() {
            @Override
            public void onSuccess(RoomBean roomBean) {
                got.ok(roomBean);
            }

            @Override
            public void onError(String errorCode, String errorMsg) {
                got.fail(errorCode);
            }
        });
        return got.await();
    }

    /**
     * Walks the manager through create, join by code, list and single-home query, checking events,
     * caches and stored preferences as it goes.
     */
    @Test
    public void homeListCreateJoinQueryAndListen() {
        IThingHomeManager manager = homes.getHomeManagerInstance();
        // The scripted gid 7 becomes the new home's id; the rooms on the returned bean come from
        // the name list passed to createHome.
        rule.cloud.answer("m.life.group.location.add", JSON.parseObject("{\"gid\":7,\"name\":\"Flat\"}"));
        Got<HomeBean> created = new Got<>();
        manager.createHome("Flat", 0, 0, "Town", List.of("Kitchen"), Got.home(created));
        assertEquals(7, created.await().getHomeId());
        assertEquals("Kitchen", created.value.getRooms().get(0).getName());
        assertTrue(rule.cloud.last("m.life.group.location.add").postData.contains("Kitchen"));
        // Creating exactly one home yields exactly one event, "added 7", and no changed event.
        assertEquals(List.of("added 7"), heard);

        rule.cloud.answer("thing.m.group.invitation.member.add", true);
        Got<Boolean> joined = new Got<>();
        manager.joinHomeByInviteCode("CODE1", Got.result(joined));
        assertTrue(joined.await());
        assertTrue(rule.cloud.last("thing.m.group.invitation.member.add").postData.contains("CODE1"));

        // Two homes are answered; after the query, HomeDataCache knows home 8 by name, and the
        // stored list under s_home_list_data is polled until it contains Cabin, because the test
        // does not read it at once.
        rule.cloud.answer("m.life.home.space.list", JSON.parseArray("[{\"gid\":7,\"name\":\"Flat\"},{\"gid\":8,\"name\":\"Cabin\"}]"));
        Got<List<HomeBean>> list = new Got<>();
        manager.queryHomeList(new IThingGetHomeListCallback() {
            @Override
            public void onSuccess(List<HomeBean> homeBeans) {
                list.ok(homeBeans);
            }

            @Override
            public void onError(String errorCode, String errorMsg) {
                list.fail(errorCode);
            }
        });
        assertEquals(2, list.await().size());
        assertEquals("Cabin", HomeDataCache.getInstance().getHome(8).getName());
        Heard.until(() -> String.valueOf(PreferencesUtil.getString("s_home_list_data")).contains("Cabin"));
        // The local cache read back from preferences holds the same two homes the query returned.
        assertEquals(2, homes.getHomeDataLocalCacheInstance().getHomeListLocalCache().size());

        // queryHomeInfo returns the role from the answer unchanged, here 2.
        rule.cloud.answer("m.life.location.get", JSON.parseObject("{\"gid\":8,\"name\":\"Cabin\",\"role\":2}"));
        Got<HomeBean> info = new Got<>();
        manager.queryHomeInfo(8, Got.home(info));
        assertEquals(2, info.await().getRole());
    }

    /**
     * A second list query answered with [] must wipe the stored list: the preference becomes an
     * empty string and the local cache returns null rather than an empty list.
     */
    @Test
    public void anEmptyHomeListClearsTheStoredHomes() {
        rule.cloud.answer("m.life.home.space.list", JSON.parseArray("[{\"gid\":9,\"name\":\"Old\"}]"));
        // Seeds the stored list with one home so the empty answer afterwards has something to
        // clear.
        queryList();
        Heard.until(() -> String.valueOf(PreferencesUtil.getString("s_home_list_data")).contains("Old"));
        rule.cloud.answer("m.life.home.space.list", JSON.parseArray("[]"));
        queryList();
        Heard.until(() -> "".equals(PreferencesUtil.getString("s_home_list_data")));
        assertNull(homes.getHomeDataLocalCacheInstance().getHomeListLocalCache());
    }

    /**
     * Runs queryHomeList with whatever m.life.home.space.list answer is scripted and waits only so
     * that the next step sees a finished query; the result itself is not checked.
     */
    private void queryList() {
        Got<List<HomeBean>> list = new Got<>();
        homes.getHomeManagerInstance().queryHomeList(new IThingGetHomeListCallback() {
            @Override
            public void onSuccess(List<HomeBean> homeBeans) {
                list.ok(homeBeans);
            }

            @Override
            public void onError(String errorCode, String errorMsg) {
                list.fail(errorCode);
            }
        });
        list.await();
    }

    @Test
    public void oneHomesOperations() {
        long homeId = 50;
        // Home 50 is queried first; the rename check below reads that same home back from
        // HomeDataCache.
        rule.cloud.answer("m.life.location.get", JSON.parseObject("{\"gid\":50,\"name\":\"House\"}"));
        Got<HomeBean> info = new Got<>();
        homes.getHomeManagerInstance().queryHomeInfo(homeId, Got.home(info));
        info.await();
        rule.cloud.answer("thing.m.location.update", true);
        Got<Boolean> updated = new Got<>();
        homes.newHomeInstance(homeId).updateHome("Villa", 1, 2, "Coast", Got.result(updated));
        assertTrue(updated.await());
        assertTrue(rule.cloud.last("thing.m.location.update").postData.contains("Villa"));
        // The update fires only "changed 50"; the earlier info query fired no event, so the list
        // holds exactly this one entry.
        assertEquals(List.of("changed 50"), heard);
        assertEquals("Villa", HomeDataCache.getInstance().getHome(homeId).getName());

        rule.cloud.answer("thing.m.location.sort", true);
        Got<Boolean> sorted = new Got<>();
        // The home ids are sent in the order given, 50 before 7.
        homes.newHomeInstance(homeId).sortHome(List.of(50L, 7L), Got.result(sorted));
        assertTrue(sorted.await());

        // The room answer sets id 55; the following list answer returns it again with a second
        // room, 56, at index 1.
        rule.cloud.answer("thing.m.room.add", JSON.parseObject("{\"id\":55,\"name\":\"Den\",\"displayOrder\":4}"));
        assertEquals(55, room(homes, homeId, "Den").getRoomId());
        rule.cloud.answer("thing.m.room.list", JSON.parseArray("[{\"id\":55,\"name\":\"Den\"},{\"id\":56,\"name\":\"Attic\"}]"));
        Got<List<RoomBean>> rooms = new Got<>();
        homes.newHomeInstance(homeId).queryRoomList(new IThingGetRoomListCallback() {
            @Override
            public void onSuccess(List<RoomBean> roomBeans) {
                rooms.ok(roomBeans);
            }

            @Override
            public void onError(String errorCode, String errorMsg) {
                rooms.fail(errorCode);
            }
        });
        assertEquals(56, rooms.await().get(1).getRoomId());
        // The sort answer lists the rooms in their new order, 56 first with displayOrder 0,
        // matching the id order sent.
        rule.cloud.answer("thing.m.room.sort", JSON.parseArray("[{\"id\":56,\"displayOrder\":0},{\"id\":55,\"displayOrder\":1}]"));
        Got<Boolean> roomsSorted = new Got<>();
        homes.newHomeInstance(homeId).sortRoom(List.of(56L, 55L), Got.result(roomsSorted));
        assertTrue(roomsSorted.await());
        rule.cloud.answer("thing.m.room.dismiss", true);
        Got<Boolean> removed = new Got<>();
        homes.newHomeInstance(homeId).removeRoom(55, Got.result(removed));
        assertTrue(removed.await());

        // One device bean, bizId d1, is reused for sorting, hiding and the final equality check on
        // the hidden list.
        DeviceAndGroupInHomeBean hidden = new DeviceAndGroupInHomeBean();
        hidden.setBizId("d1");
        hidden.setBizType(6);
        // An empty array as the sort answer still counts as success, so the callback reports true.
        rule.cloud.answer("thing.m.my.group.device.sort.list.update", JSON.parseArray("[]"));
        Got<Boolean> devSorted = new Got<>();
        homes.newHomeInstance(homeId).sortDevInHome("50", List.of(hidden), Got.result(devSorted));
        assertTrue(devSorted.await());
        rule.cloud.answer("m.life.app.home.device.hide.save", true);
        Got<Boolean> saved = new Got<>();
        // The boolean argument true asks for the listed devices to be hidden in home 50.
        homes.newHomeInstance(homeId).updateDevicesInHome("50", List.of(hidden), true, Got.res(saved));
        assertTrue(saved.await());
        rule.cloud.answer("m.life.app.home.device.hide.list", JSON.parseArray("[{\"bizId\":\"d1\",\"bizType\":6}]"));
        Got<ArrayList<DeviceAndGroupInHomeBean>> hiddenList = new Got<>();
        // The hidden list read back compares equal to the locally built bean, and the local cache
        // then reports d1 as hidden in home 50.
        homes.newHomeInstance(homeId).getDeviceAndGroupInHome("50", Got.res(hiddenList));
        assertEquals(List.of(hidden), hiddenList.await());
        assertTrue(homes.getHomeDataLocalCacheInstance().isHidedDeviceGroupByCache(50L, "d1"));

        rule.cloud.answer("thing.p.weather.city.aggregate", JSON.parseObject("{\"condition\":\"Sunny\",\"temp\":\"21\"}"));
        Got<WeatherBean> weather = new Got<>();
        // The weather callbacks report failure through onFailure rather than onError; both paths
        // end in the same Got.
        homes.newHomeInstance(homeId).getHomeWeatherSketch(1, 2, new IIGetHomeWetherSketchCallBack() {
            @Override
            public void onSuccess(WeatherBean weatherBean) {
                weather.ok(weatherBean);
            }

            @Override
            public void onFailure(String errorCode, String errorMsg) {
                weather.fail(errorCode);
            }
        });
        assertEquals("Sunny", weather.await().getCondition());
        rule.cloud.answer("thing.m.location.dashboard.list", JSON.parseArray("[{\"code\":\"temp\",\"value\":\"20\"}]"));
        Got<ArrayList<DashBoardBean>> dashboard = new Got<>();
        homes.newHomeInstance(homeId).getHomeDashboard(3, null, new IGetHomeWetherCallBack() {
            @Override
            public void onSuccess(ArrayList<DashBoardBean> dashBoardBeans) {
                dashboard.ok(dashBoardBeans);
            }

            @Override
            public void onFailure(String errorCode, String errorMsg) {
                dashboard.fail(errorCode);
            }
        });
        assertEquals("20", dashboard.await().get(0).getValue());

        // The scalar answer 901 becomes the new group's id, and the group plugin's cache then
        // returns that group with the name Lamps.
        rule.cloud.answer("thing.m.group.add", 901);
        Got<Long> group = new Got<>();
        homes.newHomeInstance(homeId).createNewGroup("pL", "Lamps", List.of("d1"), Got.res(group));
        assertEquals(901L, (long) group.await());
        assertEquals("Lamps", PluginManager.service(IThingGroupPlugin.class).getGroupCacheInstance().getGroupBean(901).getName());

        rule.cloud.answer("thing.m.location.dismiss", true);
        Got<Boolean> dismissed = new Got<>();
        homes.newHomeInstance(homeId).dismissHome(Got.result(dismissed));
        assertTrue(dismissed.await());
        // Only the last event is checked, since heard already holds the changed event from the
        // rename.
        assertEquals("removed 50", heard.get(heard.size() - 1));
    }

    /**
     * Covers room membership for devices and groups, batch moves, renaming, icon upload with its
     * failure path, and room removal.
     */
    @Test
    public void roomsDevicesGroupsAndIcon() throws Exception {
        long homeId = 60;
        rule.cloud.answer("thing.m.room.add", JSON.parseObject("{\"id\":601,\"name\":\"Hall\"}"));
        room(homes, homeId, "Hall");
        rule.cloud.answer("thing.m.room.add", JSON.parseObject("{\"id\":602,\"name\":\"Study\"}"));
        room(homes, homeId, "Study");

        rule.cloud.answer("thing.m.device.relation.add", true);
        Got<Boolean> added = new Got<>();
        // No new answer is scripted between the two addDevice calls, so both are answered by the
        // same thing.m.device.relation.add script; the second call moves d1 from room 601 to room
        // 602.
        homes.newRoomInstance(601).addDevice("d1", Got.result(added));
        assertTrue(added.await());
        assertEquals(601, homes.getDataInstance().getDeviceRoomBean("d1").getRoomId());
        Got<Boolean> moved = new Got<>();
        homes.newRoomInstance(602).addDevice("d1", Got.result(moved));
        assertTrue(moved.await());
        assertEquals(602, homes.getDataInstance().getDeviceRoomBean("d1").getRoomId());
        Got<Boolean> groupAdded = new Got<>();
        homes.newRoomInstance(601).addGroupToRoom2(77L, Got.result(groupAdded));
        assertTrue(groupAdded.await());

        rule.cloud.answer("thing.m.device.relation.delete", true);
        Got<Boolean> removed = new Got<>();
        homes.newRoomInstance(602).removeDevice("d1", Got.result(removed));
        assertTrue(removed.await());
        // After removal, the device has no room at all, not its earlier room 601.
        assertNull(homes.getDataInstance().getDeviceRoomBean("d1"));
        Got<Boolean> groupRemoved = new Got<>();
        homes.newRoomInstance(601).removeGroup(77L, Got.result(groupRemoved));
        assertTrue(groupRemoved.await());

        DeviceAndGroupInRoomBean d2 = new DeviceAndGroupInRoomBean();
        d2.setId("d2");
        d2.setType(6);
        rule.cloud.answer("thing.m.device.relations.selected.save", JSON.parseArray("[{\"id\":\"d2\",\"type\":6,\"displayOrder\":1}]"));
        Got<Boolean> movedIn = new Got<>();
        // Moving d2 into room 601 in a batch assigns it that room, as the room lookup right after
        // shows.
        homes.newRoomInstance(601).moveDevGroupListFromRoom(List.of(d2), Got.result(movedIn));
        assertTrue(movedIn.await());
        assertEquals(601, homes.getDataInstance().getDeviceRoomBean("d2").getRoomId());
        rule.cloud.answer("thing.m.device.relation.sort", JSON.parseArray("[{\"id\":\"d2\",\"type\":6,\"displayOrder\":0}]"));
        Got<Boolean> sorted = new Got<>();
        homes.newRoomInstance(601).addRoomMembers(List.of(d2), Got.result(sorted));
        assertTrue(sorted.await());
        rule.cloud.answer("thing.m.room.update", true);
        Got<Boolean> renamed = new Got<>();
        homes.newRoomInstance(601).updateRoom("Hallway", Got.result(renamed));
        assertTrue(renamed.await());
        assertTrue(rule.cloud.last("thing.m.room.update").postData.contains("Hallway"));

        // The file holds a short text whose bytes are later looked for in the upload form.
        File png = folder.newFile("icon.png");
        Files.writeString(png.toPath(), "png-bytes");
        // The upload URL points at the same scripted server with a different path, so the file
        // upload is answered by the "/upload/icon.png" script.
        String upload = rule.cloud.url().replace("/api.json", "/upload/icon.png");
        // The sign answer supplies the upload URL, a cloudKey and headers; after the file is sent,
        // the background update posts the cloudKey, key-601 here.
        rule.cloud.answer("thing.m.storage.upload.sign", JSON.parseObject("{\"url\":\"" + upload + "\",\"cloudKey\":\"key-601\","
                + "\"headers\":{\"Content-Type\":\"image/png\"}}"));
        rule.cloud.answer("/upload/icon.png", true);
        rule.cloud.answer("thing.m.room.background.update", "ok");
        Got<Boolean> icon = new Got<>();
        homes.newRoomInstance(601).updateIcon(png, Got.result(icon));
        assertTrue(icon.await());
        assertTrue(rule.cloud.last("/upload/icon.png").form.containsKey("png-bytes"));
        assertTrue(rule.cloud.last("thing.m.room.background.update").postData.contains("key-601"));

        // A refused upload is an error, and the room keeps its icon.
        rule.cloud.answer("thing.m.storage.upload.sign", JSON.parseObject("{\"url\":\"" + upload.replace("icon", "lost")
                + "\",\"cloudKey\":\"key-lost\",\"headers\":{\"Content-Type\":\"image/png\"}}"));
        Got<Boolean> refused = new Got<>();
        homes.newRoomInstance(601).updateIcon(png, Got.result(refused));
        // The "lost" path has no scripted answer, so the upload fails with code 404; the last
        // recorded background update still carries key-601, showing that no update with key-lost
        // was sent.
        assertEquals("404", refused.awaitError());
        assertTrue(rule.cloud.last("thing.m.room.background.update").postData.contains("key-601"));

        rule.cloud.answer("thing.m.room.dismiss", true);
        Got<Boolean> deleted = new Got<>();
        homes.newRoomInstance(601).removeRoom2(Got.result(deleted));
        assertTrue(deleted.await());
        // Removing the room also drops d2's room record.
        assertNull(homes.getDataInstance().getDeviceRoomBean("d2"));
    }

    /**
     * Dismissing homes one by one must shrink the stored list, and the last dismissal must empty
     * it.
     */
    @Test
    public void dismissedHomesLeaveTheStoredList() {
        rule.cloud.answer("m.life.home.space.list", JSON.parseArray("[{\"gid\":11,\"name\":\"Flat\"},{\"gid\":12,\"name\":\"Barn\"}]"));
        queryList();
        Heard.until(() -> String.valueOf(PreferencesUtil.getString("s_home_list_data")).contains("Barn"));
        // Clearing the in-memory home cache means the dismissals must update the list held in
        // preferences rather than a copy in memory.
        homes.getHomeDataLocalCacheInstance().clearHomeCache();
        rule.cloud.answer("thing.m.location.dismiss", true);
        Got<Boolean> first = new Got<>();
        homes.newHomeInstance(11).dismissHome(Got.result(first));
        assertTrue(first.await());
        Heard.until(() -> !String.valueOf(PreferencesUtil.getString("s_home_list_data")).contains("Flat"));
        // Dismissing home 11 drops Flat from the stored list but keeps Barn.
        assertTrue(PreferencesUtil.getString("s_home_list_data").contains("Barn"));
        Got<Boolean> last = new Got<>();
        homes.newHomeInstance(12).dismissHome(Got.result(last));
        assertTrue(last.await());
        // Once the last home is gone, the preference is an empty string and the local cache
        // returns null.
        Heard.until(() -> "".equals(PreferencesUtil.getString("s_home_list_data")));
        assertNull(homes.getHomeDataLocalCacheInstance().getHomeListLocalCache());
    }

    /**
     * Hidden devices stored under s_home_hide_dev52 before the memory cache was emptied must
     * survive later hide and show calls for home 52.
     */
    @Test
    public void hiddenDevicesStoredBeforeARestartAreKept() {
        // h1 and h2 are stored as hidden, and clearAll then empties the memory cache so that only
        // the preference holds them.
        PreferencesUtil.set("s_home_hide_dev52", "[{\"bizId\":\"h1\",\"bizType\":6},{\"bizId\":\"h2\",\"bizType\":6}]");
        HideDeviceListCache.getInstance().clearAll();
        DeviceAndGroupInHomeBean h1 = new DeviceAndGroupInHomeBean();
        h1.setBizId("h1");
        h1.setBizType(6);
        DeviceAndGroupInHomeBean h3 = new DeviceAndGroupInHomeBean();
        h3.setBizId("h3");
        h3.setBizType(6);
        rule.cloud.answer("m.life.app.home.device.hide.save", true);
        Got<Boolean> hidden = new Got<>();
        // Hiding h3 must merge with the stored list: h1 is still reported hidden, and the
        // preference gains h3.
        homes.newHomeInstance(52).updateDevicesInHome("52", List.of(h3), true, Got.res(hidden));
        assertTrue(hidden.await());
        assertTrue(homes.getHomeDataLocalCacheInstance().isHidedDeviceGroupByCache(52L, "h1"));
        Heard.until(() -> String.valueOf(PreferencesUtil.getString("s_home_hide_dev52")).contains("h3"));

        HideDeviceListCache.getInstance().clearAll();
        Got<Boolean> shown = new Got<>();
        // After clearing memory again, showing h1 removes only h1, so h2 stays hidden and h1 reads
        // false.
        homes.newHomeInstance(52).updateDevicesInHome("52", List.of(h1), false, Got.res(shown));
        assertTrue(shown.await());
        assertTrue(homes.getHomeDataLocalCacheInstance().isHidedDeviceGroupByCache(52L, "h2"));
        assertEquals(false, homes.getHomeDataLocalCacheInstance().isHidedDeviceGroupByCache(52L, "h1"));
    }
}
