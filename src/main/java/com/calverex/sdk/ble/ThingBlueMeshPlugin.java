package com.calverex.sdk.ble;

import android.app.Application;

import com.calverex.sdk.ble.core.blemesh.BleMeshControllerManager;
import com.calverex.sdk.ble.core.blemesh.BleMeshManager;
import com.calverex.sdk.bluetooth.BleMeshDeviceUtils;
import com.calverex.sdk.bluetooth.SigMeshCacheManager;
import com.calverex.sdk.core.AbstractComponentService;
import com.calverex.sdk.core.PluginManager;
import com.calverex.smart.android.base.ThingSmartSdk;
import com.calverex.smart.android.blemesh.api.IThingBlueMeshDevice;
import com.calverex.smart.android.blemesh.ble.IBleMeshController;
import com.calverex.smart.android.blemesh.ble.IBleMeshManager;
import com.calverex.smart.components.annotation.ThingComponentsService;
import com.calverex.smart.interior.api.IThingBlePlugin;
import com.calverex.smart.interior.api.IThingBlueMeshManager;
import com.calverex.smart.interior.api.IThingBlueMeshPlugin;
import com.calverex.smart.interior.api.IThingDevicePlugin;
import com.calverex.smart.interior.api.IThingSigMeshManager;
import com.calverex.smart.interior.event.DeviceOnlineStatusEventModel;
import com.calverex.smart.sdk.api.IResultCallback;
import com.calverex.smart.sdk.bean.DeviceBean;

/**
 * The BLE mesh plug-in: the mesh manager (create a mesh, its keys; the home's BLE mesh is handed to
 * it when a home loads), the controller that reaches the nodes through a proxy device (a proxy is
 * looked for when a node's BLE link comes up), one mesh's device handle, and the home's meshes.
 */
@ThingComponentsService(IThingBlueMeshPlugin.class)
public class ThingBlueMeshPlugin extends AbstractComponentService implements IThingBlueMeshPlugin {

    @Override
    public void dependencies() {
        // Needed because onEvent reads the device plug-in's cache.
        dependsOn(IThingDevicePlugin.class);
        dependsOn(IThingBlePlugin.class);
    }

    @Override
    public void init(Application application) {
        // Registers this object, so onEvent starts getting device online events from here on.
        ThingSmartSdk.getEventBus().register(this);
    }

    /** A BLE link that comes up (from 1) to a node of the kept BLE mesh: look for a proxy. */
    public void onEvent(DeviceOnlineStatusEventModel model) {
        // Offline events and events with any other source are ignored.
        if (model.getFrom() != 1 || !model.isOnline()) {
            return;
        }
        // The event carries only the devId, so the device is read from the device plug-in's cache.
        DeviceBean device = PluginManager.service(IThingDevicePlugin.class).getDevListCacheManager().getDev(model.getDevId());
        if (BleMeshDeviceUtils.isBleMeshDevice(device)) {
            // The controller is a single shared instance, so every mesh node that comes up offers
            // itself to the same controller.
            BleMeshControllerManager.INSTANCE.trySetProxy(device);
        }
    }

    @Override
    public IBleMeshManager getBleMeshManager() {
        return BleMeshManager.INSTANCE;
    }

    @Override
    public IBleMeshController getBleMeshController() {
        return BleMeshControllerManager.INSTANCE;
    }

    @Override
    public IThingBlueMeshManager getMeshInstance() {
        // No job here reads the home's meshes of this older kind.
        return list -> { };
    }

    @Override
    public IThingSigMeshManager getSigMeshInstance() {
        // The singleton is fetched when this method runs, and each updateSigMesh call goes to that
        // instance.
        return SigMeshCacheManager.getInstance()::updateSigMesh;
    }

    @Override
    public IThingBlueMeshDevice newBlueMeshDeviceInstance(String meshId) {
        // Each call builds a new handle, so callers should not expect the same object twice for
        // one meshId.
        return new BleMeshDevice(meshId);
    }

    @Override
    public IThingBlueMeshDevice newSigMeshDeviceInstance(String meshId) {
        return new SigMeshDevice(meshId);
    }

    @Override
    public void passThroughByLocal(String meshId, String nodeId, int opCode, int vendorId, byte[] data, IResultCallback callback) {
        // A throwaway handle serves each call; nothing of it is kept between calls.
        new SigMeshDevice(meshId).passThrough(nodeId, opCode, vendorId, data, callback);
    }
}
