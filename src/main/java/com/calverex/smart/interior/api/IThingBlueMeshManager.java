package com.calverex.smart.interior.api;

import com.calverex.smart.sdk.bean.BlueMeshBean;

import java.util.List;

/**
 * Keeps the BLE meshes of the loaded home.
 */
public interface IThingBlueMeshManager {
    void updateBuleMesh(List<BlueMeshBean> meshes);
}
