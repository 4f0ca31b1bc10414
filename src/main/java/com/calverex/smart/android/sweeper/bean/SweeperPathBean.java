/*
 * Holds two path strings, one for a map and one for a route, set and read through plain accessors.
 */
package com.calverex.smart.android.sweeper.bean;

public class SweeperPathBean {
    private String mapPath;
    private String routePath;

    public String getMapPath() {
        return mapPath;
    }

    public String getRoutePath() {
        return routePath;
    }

    public void setMapPath(String mapPath) {
        this.mapPath = mapPath;
    }

    public void setRoutePath(String routePath) {
        this.routePath = routePath;
    }
}
