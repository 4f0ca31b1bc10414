/*
 * Plain data holder for one home: its ids, name, location, role, deal status, rooms and custom
 * role, with getters and setters and no validation. The deprecated misspelled accessors delegate
 * to the correctly spelled ones, so both names read and write the same managementStatus field.
 */
package com.calverex.sdk.home.bean;

import com.calverex.smart.home.sdk.bean.CustomRoleBean;

import java.util.List;

public class HomeResponseBean {


    /**
     * gid : long
     * background : string
     * dealStatus : int
     * nickName : string
     * rooms : [Room]
     * geoName : string
     * lon : double
     * admin : boolean
     * id : long
     * lat : double
     * role : int
     * name : string
     */

    private long gid;
    private String background;
    private int dealStatus;
    private String nickName;
    private List<RoomResponseBean> rooms;
    private String geoName;
    private double lon;
    /**
     * Deprecated together with its accessors, but isAdmin and setAdmin still read and write it
     * independently of role.
     */
    @Deprecated
    private boolean admin;
    private long id;
    private double lat;
    private int role;
    private String name;
    private CustomRoleBean customRole;
    /**
     * Defaults to true, unlike the other booleans, so a home whose data never sets this value
     * reports management as enabled.
     */
    private boolean managementStatus = true;
    private int homeMode;
    public String getBackground() {
        return background;
    }
    public CustomRoleBean getCustomRole() {
        return customRole;
    }
    public int getDealStatus() {
        return dealStatus;
    }
    public String getGeoName() {
        return geoName;
    }

    public long getGid() {
        return gid;
    }

    public int getHomeMode() {
        return homeMode;
    }

    @Deprecated
    public long getId() {
        return id;
    }

    public double getLat() {
        return lat;
    }

    public double getLon() {
        return lon;
    }

    public String getName() {
        return name;
    }

    public String getNickName() {
        return nickName;
    }

    public int getRole() {
        return role;
    }

    /**
     * Returns the stored list itself, so changes made by a caller show up in this bean, and it is
     * null until setRooms is called.
     */
    public List<RoomResponseBean> getRooms() {
        return rooms;
    }

    public boolean isAdmin() {
        return admin;
    }

    public boolean isManagementStatus() {
        return managementStatus;
    }

    /**
     * Alias that returns the same value as isManagementStatus, since it only delegates to it.
     */
    @Deprecated
    public boolean isManagmentStatus() {
        return isManagementStatus();
    }

    public void setAdmin(boolean admin) {
        this.admin = admin;
    }

    public void setBackground(String background) {
        this.background = background;
    }

    public void setCustomRole(CustomRoleBean customRole) {
        this.customRole = customRole;
    }

    public void setDealStatus(int dealStatus) {
        this.dealStatus = dealStatus;
    }

    public void setGeoName(String geoName) {
        this.geoName = geoName;
    }

    public void setGid(long gid) {
        this.gid = gid;
    }


    public void setHomeMode(int homeMode) {
        this.homeMode = homeMode;
    }

    @Deprecated
    public void setId(long id) {
        this.id = id;
    }


    public void setLat(double lat) {
        this.lat = lat;
    }

    public void setLon(double lon) {
        this.lon = lon;
    }

    public void setManagementStatus(boolean managementStatus) {
        this.managementStatus = managementStatus;
    }

    /**
     * Alias for setManagementStatus; a value written through either name is returned by both
     * getters.
     */
    @Deprecated
    public void setManagmentStatus(boolean managementStatus) {
        setManagementStatus(managementStatus);
    }


    public void setName(String name) {
        this.name = name;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public void setRole(int role) {
        this.role = role;
    }

    public void setRooms(List<RoomResponseBean> rooms) {
        this.rooms = rooms;
    }
}
