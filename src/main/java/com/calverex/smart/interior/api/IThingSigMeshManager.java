package com.calverex.smart.interior.api;

import com.calverex.smart.sdk.bean.SigMeshBean;

import java.util.List;

/**
 * Keeps the SIG meshes of the loaded home.
 */
public interface IThingSigMeshManager {
    /**
     * Hands over the loaded home's SIG meshes as one list.
     */
    void updateSigMesh(List<SigMeshBean> meshes);
}
