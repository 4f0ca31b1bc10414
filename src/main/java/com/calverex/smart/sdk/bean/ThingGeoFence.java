/*
 * Holds one of the user's geofences as plain mutable fields filled through setters, with nothing
 * checked on set.
 */
package com.calverex.smart.sdk.bean;

/**
 * A geofence as the cloud keeps it for the user: where it is and when it triggers (1 enter,
 * 2 exit, 3 both).
 */
public class ThingGeoFence {
    private String geoFenceId;
    private String address;
    private double lat;
    private double lng;
    /**
     * This value is named radius here but geoFenceRadius in LocationInfo, so a field-by-field copy
     * between the two has to pair these by hand.
     */
    private int radius;
    /**
     * Starts at 0, which is none of 1, 2 or 3, until a setter gives it a value; nothing here
     * rejects other numbers.
     */
    private int triggerType;

    public String getGeoFenceId() {
        return geoFenceId;
    }

    public void setGeoFenceId(String geoFenceId) {
        this.geoFenceId = geoFenceId;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public double getLat() {
        return lat;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public double getLng() {
        return lng;
    }

    public void setLng(double lng) {
        this.lng = lng;
    }

    public int getRadius() {
        return radius;
    }

    public void setRadius(int radius) {
        this.radius = radius;
    }

    public int getTriggerType() {
        return triggerType;
    }

    public void setTriggerType(int triggerType) {
        this.triggerType = triggerType;
    }
}
