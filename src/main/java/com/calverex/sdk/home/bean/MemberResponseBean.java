/*
 * Carries one home member as read from the member list answer. Each field has a plain getter and
 * setter, with no checks.
 */
package com.calverex.sdk.home.bean;

import com.calverex.smart.home.sdk.bean.CustomRoleBean;

/**
 * A home member as the member list API answers it.
 */
public class MemberResponseBean {
    /**
     * gid, id and uid are three separate longs. They are primitives, so any left unset read as 0.
     */
    private long gid;
    private long id;
    private long uid;
    private String name;
    private String username;
    private String headPic;
    private int dealStatus;
    /**
     * The role is held three ways: an int role, an admin flag and a custom role. Nothing here
     * keeps them in agreement, so a caller must decide which one to read.
     */
    private int role;
    private boolean admin;
    private CustomRoleBean customRole;

    public long getGid() {
        return gid;
    }

    public void setGid(long gid) {
        this.gid = gid;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getHeadPic() {
        return headPic;
    }

    public void setHeadPic(String headPic) {
        this.headPic = headPic;
    }

    public int getDealStatus() {
        return dealStatus;
    }

    public void setDealStatus(int dealStatus) {
        this.dealStatus = dealStatus;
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
