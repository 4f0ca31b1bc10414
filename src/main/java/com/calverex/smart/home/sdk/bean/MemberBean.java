/*
 * Holds one member of a home as a plain mutable bean: the home and member ids, the user's uid,
 * display data, and role fields. It has no logic or defaults, so unset ids read as 0 and strings
 * as null.
 */
package com.calverex.smart.home.sdk.bean;

/**
 * A member of a home and its role.
 */
public class MemberBean {
    private long homeId;
    /**
     * memberId is the long that removal, update and authorisation methods take; uid is kept
     * separately.
     */
    private long memberId;
    /**
     * A long here, while uploadMemberAvatar takes the uid as a String.
     */
    private long uid;
    private String nickName;
    private String account;
    private String headPic;
    /**
     * A raw int whose values are not defined in this class.
     */
    private int memberStatus;
    /**
     * role (int), admin (boolean) and customRole are independent fields; nothing here derives one
     * from another.
     */
    private int role;
    private boolean admin;
    private CustomRoleBean customRole;

    public long getHomeId() {
        return homeId;
    }

    public void setHomeId(long homeId) {
        this.homeId = homeId;
    }

    public long getMemberId() {
        return memberId;
    }

    public void setMemberId(long memberId) {
        this.memberId = memberId;
    }

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getHeadPic() {
        return headPic;
    }

    public void setHeadPic(String headPic) {
        this.headPic = headPic;
    }

    public int getMemberStatus() {
        return memberStatus;
    }

    public void setMemberStatus(int memberStatus) {
        this.memberStatus = memberStatus;
    }

    public int getRole() {
        return role;
    }

    public void setRole(int role) {
        this.role = role;
    }

    public boolean isAdmin() {
        return admin;
    }

    public void setAdmin(boolean admin) {
        this.admin = admin;
    }

    public CustomRoleBean getCustomRole() {
        return customRole;
    }

    public void setCustomRole(CustomRoleBean customRole) {
        this.customRole = customRole;
    }
}
