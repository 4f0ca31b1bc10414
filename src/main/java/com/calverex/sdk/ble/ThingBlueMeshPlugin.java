package com.calverex.sdk.ble;

import android.app.Application;

import com.calverex.sdk.ble.core.blemesh.BleMeshControllerManager;
import com.calverex.sdk.ble.core.blemesh.BleMeshManager;
import com.calverex.sdk.bluetooth.SigMeshCacheManager;
import com.calverex.sdk.core.AbstractComponentService;
import com.calverex.smart.android.blemesh.api.IThingBlueMeshDevice;
import com.calverex.smart.android.blemesh.ble.IBleMeshController;
import com.calverex.smart.android.blemesh.ble.IBleMeshManager;
import com.calverex.smart.components.annotation.ThingComponentsService;
import com.calverex.smart.interior.api.IThingBlePlugin;
import com.calverex.smart.interior.api.IThingBlueMeshManager;
import com.calverex.smart.interior.api.IThingBlueMeshPlugin;
import com.calverex.smart.interior.api.IThingDevicePlugin;
import com.calverex.smart.interior.api.IThingSigMeshManager;
import com.calverex.smart.sdk.api.IResultCallback;
import com.calverex.smart.sdk.bean.BlueMeshBean;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The BLE mesh plug-in: the mesh manager (create a mesh, its keys), the controller that reaches the
 * nodes through a proxy device, one mesh's device handle, and the home's meshes.
 */
@ThingComponentsService(IThingBlueMeshPlugin.class)
public class ThingBlueMeshPlugin extends AbstractComponentService implements IThingBlueMeshPlugin {

    private final Map<String, BlueMeshBean> meshes = new ConcurrentHashMap<>();

    @Override
    public void dependencies() {
        dependsOn(IThingDevicePlugin.class);
        dependsOn(IThingBlePlugin.class);
    }

    @Override
    public void init(Application application) {
    }

    public IBleMeshManager getBleMeshManager() {
        return BleMeshManager.INSTANCE;
    }

    public IBleMeshController getBleMeshController() {
        return BleMeshControllerManager.INSTANCE;
    }

    @Override
    public IThingBlueMeshManager getMeshInstance() {
        return list -> {
            meshes.clear();
            for (BlueMeshBean mesh : list == null ? java.util.Collections.<BlueMeshBean>emptyList() : list) {
                meshes.put(mesh.getMeshId(), mesh);
            }
        };
    }

    @Override
    public IThingSigMeshManager getSigMeshInstance() {
        return SigMeshCacheManager.getInstance()::updateSigMesh;
    }

    @Override
    public IThingBlueMeshDevice newBlueMeshDeviceInstance(String meshId) {
        return new BleMeshDevice(meshId);
    }

    @Override
    public IThingBlueMeshDevice newSigMeshDeviceInstance(String meshId) {
        return new SigMeshDevice(meshId);
    }

    @Override
    public void passThroughByLocal(String meshId, String nodeId, int opCode, int vendorId, byte[] data, IResultCallback callback) {
        new SigMeshDevice(meshId).passThrough(nodeId, opCode, vendorId, data, callback);
    }
}
