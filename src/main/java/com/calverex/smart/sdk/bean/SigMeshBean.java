package com.calverex.smart.sdk.bean;

/**
 * A SIG mesh of a home, with its network key.
 */
public class SigMeshBean extends BlueMeshBean {
    private String meshkey;

    public String getMeshkey() {
        return meshkey;
    }

    public void setMeshkey(String meshkey) {
        this.meshkey = meshkey;
    }
}
