/*
 * Data holder for one invitation entry: home id, invitation id and code, validity time, invitee
 * name, role, admin flag, deal status and an optional custom role. Only accessors are present,
 * with no checks on the values.
 */
package com.calverex.sdk.home.bean;

import com.calverex.smart.home.sdk.bean.CustomRoleBean;

public class InviteListResponseBean {
    /**
     * These fields have package access, so other classes in this package can read or write them
     * directly, bypassing the setters.
     */
    int dealStatus;
    long gid;
    long invitationId;
    long validTime;
    String invitationCode;
    String name;
    int role;
    boolean admin;
    /**
     * Unlike the other fields, this one is private, so it can be reached only through its getter
     * and setter.
     */
    private CustomRoleBean customRole;
    public CustomRoleBean getCustomRole() {
        return customRole;
    }

    public int getDealStatus() {
        return dealStatus;
    }

    public long getGid() {
        return gid;
    }

    public String getInvitationCode() {
        return invitationCode;
    }

    public long getInvitationId() {
        return invitationId;
    }

    public String getName() {
        return name;
    }

    public int getRole() {
        return role;
    }

    public long getValidTime() {
        return validTime;
    }

    public boolean isAdmin() {
        return admin;
    }

    public void setAdmin(boolean admin) {
        this.admin = admin;
    }

    public void setCustomRole(CustomRoleBean customRole) {
        this.customRole = customRole;
    }

    public void setDealStatus(int dealStatus) {
        this.dealStatus = dealStatus;
    }

    public void setGid(long gid) {
        this.gid = gid;
    }

    public void setInvitationCode(String invitationCode) {
        this.invitationCode = invitationCode;
    }

    public void setInvitationId(long invitationId) {
        this.invitationId = invitationId;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setRole(int role) {
        this.role = role;
    }

    public void setValidTime(long validTime) {
        this.validTime = validTime;
    }
}
