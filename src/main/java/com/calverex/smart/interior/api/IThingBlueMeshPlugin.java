package com.calverex.smart.interior.api;

/**
 * The BLE mesh plug-in, with the members the home area calls: the mesh and sig mesh managers.
 */
public interface IThingBlueMeshPlugin {
    IThingBlueMeshManager getMeshInstance();

    IThingSigMeshManager getSigMeshInstance();
}
