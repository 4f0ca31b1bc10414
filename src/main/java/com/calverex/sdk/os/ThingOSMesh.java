/*
 * Looks up the BLE mesh plug-in through PluginManager on every call and asks it for a SIG mesh
 * device instance for a given mesh id.
 */
package com.calverex.sdk.os;

import com.calverex.sdk.core.PluginManager;
import com.calverex.smart.android.blemesh.api.IThingBlueMeshDevice;
import com.calverex.smart.interior.api.IThingBlueMeshPlugin;

/**
 * The BLE mesh plug-in's entry points for the other areas.
 */
public class ThingOSMesh {

    public static IThingBlueMeshPlugin service() {
        return PluginManager.service(IThingBlueMeshPlugin.class);
    }

    public static IThingBlueMeshDevice getSigMeshControl(String meshId) {
        return service().newSigMeshDeviceInstance(meshId);
    }
}
