package com.calverex.sdk.beacon;

import com.calverex.smart.interior.api.IThingBeaconManager;
import com.calverex.smart.sdk.bean.BeaconMeshBean;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Keeps the beacon meshes of the loaded home, by mesh id; a new list replaces the old.
 */
public class ThingBeaconManager implements IThingBeaconManager {
    private final Map<String, BeaconMeshBean> meshes = new ConcurrentHashMap<>();

    @Override
    public void updateBeaconMesh(List<BeaconMeshBean> beaconMeshes) {
        // Cleared before filling, so meshes missing from the new list do not linger.
        meshes.clear();
        for (BeaconMeshBean mesh : beaconMeshes) {
            // ConcurrentHashMap rejects null keys, hence the id check; a repeated id keeps the
            // last mesh.
            if (mesh != null && mesh.getMeshId() != null) {
                meshes.put(mesh.getMeshId(), mesh);
            }
        }
    }
}
