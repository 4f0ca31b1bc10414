/*
 * Declares mesh creation for a home id, updates from a list of mesh beans, and lookup of one bean
 * by id.
 */
package com.calverex.smart.android.blemesh.ble;

import com.calverex.smart.home.sdk.callback.IThingResultCallback;
import com.calverex.smart.sdk.bean.BleMeshBean;

import java.util.List;

public interface IBleMeshManager {

    void createBleMesh(long homeId, IThingResultCallback<BleMeshBean> callback);

    void updateBleMeshBean(List<BleMeshBean> meshBeans);

    BleMeshBean getBleMeshBean(String id);
}
