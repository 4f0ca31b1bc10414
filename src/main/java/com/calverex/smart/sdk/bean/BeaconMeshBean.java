package com.calverex.smart.sdk.bean;

/**
 * A beacon mesh of a home: its id and name.
 */
public class BeaconMeshBean {
    private String meshId;
    private String name;

    public String getMeshId() {
        return meshId;
    }

    public void setMeshId(String meshId) {
        this.meshId = meshId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
