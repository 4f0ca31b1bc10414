/*
 * Carries one geofence's id, place name and circle as plain mutable fields, filled and read
 * through setters and getters, with nothing checked when a value is set.
 */
package com.calverex.smart.sdk.bean;

/**
 * A geofence to watch: its id, place name, centre and radius in metres.
 */
public class LocationInfo {
    private String geoFenceId;
    private String address;
    private double lat;
    private double lng;
    /**
     * The radius is an int, so whole metres only, and nothing here keeps it positive or above
     * zero.
     */
    private int geoFenceRadius;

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

    public int getGeoFenceRadius() {
        return geoFenceRadius;
    }

    public void setGeoFenceRadius(int geoFenceRadius) {
        this.geoFenceRadius = geoFenceRadius;
    }
}
