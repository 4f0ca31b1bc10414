/*
 * Manages a home's members and invitations. Members are addressed by a long memberId and
 * invitations by an invitationCode, which is a long everywhere except getInvitationFamilyInfo,
 * where it is a String. Results come through IResultCallback for plain success or failure, through
 * IThingDataCallback (some untyped) for data, or through member-specific callbacks. The role is
 * passed as a String, an int aprType or a boolean depending on the overload.
 */
package com.calverex.smart.home.sdk.api;

import com.calverex.smart.android.user.api.IBooleanCallback;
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

/**
 * A home's members: add, update, remove, roles, invitations, authorisations and owner transfer.
 */
public interface IThingHomeMember {
    /**
     * Here admin is a String and sex a boolean; the result comes as a member through
     * IThingMemberResultCallback.
     */
    void addMember(long homeId, String name, String account, String admin, boolean sex, IThingMemberResultCallback callback);

    /**
     * The bean form of adding a member; it returns the created MemberBean.
     */
    void addMember(MemberWrapperBean bean,IThingDataCallback<MemberBean> callback);

    void addMemberAccount(long homeId, String role, String memberAccount, boolean sex, IResultCallback callback);

    /**
     * This overload replaces the role String with an int aprType and adds a display name.
     */
    void addMemberAccount(long homeId, String name, String account, int aprType, IResultCallback callback);

    /**
     * Same as the overload above plus a boxed memberId, which lets the argument be null.
     */
    void addMemberAccount(long homeId, String name, String account, int aprType,Long memberId, IResultCallback callback);

    void cancelMemberInvitationCode(long memberId, IResultCallback callback);

    void getAuthRoomList(long homeId, long memberId, IThingDataCallback<List<RoomAuthBean>> callback);

    void getAuthSceneList(long homeId, long memberId, IThingDataCallback<List<SceneAuthBean>> callback);

    /**
     * The only method that takes the invitation code as a String.
     */
    void getInvitationFamilyInfo(String invitationCode, IThingDataCallback callback);

    /**
     * Raw IThingDataCallback: the element type of the result is not fixed by the signature.
     */
    void getInvitationList(long homeId, IThingDataCallback callback);

    void getInvitationMessage(long invitationCode, IThingDataCallback callback);

    /**
     * Adds a role and a boxed uid to the plain lookup by invitation code.
     */
    void getInvitationMessage(long invitationCode, int role, Long uid, IThingDataCallback callback);

    void getMemberDeviceList(long memberId, IThingDataCallback<Map<String, Object>> callback);

    void processInvitation(long invitationCode, boolean processFlag, IResultCallback callback);

    void queryMemberList(long homeId, IThingGetMemberListCallback callback);

    void reInviteMember(long invitationCode, IThingDataCallback callback);

    void removeMember(long memberId, IResultCallback callback);

    /**
     * Room authorisations are saved as long room ids, while scene authorisations use String scene
     * ids.
     */
    void saveAuthRoomList(long homeId, long memberId, List<Long> roomIdList, IResultCallback callback);

    void saveAuthSceneList(long homeId, long memberId, List<String> sceneIdList, IResultCallback callback);

    void transferOwner(long homeId, long memberId, IResultCallback callback);

    void updateInvitedMember(long memberId, String role, int aprType, IResultCallback callback);

    /**
     * Addresses the invitation by code and uid, where the overload above uses memberId.
     */
    void updateInvitedMember(long invitationCode, String role, int aprType, Long uid, IResultCallback callback);

    void updateMember(long memberId, String name, boolean sex, IResultCallback callback);

    void updateMember(MemberWrapperBean bean, IResultCallback callback);

    void updateMemberName(long memberId, String name, IResultCallback callback);

    /**
     * Here role is a boolean, unlike the String and int roles elsewhere in this interface.
     */
    void updateMemberRole(long memberId, boolean role, IResultCallback callback);

    /**
     * The uid is a String here, though MemberBean holds uid as a long; the result uses
     * IBooleanCallback.
     */
    void uploadMemberAvatar(String uid, File imgFile, IBooleanCallback callback);
}
