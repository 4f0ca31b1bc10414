/*
 * Exposes the home-member operations of IThingHomeMember by forwarding each call, with its
 * arguments and callback unchanged, to the HomeMemberModel built in the constructor and held in
 * memberApi. No method returns data itself; every outcome reaches the caller through the callback
 * it passed in. getInstance creates one shared instance on its first call and returns that one
 * afterwards. The constructor is public, though, so other code can build separate instances, each
 * with its own model.
 */
package com.calverex.sdk.home;

import com.calverex.smart.android.user.api.IBooleanCallback;
import com.calverex.smart.home.sdk.api.IThingHomeMember;
import com.calverex.smart.home.sdk.bean.MemberBean;
import com.calverex.smart.home.sdk.bean.MemberWrapperBean;
import com.calverex.smart.home.sdk.bean.RoomAuthBean;
import com.calverex.smart.home.sdk.bean.scene.SceneAuthBean;
import com.calverex.smart.home.sdk.callback.IThingGetMemberListCallback;
import com.calverex.smart.home.sdk.callback.IThingMemberResultCallback;
import com.calverex.smart.sdk.api.IResultCallback;
import com.calverex.smart.sdk.api.IThingDataCallback;

import java.io.File;
import java.util.List;
import java.util.Map;

public class HomeMemberFacade implements IThingHomeMember {

    /**
     * Public and not final, so it can be replaced after construction; every forwarding method
     * reads it at call time, so a replacement affects all later calls on this instance.
     */
    public HomeMemberApi memberApi;

    /**
     * The instance that getInstance hands out; it is also public and writable, so assigning it
     * directly changes what later getInstance calls return.
     */
    public static HomeMemberFacade instance;

    public static HomeMemberFacade getInstance() {
        if (instance == null) {
            instance = new HomeMemberFacade();
        }

        return instance;
    }

    public HomeMemberFacade() {
        this.memberApi = new HomeMemberModel();
    }
    /**
     * Of the two addMember overloads, this one takes the member fields as separate arguments and
     * reports through IThingMemberResultCallback; the other takes them bundled in a
     * MemberWrapperBean and reports a MemberBean.
     */
    @Override
    public void addMember(long homeId, String name, String account, String admin, boolean sex, IThingMemberResultCallback callback) {
        memberApi.addMember(homeId, name, account, admin, sex, callback);
    }

    @Override
    public void addMember(MemberWrapperBean bean,IThingDataCallback<MemberBean> callback) {
        memberApi.addMember(bean, callback);
    }

    /**
     * The addMemberAccount overloads are told apart by parameter types: a String role with a
     * boolean sex here, versus a name and account with an int aprType in the next two.
     */
    @Override
    public void addMemberAccount(long homeId, String role, String memberAccount, boolean sex, IResultCallback callback) {
        memberApi.addMemberAccount(homeId, role, memberAccount, sex, callback);
    }

    @Override
    public void addMemberAccount(long homeId, String name, String account, int aprType, IResultCallback callback) {
        memberApi.addMemberAccount(homeId, name, account, aprType, callback);
    }

    /**
     * memberId is a boxed Long, so callers may pass null; the facade hands it on as is, and the
     * model decides what it means.
     */
    @Override
    public void addMemberAccount(long homeId, String name, String account, int aprType,Long memberId, IResultCallback callback) {
        memberApi.addMemberAccount(homeId, name, account, aprType,memberId ,callback);
    }
    @Override
    public void cancelMemberInvitationCode(long memberId, IResultCallback callback) {
        memberApi.cancelMemberInvitationCode(memberId, callback);
    }

    @Override
    public void getAuthRoomList(long homeId, long memberId, IThingDataCallback<List<RoomAuthBean>> callback) {
        memberApi.getAuthRoomList(homeId, memberId, callback);
    }

    @Override
    public void getAuthSceneList(long homeId, long memberId, IThingDataCallback<List<SceneAuthBean>> callback) {
        memberApi.getAuthSceneList(homeId, memberId, callback);
    }

    /**
     * Takes a raw IThingDataCallback, so this signature does not fix the result type; the same
     * holds for getInvitationList, both getInvitationMessage overloads and reInviteMember.
     */
    @Override
    public void getInvitationFamilyInfo(String invitationCode, IThingDataCallback callback) {
        memberApi.getInvitationFamilyInfo(invitationCode, callback);
    }

    @Override
    public void getInvitationList(long homeId, IThingDataCallback callback) {
        memberApi.getInvitationList(homeId, callback);
    }

    @Override
    public void getInvitationMessage(long invitationCode, IThingDataCallback callback) {
        memberApi.getInvitationMessage(invitationCode, callback);
    }

    /**
     * Adds a role and a boxed, possibly null uid to the single-code overload above, and forwards
     * to the matching model overload.
     */
    @Override
    public void getInvitationMessage(long invitationCode, int role, Long uid, IThingDataCallback callback) {
        memberApi.getInvitationMessage(invitationCode, role, uid, callback);
    }

    @Override
    public void getMemberDeviceList(long memberId, IThingDataCallback<Map<String, Object>> callback) {
        memberApi.getMemberDeviceList(memberId, callback);
    }

    @Override
    public void processInvitation(long invitationCode, boolean processFlag, IResultCallback callback) {
        memberApi.processInvitation(invitationCode, processFlag, callback);
    }

    @Override
    public void queryMemberList(long homeId, IThingGetMemberListCallback callback) {
        memberApi.queryMemberList(homeId, callback);
    }
    @Override
    public void reInviteMember(long invitationCode, IThingDataCallback callback) {
        memberApi.reInviteMember(invitationCode, callback);
    }

    @Override
    public void removeMember(long memberId, IResultCallback callback) {
        memberApi.removeMember(memberId, callback);
    }

    /**
     * Room ids are Long values, while saveAuthSceneList takes String scene ids; in both cases the
     * facade forwards the list object itself without copying it.
     */
    @Override
    public void saveAuthRoomList(long homeId, long memberId, List<Long> roomIdList, IResultCallback callback) {
        memberApi.saveAuthRoomList(homeId, memberId, roomIdList, callback);
    }

    @Override
    public void saveAuthSceneList(long homeId, long memberId, List<String> sceneIdList, IResultCallback callback) {
        memberApi.saveAuthSceneList(homeId, memberId, sceneIdList, callback);
    }

    @Override
    public void transferOwner(long homeId, long memberId, IResultCallback callback) {
        memberApi.transferOwner(homeId, memberId, callback);
    }

    /**
     * This overload names the member by memberId, and the next one names it by invitationCode plus
     * a boxed uid; only the extra Long argument tells the calls apart.
     */
    @Override
    public void updateInvitedMember(long memberId, String role, int aprType, IResultCallback callback) {
        memberApi.updateInvitedMember(memberId, role, aprType, callback);
    }

    @Override
    public void updateInvitedMember(long invitationCode, String role, int aprType, Long uid, IResultCallback callback) {
        memberApi.updateInvitedMember(invitationCode, role, aprType, uid, callback);
    }

    @Override
    public void updateMember(long memberId, String name, boolean sex, IResultCallback callback) {
        memberApi.updateMember(memberId, name, sex, callback);
    }

    @Override
    public void updateMember(MemberWrapperBean bean, IResultCallback callback) {
        memberApi.updateMember(bean, callback);
    }

    @Override
    public void updateMemberName(long memberId, String name, IResultCallback callback) {
        memberApi.updateMemberName(memberId, name, callback);
    }

    /**
     * Here the role is a boolean, unlike the String role taken by addMemberAccount and
     * updateInvitedMember.
     */
    @Override
    public void updateMemberRole(long memberId, boolean role, IResultCallback callback) {
        memberApi.updateMemberRole(memberId, role, callback);
    }

    /**
     * Identifies the member by a String uid rather than a numeric memberId, and reports through
     * IBooleanCallback instead of IResultCallback.
     */
    @Override
    public void uploadMemberAvatar(String uid, File imgFile, IBooleanCallback callback) {
        memberApi.uploadMemberAvatar(uid, imgFile, callback);
    }
}
