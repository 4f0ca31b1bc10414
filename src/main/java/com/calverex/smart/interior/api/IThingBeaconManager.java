package com.calverex.smart.interior.api;

import com.calverex.smart.sdk.bean.BeaconMeshBean;

import java.util.List;

/**
 * Keeps the beacon meshes of the loaded home.
 */
public interface IThingBeaconManager {
    /**
     * All beacon meshes arrive together as one list in one call.
     */
    void updateBeaconMesh(List<BeaconMeshBean> beaconMeshes);
}
