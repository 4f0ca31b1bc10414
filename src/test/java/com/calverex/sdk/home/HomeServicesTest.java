/*
 * Robolectric tests cover the home plugin's other services against the scripted CloudRule backend:
 * members and invitations, member avatar upload, home patch business properties, the local data
 * cache, speech, multi-control linkage, and an SDK identity and Bluetooth check. Each step scripts
 * a reply with rule.cloud.answer or rule.cloud.fail, calls the service and blocks on a Got for its
 * callback. It then checks the result, the recorded request or the caches and preferences the call
 * updated. A failure reply's code reaches the test through awaitError.
 */
package com.calverex.sdk.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.calverex.sdk.core.PluginManager;
import com.calverex.sdk.home.bean.InviteMessageBean;
import com.calverex.smart.android.base.utils.PreferencesUtil;
import com.calverex.smart.android.common.utils.SHA256Util;
import com.calverex.smart.android.device.bean.DeviceDpInfoBean;
import com.calverex.smart.android.device.bean.MultiControlBean;
import com.calverex.smart.android.device.bean.MultiControlDevInfoBean;
import com.calverex.smart.home.sdk.IOptimus;
import com.calverex.smart.home.sdk.bean.DeviceBizPropBean;
import com.calverex.smart.home.sdk.bean.HomeBean;
import com.calverex.smart.home.sdk.bean.MemberBean;
import com.calverex.smart.home.sdk.bean.SpeechGuideBean;
import com.calverex.smart.home.sdk.bean.SpeechPhraseBean;
import com.calverex.smart.home.sdk.bean.VoiceCommandBean;
import com.calverex.smart.home.sdk.api.IThingHomeMember;
import com.calverex.smart.home.sdk.callback.IThingMemberResultCallback;
import com.calverex.smart.interior.api.IThingDevicePlugin;
import com.calverex.smart.interior.api.IThingHomePlugin;
import com.calverex.smart.interior.device.bean.DeviceRespBean;
import com.calverex.smart.optimus.sdk.AbstractOptimusManager;
import com.calverex.smart.sdk.BluetoothPermissionUtil;
import com.calverex.smart.sdk.bean.ProductBean;
import com.calverex.smart.testing.CloudRule;
import com.calverex.smart.testing.Heard;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Robolectric supplies the Android application, Bluetooth adapter shadow and preferences these
 * services read.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeServicesTest {

    @Rule
    public final CloudRule rule = new CloudRule();

    private IThingHomePlugin homes;

    @Before
    public void plugin() {
        homes = PluginManager.service(IThingHomePlugin.class);
    }

    @Test
    public void membersAndInvitations() {
        IThingHomeMember members = homes.getMemberInstance();
        rule.cloud.answer("thing.m.group.member.add", 31L);
        Got<MemberBean> added = new Got<>();
        // The scalar answer 31 becomes the member id, and the admin flag passed as true is carried
        // onto the returned bean.
        members.addMember(70, "1", "ann@example.org", "Ann", true, new IThingMemberResultCallback() {
            @Override
            public void onSuccess(MemberBean memberBean) {
                added.ok(memberBean);
            }

            @Override
            public void onError(String errorCode, String errorMsg) {
                added.fail(errorCode);
            }
        });
        assertEquals(31, added.await().getMemberId());
        assertTrue(added.value.isAdmin());

        rule.cloud.answer("thing.m.group.member.update", true);
        Got<Boolean> updated = new Got<>();
        members.updateMember(31, "Annie", false, Got.result(updated));
        assertTrue(updated.await());
        rule.cloud.answer("thing.m.group.member.role.update", true);
        Got<Boolean> role = new Got<>();
        members.updateMemberRole(31, true, Got.result(role));
        assertTrue(role.await());
        rule.cloud.answer("thing.m.group.member.remove", true);
        Got<Boolean> removed = new Got<>();
        members.removeMember(31, Got.result(removed));
        assertTrue(removed.await());

        // Got.data hands back an Object, so the test casts it to InviteMessageBean to read the
        // code XY12.
        rule.cloud.answer("thing.m.group.invitation.code.add", JSON.parseObject("{\"invitationCode\":\"XY12\",\"invitationId\":5}"));
        Got<Object> code = new Got<>();
        members.getInvitationMessage(70, Got.data(code));
        assertEquals("XY12", ((InviteMessageBean) code.await()).getInvitationCode());
        rule.cloud.answer("m.life.group.invitation.list", JSON.parseArray("[{\"invitationId\":5,\"invitationCode\":\"XY12\"}]"));
        Got<Object> list = new Got<>();
        members.getInvitationList(70, Got.data(list));
        assertEquals(1, ((List<?>) list.await()).size());

        // Loads home 71 with dealStatus 1 into the caches so that accepting the invitation has a
        // cached home to update; afterwards HomeDataLocalCache reports dealStatus 2.
        rule.cloud.answer("m.life.home.space.list", JSON.parseArray("[{\"gid\":71,\"name\":\"Invited\",\"dealStatus\":1}]"));
        Got<List<HomeBean>> homesGot = new Got<>();
        homes.getHomeManagerInstance().queryHomeList(new com.calverex.smart.home.sdk.callback.IThingGetHomeListCallback() {
            @Override
            public void onSuccess(List<HomeBean> homeBeans) {
                homesGot.ok(homeBeans);
            }

            @Override
            public void onError(String errorCode, String errorMsg) {
                homesGot.fail(errorCode);
            }
        });
        homesGot.await();
        rule.cloud.answer("thing.m.group.member.process", true);
        Got<Boolean> accepted = new Got<>();
        members.processInvitation(71, true, Got.result(accepted));
        assertTrue(accepted.await());
        assertEquals(2, HomeDataLocalCache.getInstance().getHome(71L).getDealStatus());

        rule.cloud.answer("thing.m.group.invitation.cancel", true);
        Got<Boolean> cancelled = new Got<>();
        members.cancelMemberInvitationCode(5, Got.result(cancelled));
        assertTrue(cancelled.await());
        rule.cloud.answer("m.life.group.owner.transfer", true);
        Got<Boolean> transferred = new Got<>();
        members.transferOwner(70, 32, Got.result(transferred));
        assertTrue(transferred.await());
        // The new owner's member id, 32, is sent in the request body.
        assertTrue(rule.cloud.last("m.life.group.owner.transfer").postData.contains("32"));

        // fail scripts an error reply whose code, not its message, is what awaitError returns.
        rule.cloud.fail("thing.m.group.member.remove", "NO_PERMISSION", "not an admin");
        Got<Boolean> refused = new Got<>();
        members.removeMember(33, Got.result(refused));
        assertEquals("NO_PERMISSION", refused.awaitError());
    }

    /**
     * The sign reply carries the upload address under "uri" together with extra headers; the file
     * bytes then go to that address, and the sign request names the memberavatar area.
     */
    @Test
    public void memberAvatarIsSignedByTheStorageApiThenPut() throws Exception {
        java.io.File avatar = java.io.File.createTempFile("avatar", ".png");
        java.nio.file.Files.writeString(avatar.toPath(), "avatar-bytes");
        String upload = rule.cloud.url().replace("/api.json", "/upload/avatar.png");
        rule.cloud.answer("thing.m.storage.upload.sign", JSON.parseObject("{\"uri\":\"" + upload + "\",\"headers\":"
                + "{\"Content-Type\":\"image/png\",\"Authorization\":\"sig\",\"Date\":\"today\"}}"));
        rule.cloud.answer("/upload/avatar.png", true);
        Got<Boolean> uploaded = new Got<>();
        homes.getMemberInstance().uploadMemberAvatar("avatar.png", avatar, Got.bool(uploaded));
        assertTrue(uploaded.await());
        assertTrue(rule.cloud.last("/upload/avatar.png").form.containsKey("avatar-bytes"));
        assertTrue(rule.cloud.last("thing.m.storage.upload.sign").postData.contains("memberavatar"));
    }

    /**
     * The business properties fetched for home 80 are found again through a new patch instance and
     * the shared patch cache, so they are not held only by the instance that fetched them.
     */
    @Test
    public void homePatchLoadsTheDevicesBusinessProperties() {
        rule.cloud.answer("thing.m.device.biz.prop.list", JSON.parseArray("[{\"devId\":\"dp1\",\"otaUpgradeStatus\":2}]"));
        Got<List<DeviceBizPropBean>> got = new Got<>();
        homes.newHomePatchInstance(80).getDeviceBizPropList(Got.res(got));
        assertEquals("dp1", got.await().get(0).getDevId());
        assertEquals(2, homes.newHomePatchInstance(80).getDeviceBizProp("dp1").getOtaUpgradeStatus());
        assertTrue(homes.getHomePatchCacheInstance().getDeviceBizPropBeanListFromLocal(80L).stream()
                .anyMatch(bean -> "dp1".equals(bean.getDevId())));
    }

    @Test
    public void localDataCacheListsHidesAndSavesADevice() {
        // Emptying the in-memory homes forces the next read to come from the s_home_list_data
        // preference set below.
        HomeDataLocalCache.getInstance().clearHomes();
        PreferencesUtil.set("s_home_list_data", "[{\"gid\":90,\"name\":\"Stored\"}]");
        assertEquals("Stored", homes.getHomeDataLocalCacheInstance().getHomeListLocalCache().get(0).getName());
        PreferencesUtil.set("s_home_hide_dev90", "[{\"bizId\":\"h1\",\"bizType\":6}]");
        assertEquals("h1", homes.getHomeDataLocalCacheInstance().getHidedDeviceGroupListCache(90L).get(0).getBizId());

        // Device s1 is already stored as Old; saving it again must replace that entry, leaving one
        // entry named New, while the product list gains pS.
        PreferencesUtil.set("s_home_data_devlist90", "[{\"devId\":\"s1\",\"name\":\"Old\"}]");
        PreferencesUtil.set("s_home_data_product_list90", "[]");
        DeviceRespBean device = new DeviceRespBean();
        device.setDevId("s1");
        device.setName("New");
        ProductBean product = new ProductBean();
        product.setId("pS");
        homes.getHomeDataLocalCacheInstance().saveHomeDevToLocalCache(90, device, product);
        Heard.until(() -> String.valueOf(PreferencesUtil.getString("s_home_data_product_list90")).contains("pS"));
        List<DeviceRespBean> stored = JSON.parseArray(PreferencesUtil.getString("s_home_data_devlist90"), DeviceRespBean.class);
        assertEquals(1, stored.size());
        assertEquals("New", stored.get(0).getName());
    }

    @Test
    public void speechTextCommandsTipsAndResults() {
        byte[] audio = "RIFF-audio".getBytes();
        rule.cloud.answer("thing.m.speech.asr.convert", "turn on the lamp");
        Got<String> text = new Got<>();
        homes.getHomeSpeechInstance().convertToTextWithAudioData(audio, "{}", "sig", 100, Got.res(text));
        assertEquals("turn on the lamp", text.await());
        // The request body carries the audio's SHA-256 from SHA256Util as audioSha256 and the raw
        // bytes Base64-encoded as audioData; decoding gives back "RIFF-audio".
        JSONObject sent = JSON.parseObject(rule.cloud.last("thing.m.speech.asr.convert").postData);
        assertEquals(SHA256Util.sha256(audio), sent.getString("audioSha256"));
        assertEquals("RIFF-audio", new String(Base64.getDecoder().decode(sent.getString("audioData"))));

        rule.cloud.answer("thing.m.speech.command.execute", JSON.parseObject("{}"));
        Got<VoiceCommandBean> command = new Got<>();
        homes.getHomeSpeechInstance().executeCommandWithSpeechText("turn on the lamp", 100, Got.data(command));
        command.await();
        rule.cloud.answer("thing.m.speech.guide.tips", JSON.parseObject("{}"));
        Got<SpeechGuideBean> guide = new Got<>();
        homes.getHomeSpeechInstance().getVoiceGuideTipList(Got.data(guide));
        guide.await();
        // Two empty objects in the answer give two phrase beans.
        rule.cloud.answer("thing.m.speech.phrase.tips", JSON.parseArray("[{},{}]"));
        Got<ArrayList<SpeechPhraseBean>> phrases = new Got<>();
        homes.getHomeSpeechInstance().getVoicePhraseTipList(Got.data(phrases));
        assertEquals(2, phrases.await().size());

        rule.cloud.answer("thing.m.speech.result.get", "done");
        Got<String> result = new Got<>();
        homes.getHomeSpeechInstance().requestSpeechResult("req-1", Got.data(result));
        assertEquals("done", result.await());
        // A pending result is reported as an error whose code is the scripted RESULT_PENDING.
        rule.cloud.fail("thing.m.speech.result.get", "RESULT_PENDING", "not yet");
        Got<String> pending = new Got<>();
        homes.getHomeSpeechInstance().requestSpeechResult("req-2", Got.data(pending));
        assertEquals("RESULT_PENDING", pending.awaitError());
    }

    @Test
    public void multiControlLinkage() {
        rule.cloud.answer("thing.m.linkage.dev.list", JSON.parseArray("[{\"devId\":\"m1\",\"name\":\"Switch\"}]"));
        Got<ArrayList<MultiControlDevInfoBean>> devices = new Got<>();
        homes.getDeviceMultiControlInstance().getMultiControlDeviceList(110, Got.data(devices));
        assertEquals("m1", devices.await().get(0).getDevId());

        // The answer's id 12 is returned on the saved bean, and the posted body contains the group
        // name.
        rule.cloud.answer("thing.m.linkage.multi.control.save", JSON.parseObject("{\"id\":12,\"groupName\":\"Stairs\"}"));
        MultiControlBean group = new MultiControlBean();
        group.setGroupName("Stairs");
        Got<MultiControlBean> saved = new Got<>();
        homes.getDeviceMultiControlInstance().saveDeviceMultiControl(110, group, Got.res(saved));
        assertEquals(12, saved.await().getId());
        assertTrue(rule.cloud.last("thing.m.linkage.multi.control.save").postData.contains("Stairs"));

        // A device in no home is refused before any request.
        Got<ArrayList<DeviceDpInfoBean>> refused = new Got<>();
        homes.getDeviceMultiControlInstance().getDeviceDpInfoList("nowhere", Got.data(refused));
        assertEquals("", refused.awaitError());
    }

    @Test
    public void sdkIdentityAndBluetoothProbe() {
        // The identity service is looked up through AbstractOptimusManager; its identifier and
        // version strings are compared as given.
        IOptimus optimus = AbstractOptimusManager.service(IOptimus.class);
        assertEquals("0", optimus.identifier());
        assertEquals("6.7.0", optimus.version());

        // One map is reused for both probes, so the second probe's entries overwrite or add to
        // those from the first.
        Map<String, Object> log = new HashMap<>();
        // With the adapter off and no permission granted, the probe records bleState false and
        // bluetooth_connect false.
        Shadows.shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        BluetoothPermissionUtil.putBluetoothPermissionLogStat(RuntimeEnvironment.getApplication(), log);
        assertEquals(false, log.get("bleState"));
        assertEquals(false, log.get("bluetooth_connect"));

        // With the adapter on and only BLUETOOTH_CONNECT granted, the probe records
        // bluetoothOpened and bluetooth_connect as true while bluetooth_scan stays false.
        Shadows.shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        BluetoothPermissionUtil.putBluetoothPermissionLogStat(RuntimeEnvironment.getApplication(), log);
        assertEquals(true, log.get("bluetoothOpened"));
        assertEquals(true, log.get("bluetooth_connect"));
        assertFalse((Boolean) log.get("bluetooth_scan"));
        // A null context makes the permission check return false, and the device cache returns
        // null for an unknown id.
        assertFalse(BluetoothPermissionUtil.checkSelfPermission(null, Manifest.permission.BLUETOOTH));
        assertNull(PluginManager.service(IThingDevicePlugin.class).getDevListCacheManager().getDev("nowhere"));
    }
}
