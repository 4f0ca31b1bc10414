/*
 * Mutable mesh-wide settings with defaults: meshSubDeviceOnlineTimeout starts at 2000 and
 * meshActivatorAutoOnline starts as true.
 */
package com.calverex.smart.android.blemesh.bean;

public class SigMeshGlobalConfiguration {

    private long meshSubDeviceOnlineTimeout = 2000L;
    private boolean meshActivatorAutoOnline = true;

    public long getMeshSubDeviceOnlineTimeout() {
        return meshSubDeviceOnlineTimeout;
    }

    public boolean isMeshActivatorAutoOnline() {
        return meshActivatorAutoOnline;
    }

    public void setMeshActivatorAutoOnline(boolean meshActivatorAutoOnline) {
        this.meshActivatorAutoOnline = meshActivatorAutoOnline;
    }

    /**
     * Stores any long, including zero or negative values, without checking.
     */
    public void setMeshSubDeviceOnlineTimeout(long meshSubDeviceOnlineTimeout) {
        this.meshSubDeviceOnlineTimeout = meshSubDeviceOnlineTimeout;
    }
}
