/*
 * Holds what an invitation code resolves to: the home's group id and name, the inviter's nick name
 * and the code itself, as plain get/set properties.
 */
package com.calverex.sdk.home.bean;

/**
 * The home an invitation code leads to, and who invited.
 */
public class InviteFamilyInfoBean {
    /**
     * groupId is a primitive long, so it reads 0 until set.
     */
    private long groupId;
    private String homeName;
    private String nickName;
    private String invitationCode;

    public long getGroupId() {
        return groupId;
    }

    public void setGroupId(long groupId) {
        this.groupId = groupId;
    }

    public String getHomeName() {
        return homeName;
    }

    public void setHomeName(String homeName) {
        this.homeName = homeName;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getInvitationCode() {
        return invitationCode;
    }

    public void setInvitationCode(String invitationCode) {
        this.invitationCode = invitationCode;
    }
}
