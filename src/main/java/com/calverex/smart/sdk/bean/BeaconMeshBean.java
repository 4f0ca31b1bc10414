package com.calverex.smart.sdk.bean;

/**
 * A beacon mesh of a home: its id, name and app key.
 */
public class BeaconMeshBean {
    /**
     * Every field is null until its setter runs. Setters store the value as given, with no check.
     */
    private String meshId;
    private String name;
    private String appKey;

    public String getMeshId() {
        return meshId;
    }

    public void setMeshId(String meshId) {
        this.meshId = meshId;
    }

    public String getAppKey() {
        return appKey;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
