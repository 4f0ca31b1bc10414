/*
 * Declares the mesh control calls: publishing dps with or without ack, querying dps, listing and
 * operating on groups, multicasting, fetching mesh device lists by category or group id, and
 * adding or removing data receivers. Void operations report through the callback passed in, while
 * the lookups return lists directly.
 */
package com.calverex.smart.android.blemesh.ble;

import com.calverex.smart.home.sdk.callback.IThingResultCallback;
import com.calverex.smart.sdk.api.IResultCallback;
import com.calverex.smart.sdk.bean.DeviceBean;

import java.util.List;

public interface IBleMeshController {
    boolean isConnected();

    void publishDps(String id, String dps, IResultCallback callback);

    void publishDpsNoAck(String id, String dps, IResultCallback callback);

    void queryDps(String id, String reqCode, IResultCallback callback);

    void queryGroupList(String id, final IThingResultCallback<List<Integer>> callback);

    void groupOpt(String id, List<String> dps, int opt, IResultCallback callback);

    void multicastDps(String id, String dpsStr, IResultCallback callback);

    List<DeviceBean> getMeshGroupDeviceByCategory(String category);

    List<DeviceBean> getMeshGroupDeviceByCategory(String category, int groupId);

    List<DeviceBean> getMeshDeviceList();

    void addBleMeshDataReceiver(IBleMeshDataReceiver receiver);

    void removeBleMeshDataReceiver(IBleMeshDataReceiver receiver);

    DeviceBean getProxyDeviceBean();
}
