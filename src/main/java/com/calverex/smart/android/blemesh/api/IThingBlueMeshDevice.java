package com.calverex.smart.android.blemesh.api;

import com.calverex.smart.android.blemesh.bean.DevSceneDataBean;
import com.calverex.smart.sdk.api.IResultCallback;
import com.calverex.smart.sdk.api.bluemesh.IMeshDevListener;

/**
 * One BLE mesh (or SIG mesh): send data points to a node or a group, hear its devices.
 */
public interface IThingBlueMeshDevice {
    /**
     * Sends to one node; multicastDps instead sends to a group named by its local id and category.
     */
    void publishDps(String nodeId, String pcc, String dps, IResultCallback callback);

    void multicastDps(String localId, String category, String dps, IResultCallback callback);

    void registerMeshDevListener(IMeshDevListener listener);

    void unRegisterMeshDevListener();

    void startSceneDataTransfer(DevSceneDataBean bean, IResultCallback callback);
}
