/*
 * Carries a position-permission flag together with lat and lon values. The flag is a Boolean that
 * stays null until set. lat and lon are Strings, so callers parse them into numbers themselves.
 */
package com.calverex.smart.scene.model.condition;

import java.io.Serializable;

public class GeoPermissionProperty implements Serializable {
    private Boolean hasPositionPermission;
    private String lat;
    private String lon;

    public Boolean getHasPositionPermission() {
        return hasPositionPermission;
    }

    public String getLat() {
        return lat;
    }

    public String getLon() {
        return lon;
    }

    public void setHasPositionPermission(Boolean hasPositionPermission) {
        this.hasPositionPermission = hasPositionPermission;
    }

    public void setLat(String lat) {
        this.lat = lat;
    }

    public void setLon(String lon) {
        this.lon = lon;
    }
}
