package com.calverex.smart.sdk.bean;

/**
 * A SIG mesh of a home, with its network key and app key.
 */
public class SigMeshBean extends BlueMeshBean {
    /**
     * Spelled appkey here, unlike appKey in BeaconMeshBean; the two classes share no field.
     */
    private String meshkey;
    private String appkey;

    public String getAppkey() {
        return appkey;
    }

    public void setAppkey(String appkey) {
        this.appkey = appkey;
    }

    public String getMeshkey() {
        return meshkey;
    }

    public void setMeshkey(String meshkey) {
        this.meshkey = meshkey;
    }
}
