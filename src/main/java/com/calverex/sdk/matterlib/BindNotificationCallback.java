/*
 * Carries the parameters of one bind notification while a connection to the commissioned device is
 * set up. When the device connects, it maps the gateway device ids to Matter node ids through the
 * device cache and writes an access control list for those nodes on the device.
 * AccessControlListCallback then sends the notification from these same fields. A failed
 * connection is only logged, so no notification is sent.
 */
package com.calverex.sdk.matterlib;

import android.util.Pair;

import com.calverex.sdk.matter.api.ConnectedDeviceCallback;
import com.calverex.sdk.matter.clusters.MatterClustersOperate;
import com.calverex.smart.android.common.utils.L;
import com.calverex.smart.sdk.bean.ThingMatterDeviceBean;

import java.util.ArrayList;
import java.util.Set;

public class BindNotificationCallback implements ConnectedDeviceCallback {

    public final Pair ipAndPort;
    public final String compressedFabricId;
    public final Long powerSourceFeature;
    public final long nodeId;
    /**
     * Raw Set of gateway device ids; each element is cast to String when the device connects.
     */
    public final Set deviceIds;
    public final int source;
    public final int protocolType;
    public final ThingMatterActivatorManager manager;

    public BindNotificationCallback(ThingMatterActivatorManager manager, Set gatewayDeviceIds, Pair ipAndPort, String compressedFabricId, Long featureMap, long matterNodeId, int activeType, int protocolMode) {
        this.manager = manager;
        deviceIds = gatewayDeviceIds;
        this.ipAndPort = ipAndPort;
        this.compressedFabricId = compressedFabricId;
        powerSourceFeature = featureMap;
        nodeId = matterNodeId;
        source = activeType;
        protocolType = protocolMode;
    }

    @Override
    public void onConnectionFailure(long nodeId, String error) {
        L.w(ThingMatterActivatorManager.TAG, "sendBindDeviceNotification onConnectionFailure error: " + error);

    }

    @Override
    public void onDeviceConnected(long deviceHandle) {
        L.i(ThingMatterActivatorManager.TAG, "sendBindDeviceNotification onDeviceConnected");
        // Collect the node ids of the known gateways and grant them access
        ArrayList<Long> nodeIdList = new ArrayList<>();
        for (Object deviceIdObj : deviceIds) {
            String deviceId = (String) deviceIdObj;
            ThingMatterDeviceBean deviceBean = MatterDeviceCacheManager.getInstance().getMatterDeviceBean(deviceId);
            // Gateways absent from the cache are skipped, so the list may be shorter than
            // deviceIds, or empty.
            if (deviceBean != null) {
                nodeIdList.add(deviceBean.getNodeId());
            }
        }

        MatterClustersOperate.writeAccessControlList(deviceHandle, nodeIdList, new AccessControlListCallback(this));
    }
}
