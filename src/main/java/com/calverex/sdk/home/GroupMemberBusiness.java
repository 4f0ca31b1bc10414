/*
 * Wraps the home-member and invitation endpoints of a remote API as asynchronous calls answered
 * through a ResultListener. Each public method builds one ApiParams from an endpoint name constant
 * and a version string, copies its arguments into post fields, and hands the request to an
 * inherited async helper with the class the result should be typed as. The helpers are
 * asyncRequest for single values or beans, asyncArrayList for lists and asyncHashMap for a map.
 * This class adds no fields beyond constants, so its methods can be called in any order; only
 * their parameters and the listener carry data.
 */
package com.calverex.sdk.home;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.calverex.sdk.home.bean.InviteFamilyInfoBean;
import com.calverex.sdk.home.bean.InviteListResponseBean;
import com.calverex.sdk.home.bean.InviteMessageBean;
import com.calverex.sdk.home.bean.MemberResponseBean;
import com.calverex.sdk.home.bean.StorageSignResponseBean;
import com.calverex.smart.android.base.ApiParams;
import com.calverex.smart.android.network.Business;
import com.calverex.smart.home.sdk.bean.MemberWrapperBean;
import com.calverex.smart.home.sdk.bean.RoomAuthBean;
import com.calverex.smart.home.sdk.bean.scene.SceneAuthBean;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class GroupMemberBusiness extends Business {
    /**
     * Endpoint names fall into two families, the m.life.group prefix and the thing.m prefix.
     * Several operations exist in both families, used by different methods below: member add,
     * member account add, invitation code add and invitation member update.
     */
    public static final String LIFE_INVITATION_CODE_ADD = "m.life.group.invitation.code.add";
    public static final String LIFE_INVITATION_LIST = "m.life.group.invitation.list";
    public static final String LIFE_INVITATION_MEMBER_UPDATE = "m.life.group.invitation.member.update";
    public static final String LIFE_MEMBER_ACCOUNT_ADD = "m.life.group.member.account.add";
    public static final String LIFE_MEMBER_ADD = "m.life.group.member.add";
    public static final String LIFE_MEMBER_LIST = "m.life.group.member.get";
    public static final String LIFE_MEMBER_UPDATE = "m.life.group.member.update";
    public static final String LIFE_OWNER_TRANSFER = "m.life.group.owner.transfer";
    public static final String THING_AUTH_ROOM_LIST = "thing.m.auth.room.list";
    public static final String THING_AUTH_ROOM_SAVE = "thing.m.auth.room.save";
    public static final String THING_AUTH_RULE_LIST = "thing.m.auth.rule.list";
    public static final String THING_AUTH_RULE_SAVE = "thing.m.auth.rule.save";
    public static final String THING_INVITATION_CANCEL = "thing.m.group.invitation.cancel";
    public static final String THING_INVITATION_CODE_ADD = "thing.m.group.invitation.code.add";
    public static final String THING_INVITATION_INFO_GET = "thing.m.group.invitation.info.get";
    public static final String THING_INVITATION_MEMBER_UPDATE = "thing.m.group.invitation.member.update";
    public static final String THING_INVITATION_RENEW = "thing.m.group.invitation.renew";
    public static final String THING_MEMBER_ACCOUNT_ADD = "thing.m.group.member.account.add";
    public static final String THING_MEMBER_ADD = "thing.m.group.member.add";
    public static final String THING_MEMBER_DEVICE_LIST = "thing.m.group.member.device.list";
    public static final String THING_MEMBER_NAME_UPDATE = "thing.m.group.member.name.update";
    public static final String THING_MEMBER_PROCESS = "thing.m.group.member.process";
    public static final String THING_MEMBER_REMOVE = "thing.m.group.member.remove";
    public static final String THING_MEMBER_ROLE_UPDATE = "thing.m.group.member.role.update";
    public static final String THING_MEMBER_UPDATE = "thing.m.group.member.update";
    public static final String THING_STORAGE_UPLOAD_SIGN = "thing.m.storage.upload.sign";

    /**
     * Sends the account under userAccount and the admin flag as a boolean, and the result is typed
     * as Long.
     */
    public void addGroupMember(long groupId, String countryCode, String account, String nickName, boolean isAdmin, Business.ResultListener<Long> resultListener) {
        ApiParams apiParams = new ApiParams(THING_MEMBER_ADD, "2.0");
        apiParams.putPostData("groupId", Long.valueOf(groupId));
        apiParams.putPostData("countryCode", countryCode);
        apiParams.putPostData("userAccount", account);
        // A null or empty nickname leaves the name field out rather than sending an empty string.
        if (!TextUtils.isEmpty(nickName)) {
            apiParams.putPostData("name", nickName);
        }
        apiParams.putPostData("admin", Boolean.valueOf(isAdmin));
        asyncRequest(apiParams, Long.class, resultListener);
    }

    /**
     * Identifies the member only by memberId, sent under the field name id, at version 3.0.
     */
    public void removeGroupMember(long memberId, Business.ResultListener<Boolean> resultListener) {
        ApiParams apiParams = new ApiParams(THING_MEMBER_REMOVE, "3.0");
        apiParams.putPostData("id", Long.valueOf(memberId));
        asyncRequest(apiParams, Boolean.class, resultListener);
    }

    /**
     * The home id goes out as groupId, and the reply is delivered as an ArrayList of
     * InviteListResponseBean.
     */
    public void getInvitationList(long homeId, Business.ResultListener<ArrayList<InviteListResponseBean>> listener) {
        ApiParams builder = new ApiParams(LIFE_INVITATION_LIST, "2.0");
        builder.putPostData("groupId", Long.valueOf(homeId));
        asyncArrayList(builder, InviteListResponseBean.class, listener);
    }

    /**
     * isMsgContent is always TRUE here, as in renewInvitation and createInvitationCodeWithRole;
     * unlike createInvitationCodeWithRole, no role is sent.
     */
    public void createInvitationCode(long homeId, Business.ResultListener<InviteMessageBean> listener) {
        ApiParams builder = new ApiParams(THING_INVITATION_CODE_ADD, "1.0");
        builder.setSessionRequire(true);
        builder.putPostData("groupId", Long.valueOf(homeId));
        builder.putPostData("isMsgContent", Boolean.TRUE);
        asyncRequest(builder, InviteMessageBean.class, listener);
    }

    /**
     * memberId is sent under the field relationId, and the reply arrives as a map with String keys
     * and untyped Object values, so the caller must cast each value.
     */
    public void getMemberDeviceList(long memberId, Business.ResultListener<Map<String, Object>> listener) {
        ApiParams builder = new ApiParams(THING_MEMBER_DEVICE_LIST, "1.0");
        builder.putPostData("relationId", Long.valueOf(memberId));
        asyncHashMap(builder, Object.class, listener);
    }

    /**
     * Uses the LIFE member-get endpoint at version 3.0 and returns an ArrayList of
     * MemberResponseBean.
     */
    public void getGroupMembers(long homeId, Business.ResultListener<ArrayList<MemberResponseBean>> listener) {
        ApiParams builder = new ApiParams(LIFE_MEMBER_LIST, "3.0");
        builder.putPostData("groupId", Long.valueOf(homeId));
        asyncArrayList(builder, MemberResponseBean.class, listener);
    }

    /**
     * Takes the id of an existing invitation rather than a home id, and otherwise sends the same
     * fields as createInvitationCode.
     */
    public void renewInvitation(long invitationId, Business.ResultListener<InviteMessageBean> listener) {
        ApiParams builder = new ApiParams(THING_INVITATION_RENEW, "1.0");
        builder.setSessionRequire(true);
        builder.putPostData("invitationId", Long.valueOf(invitationId));
        builder.putPostData("isMsgContent", Boolean.TRUE);
        asyncRequest(builder, InviteMessageBean.class, listener);
    }

    /**
     * Builds a partial update: only memberId is always sent, and each other field is added only
     * when the bean holds a value for it.
     */
    public void updateMember(MemberWrapperBean user, Business.ResultListener<Boolean> listener) {
        ApiParams builder = new ApiParams(LIFE_MEMBER_UPDATE, "4.0");
        builder.putPostData("memberId", user.getMemberId());
        // A role of -999 leaves the role field out of the request; any other int, including 0, is
        // sent.
        if (user.getRole() != -999) {
            builder.putPostData("role", Integer.valueOf(user.getRole()));
        }
        if (!TextUtils.isEmpty(user.getNickName())) {
            builder.putPostData("name", user.getNickName());
        }
        if (!TextUtils.isEmpty(user.getHeadPic())) {
            builder.putPostData("headPic", user.getHeadPic());
        }
        // customRoleId is checked only for null, not for emptiness, so any non-null value is sent.
        if (user.getCustomRoleId() != null) {
            builder.putPostData("customRoleId", user.getCustomRoleId());
        }
        asyncRequest(builder, Boolean.class, listener);
    }

    /**
     * The home id goes out under gid here, not groupId as in the other home-scoped calls.
     */
    public void transferOwner(long homeId, long memberId, Business.ResultListener<Boolean> listener) {
        ApiParams builder = new ApiParams(LIFE_OWNER_TRANSFER, "1.0");
        builder.putPostData("gid", Long.valueOf(homeId));
        builder.putPostData("memberId", Long.valueOf(memberId));
        asyncRequest(builder, Boolean.class, listener);
    }

    /**
     * Version 7.0 of the LIFE member-add endpoint always sends name and autoAccept, even when name
     * is null; role, headPic, the account pair and customRoleId are optional.
     */
    public void addMember(MemberWrapperBean user, Business.ResultListener<Long> listener) {
        ApiParams builder = new ApiParams(LIFE_MEMBER_ADD, "7.0");
        builder.putPostData("groupId", Long.valueOf(user.getHomeId()));
        builder.putPostData("name", user.getNickName());
        if (user.getRole() != -999) {
            builder.putPostData("role", Integer.valueOf(user.getRole()));
        }
        if (!TextUtils.isEmpty(user.getHeadPic())) {
            builder.putPostData("headPic", user.getHeadPic());
        }
        // Country code and account are sent only together: if either is null or empty, neither
        // field goes out and the member is added without an account.
        if (!TextUtils.isEmpty(user.getAccount()) && !TextUtils.isEmpty(user.getCountryCode())) {
            builder.putPostData("countryCode", user.getCountryCode());
            builder.putPostData("userAccount", user.getAccount());
        }
        builder.putPostData("autoAccept", Boolean.valueOf(user.isAutoAccept()));
        if (user.getCustomRoleId() != null) {
            builder.putPostData("customRoleId", user.getCustomRoleId());
        }
        asyncRequest(builder, Long.class, listener);
    }

    /**
     * Boolean form of the role change: the admin flag is true or false, and the member id is sent
     * under id.
     */
    public void updateMemberRole(long memberId, boolean isAdmin, Business.ResultListener<Boolean> listener) {
        ApiParams builder = new ApiParams(THING_MEMBER_ROLE_UPDATE, "1.0");
        builder.putPostData("id", Long.valueOf(memberId));
        builder.putPostData("admin", Boolean.valueOf(isAdmin));
        asyncRequest(builder, Boolean.class, listener);
    }

    /**
     * groupId is sent under ownerId, and the same naming holds in saveRuleAuths, getRoomAuths and
     * saveRoomAuths.
     */
    public void getRuleAuths(long groupId, long memberId, Business.ResultListener<ArrayList<SceneAuthBean>> listener) {
        ApiParams builder = new ApiParams(THING_AUTH_RULE_LIST, "1.0");
        builder.putPostData("ownerId", Long.valueOf(groupId));
        builder.putPostData("memberId", Long.valueOf(memberId));
        asyncArrayList(builder, SceneAuthBean.class, listener);
    }

    /**
     * The boolean parameter named role is sent as the admin flag, and name is sent even when it is
     * null.
     */
    public void updateMemberInfo(long memberId, String nickname, boolean role, Business.ResultListener<Boolean> listener) {
        ApiParams builder = new ApiParams(THING_MEMBER_UPDATE, "2.0");
        builder.putPostData("id", Long.valueOf(memberId));
        builder.putPostData("name", nickname);
        builder.putPostData("admin", Boolean.valueOf(role));
        asyncRequest(builder, Boolean.class, listener);
    }

    public void saveRuleAuths(long groupId, long memberId, List<String> list, Business.ResultListener<Boolean> listener) {
        ApiParams builder = new ApiParams(THING_AUTH_RULE_SAVE, "1.0");
        builder.putPostData("ownerId", Long.valueOf(groupId));
        builder.putPostData("memberId", Long.valueOf(memberId));
        // The id list is turned into one JSON array string by fastjson, so a list of r1 and r2
        // becomes ["r1","r2"] and an empty list becomes [].
        builder.putPostData("ruleIds", JSON.toJSONString(list));
        asyncRequest(builder, Boolean.class, listener);
    }

    public void updateMemberName(long memberId, String name, Business.ResultListener<Boolean> listener) {
        ApiParams builder = new ApiParams(THING_MEMBER_NAME_UPDATE, "1.0");
        builder.putPostData("id", Long.valueOf(memberId));
        builder.putPostData("name", name);
        asyncRequest(builder, Boolean.class, listener);
    }

    /**
     * Only the file name comes from the caller; type image, method PUT and biz memberavatar are
     * fixed values in every request.
     */
    public void getAvatarUploadSign(String uploadFileName, Business.ResultListener<StorageSignResponseBean> listener) {
        ApiParams builder = new ApiParams(THING_STORAGE_UPLOAD_SIGN, "1.0");
        builder.setSessionRequire(true);
        builder.putPostData("uploadFileName", uploadFileName);
        builder.putPostData("type", "image");
        builder.putPostData("method", "PUT");
        builder.putPostData("biz", "memberavatar");
        asyncRequest(builder, StorageSignResponseBean.class, listener);
    }

    public void getRoomAuths(long groupId, long memberId, Business.ResultListener<ArrayList<RoomAuthBean>> listener) {
        ApiParams builder = new ApiParams(THING_AUTH_ROOM_LIST, "1.0");
        builder.putPostData("ownerId", Long.valueOf(groupId));
        builder.putPostData("memberId", Long.valueOf(memberId));
        asyncArrayList(builder, RoomAuthBean.class, listener);
    }

    public void saveRoomAuths(long groupId, long memberId, List<Long> data, Business.ResultListener<Boolean> listener) {
        ApiParams builder = new ApiParams(THING_AUTH_ROOM_SAVE, "1.0");
        // Room ids are turned into one JSON array string by fastjson, so ids 12 and 34 are sent as
        // [12,34].
        builder.putPostData("rooms", JSON.toJSONString(data));
        builder.putPostData("ownerId", Long.valueOf(groupId));
        builder.putPostData("memberId", Long.valueOf(memberId));
        asyncRequest(builder, Boolean.class, listener);
    }

    /**
     * Version 1.0 of the thing account-add endpoint takes a boolean admin flag;
     * addMemberAccountWithRole calls the same endpoint at version 1.1 with an int role instead.
     */
    public void addMemberAccountAdmin(long memberId, String countryCode, String account, boolean role, Business.ResultListener<Boolean> listener) {
        ApiParams builder = new ApiParams(THING_MEMBER_ACCOUNT_ADD, "1.0");
        builder.putPostData("id", Long.valueOf(memberId));
        builder.putPostData("countryCode", countryCode);
        builder.putPostData("userAccount", account);
        builder.putPostData("admin", Boolean.valueOf(role));
        asyncRequest(builder, Boolean.class, listener);
    }

    public void addMemberAccountWithRole(long memberId, String countryCode, String account, int role, Business.ResultListener<Boolean> listener) {
        ApiParams builder = new ApiParams(THING_MEMBER_ACCOUNT_ADD, "1.1");
        builder.putPostData("id", Long.valueOf(memberId));
        builder.putPostData("countryCode", countryCode);
        builder.putPostData("userAccount", account);
        builder.putPostData("role", Integer.valueOf(role));
        asyncRequest(builder, Boolean.class, listener);
    }

    /**
     * Uses the LIFE account-add endpoint, which names the member field memberId rather than id,
     * and adds customRoleId only when roleId is non-null.
     */
    public void addMemberAccountV2(long memberId, String countryCode, String account, int role, Long roleId, Business.ResultListener<Boolean> listener) {
        ApiParams builder = new ApiParams(LIFE_MEMBER_ACCOUNT_ADD, "2.0");
        builder.putPostData("memberId", Long.valueOf(memberId));
        builder.putPostData("countryCode", countryCode);
        builder.putPostData("userAccount", account);
        builder.putPostData("role", Integer.valueOf(role));
        if (roleId != null) {
            builder.putPostData("customRoleId", roleId);
        }
        asyncRequest(builder, Boolean.class, listener);
    }

    /**
     * The invitation id is sent under gid, and the accept flag is sent unchanged under action.
     */
    public void processMemberAction(long inviteId, boolean accept, Business.ResultListener<Boolean> listener) {
        ApiParams builder = new ApiParams(THING_MEMBER_PROCESS, "1.0");
        builder.setSessionRequire(true);
        builder.putPostData("gid", Long.valueOf(inviteId));
        builder.putPostData("action", Boolean.valueOf(accept));
        asyncRequest(builder, Boolean.class, listener);
    }

    /**
     * Role is always sent as an int. customRoleId is added only for a non-null roleId, so a custom
     * role is sent with the role value, not in place of it.
     */
    public void createInvitationCodeWithRole(long homeId, int role, Long roleId, Business.ResultListener<InviteMessageBean> listener) {
        ApiParams builder = new ApiParams(LIFE_INVITATION_CODE_ADD, "2.0");
        builder.setSessionRequire(true);
        builder.putPostData("groupId", Long.valueOf(homeId));
        builder.putPostData("isMsgContent", Boolean.TRUE);
        builder.putPostData("role", Integer.valueOf(role));
        if (roleId != null) {
            builder.putPostData("customRoleId", roleId);
        }
        asyncRequest(builder, InviteMessageBean.class, listener);
    }

    /**
     * Looks up an invitation by its code string rather than a numeric id and returns it as
     * InviteFamilyInfoBean.
     */
    public void getInvitationInfo(String inviteCode, Business.ResultListener<InviteFamilyInfoBean> listener) {
        ApiParams builder = new ApiParams(THING_INVITATION_INFO_GET, "1.0");
        builder.setSessionRequire(true);
        builder.putPostData("invitationCode", inviteCode);
        asyncRequest(builder, InviteFamilyInfoBean.class, listener);
    }

    public void cancelInvitation(long inviteId, Business.ResultListener<Boolean> listener) {
        ApiParams builder = new ApiParams(THING_INVITATION_CANCEL, "1.0");
        builder.setSessionRequire(true);
        builder.putPostData("invitationId", Long.valueOf(inviteId));
        asyncRequest(builder, Boolean.class, listener);
    }

    /**
     * The thing endpoint at version 1.0 always sends name, even when null, plus an int role;
     * updateInvitationMemberV2 does the same on the LIFE endpoint and can add customRoleId.
     */
    public void updateInvitationMember(long inviteId, String nickName, int inviteRole, Business.ResultListener<Boolean> listener) {
        ApiParams builder = new ApiParams(THING_INVITATION_MEMBER_UPDATE, "1.0");
        builder.setSessionRequire(true);
        builder.putPostData("invitationId", Long.valueOf(inviteId));
        builder.putPostData("name", nickName);
        builder.putPostData("role", Integer.valueOf(inviteRole));
        asyncRequest(builder, Boolean.class, listener);
    }

    public void updateInvitationMemberV2(long invitationId, String nickName, int role, Long roleId, Business.ResultListener<Boolean> listener) {
        ApiParams builder = new ApiParams(LIFE_INVITATION_MEMBER_UPDATE, "2.0");
        builder.setSessionRequire(true);
        builder.putPostData("invitationId", Long.valueOf(invitationId));
        builder.putPostData("name", nickName);
        builder.putPostData("role", Integer.valueOf(role));
        if (roleId != null) {
            builder.putPostData("customRoleId", roleId);
        }
        asyncRequest(builder, Boolean.class, listener);
    }
}
