package com.calverex.sdk.bluetooth;

import com.calverex.smart.android.base.ApiParams;
import com.calverex.smart.android.network.Business;
import com.calverex.smart.sdk.bean.BleMeshBean;

/**
 * The cloud's BLE mesh calls: create a home's mesh (its keys) and allot the app a node address in it.
 */
public class BleMeshBusiness extends Business {
    static final String API_CREATE = "thing.m.device.ble.mesh.create";
    static final String API_ALLOC_NODE_ID = "thing.m.device.ble.mesh.node.alloc";

    public void createBleMesh(long homeId, Business.ResultListener<BleMeshBean> listener) {
        ApiParams params = new ApiParams(API_CREATE, "1.0");
        // Both calls go with the user's session.
        params.setSessionRequire(true);
        // The cloud takes the home id under the name "gid".
        params.putPostData("gid", homeId);
        asyncRequest(params, BleMeshBean.class, listener);
    }

    /**
     * The listener gets the node address the cloud allotted the app in this mesh.
     */
    public void allocNodeId(String meshId, Business.ResultListener<Integer> listener) {
        ApiParams params = new ApiParams(API_ALLOC_NODE_ID, "1.0");
        params.setSessionRequire(true);
        params.putPostData("meshId", meshId);
        asyncRequest(params, Integer.class, listener);
    }
}
