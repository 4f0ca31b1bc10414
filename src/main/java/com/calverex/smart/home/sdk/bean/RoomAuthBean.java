/*
 * Pairs a room id and name with a flag. auth stays false until setAuth(true) is called, so a
 * freshly built bean reads as not authorised.
 */
package com.calverex.smart.home.sdk.bean;

/**
 * A room and whether a member may use it.
 */
public class RoomAuthBean {
    private long roomId;
    private String name;
    private boolean auth;

    public long getRoomId() {
        return roomId;
    }

    public void setRoomId(long roomId) {
        this.roomId = roomId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isAuth() {
        return auth;
    }

    public void setAuth(boolean auth) {
        this.auth = auth;
    }
}
