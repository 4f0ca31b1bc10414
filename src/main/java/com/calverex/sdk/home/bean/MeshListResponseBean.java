/*
 * Holds a home's meshes split into four lists by kind, filled through the setters and read back
 * through the getters; a list never set stays null.
 */
package com.calverex.sdk.home.bean;

import com.calverex.smart.sdk.bean.BeaconMeshBean;
import com.calverex.smart.sdk.bean.BleMeshBean;
import com.calverex.smart.sdk.bean.BlueMeshBean;
import com.calverex.smart.sdk.bean.SigMeshBean;

import java.util.List;

/**
 * A home's meshes by kind, as the mesh list API answers them.
 */
public class MeshListResponseBean {
    /**
     * Each list is stored and returned as given, not copied, so a caller changing the list it
     * passed in or got back also changes this bean's list.
     */
    private List<BlueMeshBean> mesh;
    private List<SigMeshBean> sigmesh;
    private List<BeaconMeshBean> beacon;
    private List<BleMeshBean> bleMesh;

    public List<BlueMeshBean> getMesh() {
        return mesh;
    }

    public void setMesh(List<BlueMeshBean> mesh) {
        this.mesh = mesh;
    }

    public List<SigMeshBean> getSigmesh() {
        return sigmesh;
    }

    public void setSigmesh(List<SigMeshBean> sigmesh) {
        this.sigmesh = sigmesh;
    }

    public List<BeaconMeshBean> getBeacon() {
        return beacon;
    }

    public void setBeacon(List<BeaconMeshBean> beacon) {
        this.beacon = beacon;
    }

    public List<BleMeshBean> getBleMesh() {
        return bleMesh;
    }

    public void setBleMesh(List<BleMeshBean> bleMesh) {
        this.bleMesh = bleMesh;
    }
}
