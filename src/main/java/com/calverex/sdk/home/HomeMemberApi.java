/*
 * Declares the member and invitation calls of a home: adding, inviting, updating and removing
 * members, handing over ownership, and reading or saving the rooms and scenes a member may use.
 * Results come back through callbacks. Calls that return data take an IThingDataCallback, often
 * typed, while plain acknowledgements take an IResultCallback. Several calls come in overloads
 * that differ by how the role is given.
 */
package com.calverex.sdk.home;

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
 * The member operations of a home, behind IThingHomeMember.
 */
public interface HomeMemberApi {
    void cancelMemberInvitationCode(long groupId, IResultCallback resultCallback);

    /**
     * The role is given as a boolean admin flag here. The MemberWrapperBean overload further down
     * carries the member as one bean and answers with the MemberBean.
     */
    void addMember(long groupId, String memberAccountCountryCode, String memberAccountPhoneOrEmail, String memberName, boolean isAdmin, IThingMemberResultCallback listener);

    void reInviteMember(long groupId, IThingDataCallback resultCallback);

    void saveAuthRoomList(long homeId, long memberId, List<Long> roomIdList, IResultCallback resultCallback);

    void updateMemberRole(long uid, boolean isAdmin, IResultCallback resultCallback);

    void updateMember(long memberId, String memberName, boolean isAdmin, IResultCallback resultCallback);

    /**
     * First of three addMemberAccount overloads. This one takes a boolean admin flag, and the
     * others take an int role, one of them with a boxed Long validity time too.
     */
    void addMemberAccount(long groupId, String memberAccountCountryCode, String memberAccountPhoneOrEmail, boolean isAdmin, IResultCallback resultCallback);

    void getInvitationMessage(long groupId, IThingDataCallback resultCallback);

    void getInvitationFamilyInfo(String invitationCode, IThingDataCallback resultCallback);

    void getInvitationList(long groupId, IThingDataCallback resultCallback);

    void getMemberDeviceList(long groupId, IThingDataCallback<Map<String, Object>> resultCallback);

    void onDestroy();

    void processInvitation(long groupId, boolean isAgree, IResultCallback resultCallback);

    void queryMemberList(long groupId, IThingGetMemberListCallback listener);

    void removeMember(long uid, IResultCallback resultCallback);

    void updateMemberName(long memberId, String newName, IResultCallback resultCallback);

    /**
     * Takes a confirm code with a limit here. The overload below takes a target role and a boxed
     * Long validity time instead.
     */
    void updateInvitedMember(long groupId, String confirmCode, int limit, IResultCallback resultCallback);

    void transferOwner(long groupId, long uid, IResultCallback resultCallback);

    void getAuthRoomList(long groupId, long uid, IThingDataCallback<List<RoomAuthBean>> resultCallback);

    /**
     * Scene ids are passed as strings, while saveAuthRoomList takes room ids as Long.
     */
    void saveAuthSceneList(long groupId, long uid, List<String> roomIdList, IResultCallback resultCallback);

    void getAuthSceneList(long groupId, long uid, IThingDataCallback<List<SceneAuthBean>> resultCallback);

    /**
     * Uploads a file under the given name and answers with a boolean callback; it takes no group
     * id.
     */
    void uploadMemberAvatar(String fileName, File file, IBooleanCallback resultCallback);

    void addMemberAccount(long groupId, String memberAccountCountryCode, String memberAccountPhoneOrEmail, int role, IResultCallback resultCallback);

    void getInvitationMessage(long groupId, int role, Long expiredTime, IThingDataCallback resultCallback);

    void updateInvitedMember(long groupId, String confirmCode, int targetRole, Long validityTime, IResultCallback resultCallback);

    void updateMember(MemberWrapperBean member, IResultCallback resultCallback);

    void addMemberAccount(long groupId, String memberAccountCountryCode, String memberAccountPhoneOrEmail, int targetRole, Long validityTime, IResultCallback resultCallback);

    void addMember(MemberWrapperBean member, IThingDataCallback<MemberBean> resultCallback);
}
