package com.calverex.sdk.device;

import com.calverex.sdk.core.PluginManager;
import com.calverex.smart.interior.api.IThingDevicePlugin;
import com.calverex.smart.interior.device.bean.DeviceRespBean;
import com.calverex.smart.sdk.bean.SigMeshBean;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The meshes that Yu runs on and which mesh each Yu device belongs to.
 */
public final class YuMeshStore {

    public static final YuMeshStore INSTANCE = new YuMeshStore();

    private final Map<String, SigMeshBean> meshes = new ConcurrentHashMap<>();
    private final Map<String, String> meshOfDevice = new ConcurrentHashMap<>();

    private YuMeshStore() {
    }

    public void putMesh(String meshId, SigMeshBean mesh) {
        // A later mesh with the same id replaces the earlier one. Meshes are never removed here.
        meshes.put(meshId, mesh);
    }

    public void putDevices(Set<String> devIds, String meshId) {
        for (String devId : devIds) {
            // A device already mapped is moved to the new mesh.
            meshOfDevice.put(devId, meshId);
        }
    }

    /** A device added to the cache joins its mesh when Yu runs on that mesh. */
    public void addDevice(String devId) {
        IThingDevicePlugin devices = PluginManager.service(IThingDevicePlugin.class);
        DeviceRespBean device = devices == null ? null : devices.getDevListCacheManager().getDevRespBean(devId);
        // A device without a mesh id, or whose mesh Yu does not run on, is not recorded.
        if (device != null && device.getMeshId() != null && meshes.containsKey(device.getMeshId())) {
            meshOfDevice.put(devId, device.getMeshId());
        }
    }

    public void removeDevice(String devId) {
        // Only the device's link is dropped. Its mesh stays known.
        meshOfDevice.remove(devId);
    }

    /** The mesh id of the device, or null. */
    public String getMeshId(String devId) {
        return meshOfDevice.get(devId);
    }
}
