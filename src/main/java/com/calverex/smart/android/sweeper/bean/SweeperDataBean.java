/*
 * Holds a device id with a map path and an integer map type as plain getter and setter properties.
 */
package com.calverex.smart.android.sweeper.bean;

public class SweeperDataBean {

    private String devId;
    private String mapPath;
    /**
     * Stays -1 until setMapType is called.
     */
    private int mapType = -1;

    public String getDevId() {
        return devId;
    }

    public String getMapPath() {
        return mapPath;
    }

    public int getMapType() {
        return mapType;
    }

    public void setDevId(String devId) {
        this.devId = devId;
    }

    public void setMapPath(String mapPath) {
        this.mapPath = mapPath;
    }

    public void setMapType(int mapType) {
        this.mapType = mapType;
    }
}
