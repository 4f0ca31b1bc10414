/*
 * Holds one home as a plain mutable bean with no logic: its identity, place, the user's standing
 * in it, its rooms, and separate lists of its own and shared devices and groups. No field has a
 * default, so lists stay null until set and numbers and flags read as 0 or false.
 */
package com.calverex.smart.home.sdk.bean;

import com.calverex.smart.sdk.bean.DeviceBean;
import com.calverex.smart.sdk.bean.GroupBean;
import java.util.List;

/**
 * A home: its place, the user's role in it, its rooms, and (after a detail load) its devices and groups.
 */
public class HomeBean {
    /**
     * The long id that the home, member and group interfaces take as homeId.
     */
    private long homeId;
    private String name;
    private String geoName;
    /**
     * Longitude and latitude both read 0.0 when never set, which cannot be told apart from a real
     * 0.0.
     */
    private double lon;
    private double lat;
    private String background;
    /**
     * admin, role and customRole are separate fields, and nothing here keeps them consistent with
     * one another.
     */
    private boolean admin;
    private String inviteName;
    /**
     * A raw int; its meaning is not defined in this class.
     */
    private int homeStatus;
    private int role;
    /**
     * The spelling "managment" is carried into isManagmentStatus and setManagmentStatus, so
     * renaming the field alone leaves the accessors as they are.
     */
    private boolean managmentStatus;
    private CustomRoleBean customRole;
    private int homeMode;
    /**
     * Rooms, own devices, own groups, shared devices and shared groups are five separate lists; no
     * code here merges them or removes duplicates.
     */
    private List<RoomBean> rooms;
    private List<DeviceBean> deviceList;
    private List<GroupBean> groupList;
    /**
     * Shared devices and groups are kept apart from deviceList and groupList.
     */
    private List<DeviceBean> sharedDeviceList;
    private List<GroupBean> sharedGroupList;

    public long getHomeId() {
        return homeId;
    }

    public void setHomeId(long homeId) {
        this.homeId = homeId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getGeoName() {
        return geoName;
    }

    public void setGeoName(String geoName) {
        this.geoName = geoName;
    }

    public double getLon() {
        return lon;
    }

    public void setLon(double lon) {
        this.lon = lon;
    }

    public double getLat() {
        return lat;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public String getBackground() {
        return background;
    }

    public void setBackground(String background) {
        this.background = background;
    }

    public boolean isAdmin() {
        return admin;
    }

    public void setAdmin(boolean admin) {
        this.admin = admin;
    }

    public String getInviteName() {
        return inviteName;
    }

    public void setInviteName(String inviteName) {
        this.inviteName = inviteName;
    }

    public int getHomeStatus() {
        return homeStatus;
    }

    public void setHomeStatus(int homeStatus) {
        this.homeStatus = homeStatus;
    }

    public int getRole() {
        return role;
    }

    public void setRole(int role) {
        this.role = role;
    }

    public boolean isManagmentStatus() {
        return managmentStatus;
    }

    public void setManagmentStatus(boolean managmentStatus) {
        this.managmentStatus = managmentStatus;
    }

    public CustomRoleBean getCustomRole() {
        return customRole;
    }

    public void setCustomRole(CustomRoleBean customRole) {
        this.customRole = customRole;
    }

    public int getHomeMode() {
        return homeMode;
    }

    public void setHomeMode(int homeMode) {
        this.homeMode = homeMode;
    }

    public List<RoomBean> getRooms() {
        // Each list getter returns the stored list itself, not a copy, so a caller's changes show
        // up in the bean.
        return rooms;
    }

    public void setRooms(List<RoomBean> rooms) {
        // Each list setter stores the given reference as is, and null is allowed.
        this.rooms = rooms;
    }

    public List<DeviceBean> getDeviceList() {
        return deviceList;
    }

    public void setDeviceList(List<DeviceBean> deviceList) {
        this.deviceList = deviceList;
    }

    public List<GroupBean> getGroupList() {
        return groupList;
    }

    public void setGroupList(List<GroupBean> groupList) {
        this.groupList = groupList;
    }

    public List<DeviceBean> getSharedDeviceList() {
        return sharedDeviceList;
    }

    public void setSharedDeviceList(List<DeviceBean> sharedDeviceList) {
        this.sharedDeviceList = sharedDeviceList;
    }

    public List<GroupBean> getSharedGroupList() {
        return sharedGroupList;
    }

    public void setSharedGroupList(List<GroupBean> sharedGroupList) {
        this.sharedGroupList = sharedGroupList;
    }
}
