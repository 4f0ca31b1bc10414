package com.calverex.smart.interior.api;

import com.calverex.smart.sdk.bean.BlueMeshBean;

import java.util.List;

/**
 * Hears the meshes (of the older kind) of the loaded home.
 */
public interface IThingBlueMeshManager {
    /**
     * Sig meshes have their own manager, IThingSigMeshManager, on the plugin.
     */
    void updateBuleMesh(List<BlueMeshBean> meshes);
}
