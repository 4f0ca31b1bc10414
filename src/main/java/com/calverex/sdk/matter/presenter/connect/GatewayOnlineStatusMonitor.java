/*
 * Watches MQTT connect-status messages to record which sub Matter devices came online under each
 * gateway. When a gateway goes offline, it queues operational resolve tasks for those sub-devices.
 * The listener is registered only in the enum constructor, and only if the device plugin service
 * exists at that moment. Sightings go through addToMonitor into a map from gateway id to
 * sub-device ids. An offline message or removeGateway hands the gateway id to
 * dealWithSubDeviceConnection, which turns each sub-device's fabric and node ids into an
 * operational name and starts the resolve queue.
 */
package com.calverex.sdk.matter.presenter.connect;

import android.text.TextUtils;

import com.calverex.sdk.core.PluginManager;
import com.calverex.sdk.matter.business.ModuleBusiness;
import com.calverex.sdk.matter.presenter.ThingMatterDeviceConnectManager;
import com.calverex.sdk.matterlib.ChipDeviceControllerManager;
import com.calverex.sdk.matterlib.MatterCommonUtil;
import com.calverex.sdk.matterlib.MatterDeviceCacheManager;
import com.calverex.sdk.matterlib.ResolveTaskManager;
import com.calverex.smart.android.common.utils.L;
import com.calverex.smart.interior.api.IThingDevicePlugin;
import com.calverex.smart.interior.device.IDeviceMqttProtocolListener;
import com.calverex.smart.interior.device.bean.DeviceRespBean;
import com.calverex.smart.interior.device.confusebean.MQ_1_ConnectStatusChangeBean;
import com.calverex.smart.sdk.bean.ThingMatterDeviceBean;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Listens to the MQTT connect status message
 * to determine whether the gateway is online
 */
public enum GatewayOnlineStatusMonitor {
    INSTANCE;

    private static final String TAG = "thing_matter GatewayOfflineStatusMonitor";

    /**
     * Maps a gateway id to the ids of sub-devices seen online under it. Entries are added through
     * addToMonitor and leave only through removeGateway or clear.
     */
    private final Map<String, Set<String>> gatewaySubDevicesMap = new ConcurrentHashMap<>();

    /**
     * Resolve tasks are queued before the gateway's entry is removed; in the reverse order no set
     * would be found and nothing would be queued.
     */
    public void removeGateway(String gatewayId) {
        if (TextUtils.isEmpty(gatewayId)) {
            return;
        }
        dealWithSubDeviceConnection(gatewayId);
        gatewaySubDevicesMap.remove(gatewayId);
    }

    /**
     * Drops all tracking without queuing any resolve tasks.
     */
    public void clear() {
        gatewaySubDevicesMap.clear();
    }

    /**
     * Runs once, when the enum constant is first used; if the plugin service is null at that
     * moment, no listener is ever registered.
     */
    GatewayOnlineStatusMonitor() {

        IThingDevicePlugin thingDevicePlugin = PluginManager.service(IThingDevicePlugin.class);
        if (thingDevicePlugin != null) {
            thingDevicePlugin.getThingSmartDeviceInstance().registerDeviceMqttListener(MQ_1_ConnectStatusChangeBean.class,
                    new IDeviceMqttProtocolListener<MQ_1_ConnectStatusChangeBean>() {
                        @Override
                        public void onResult(MQ_1_ConnectStatusChangeBean mq_1_connectStatusChangeBean) {
                            if (mq_1_connectStatusChangeBean == null || TextUtils.isEmpty(mq_1_connectStatusChangeBean.getDevId())) {
                                return;
                            }
                            String devId = mq_1_connectStatusChangeBean.getDevId();
                            String meshId = mq_1_connectStatusChangeBean.getMeshId();
                            int connectStatus = mq_1_connectStatusChangeBean.getConnectStatus();

                            // Status 0 with no mesh id is handled as the device with this id going
                            // offline as a gateway; its tracked sub-devices stay in the map
                            // afterwards.
                            if (connectStatus == 0 && TextUtils.isEmpty(meshId)) {
                                //gateway offline
                                notifyGatewayOffline(GatewayOnlineStatusMonitor.this, devId);
                            }

                            // Status 1 with a mesh id is a sub-device reporting online under the
                            // mesh id's gateway; a message whose two ids match is ignored.
                            if (connectStatus == 1 && !TextUtils.isEmpty(meshId)) {
                                //sub device online
                                if (TextUtils.equals(meshId, devId)) {
                                    return;
                                }
                                //sub matter device online
                                ThingMatterDeviceBean gateSubMatterDeviceBean = MatterDeviceCacheManager.getInstance()
                                        .getMatterDeviceBean(meshId);
                                ThingMatterDeviceBean subMatterDeviceBean = MatterDeviceCacheManager.getInstance()
                                        .getMatterDeviceBean(devId);
                                // Both the gateway and the sub-device must be in the Matter device
                                // cache, otherwise nothing is tracked.
                                if (gateSubMatterDeviceBean == null || subMatterDeviceBean == null) {
                                    return;
                                }
                                // Only controllable devices whose isThingMatter is false are
                                // tracked.
                                if (!subMatterDeviceBean.isControl() || subMatterDeviceBean.isThingMatter()) {
                                    return;
                                }

                                // Marks the cached bean cloud-online before adding it to the
                                // gateway's set.
                                subMatterDeviceBean.setCloudOnline(true);

                                L.d(TAG, "sub matter device MQTT online, meshId: "+meshId+"  devId: "+devId);
                                addToMonitor(meshId, devId);
                                return;
                            }

                        }
                    });
        }
    }


    /**
     * A static entry point to the same handling as an MQTT offline message.
     */
    public static void notifyGatewayOffline(GatewayOnlineStatusMonitor monitor, String gatewayDeviceId){
        monitor.dealWithSubDeviceConnection(gatewayDeviceId);
    }

    private void dealWithSubDeviceConnection(String gatewayDeviceId) {
        // When the gateway goes offline, add a resolve task
        // for each monitored sub-device of the gateway
        Set<String> subDeviceSet = gatewaySubDevicesMap.get(gatewayDeviceId);
        // A gateway with no tracked sub-devices queues nothing and does not start the resolve
        // queue.
        if (subDeviceSet == null || subDeviceSet.isEmpty()) {
            return;
        }
        L.d(TAG, "gateway offline, subDeviceSet: "+subDeviceSet);
        for (String subDeviceId : subDeviceSet) {
            DeviceRespBean deviceRespBean = ModuleBusiness.INSTANCE.getDeviceRespBean(subDeviceId);
            ThingMatterDeviceBean subMatterDeviceBean = MatterDeviceCacheManager.getInstance()
                    .getMatterDeviceBean(subDeviceId);
            if (deviceRespBean == null || subMatterDeviceBean == null) {
                continue;
            }
            // A compressed fabric id of 0 skips the sub-device without queuing a task.
            long compressedFabricId = ChipDeviceControllerManager.getInstance().getCompressedFabricId(subMatterDeviceBean.getFabricId());
            if(compressedFabricId != 0L){
                // The operational name is built from the compressed fabric id and the node id. It
                // is linked to the sub-device id in the connect manager before its resolve task is
                // queued.
                String operationalNodeName =  MatterCommonUtil.
                        formatLongPair(compressedFabricId,subMatterDeviceBean.getNodeId());
                ThingMatterDeviceConnectManager.INSTANCE.addOperationalDevice(operationalNodeName, subDeviceId);
                ResolveTaskManager.getInstance().addResolveTask(operationalNodeName);
                L.d(TAG,"gateway offline, subDeviceId: "+ subDeviceId +"  addResolveTask: "+operationalNodeName);
            }
        }
        // Starts the resolve queue once after all tasks are queued, even if every sub-device was
        // skipped.
        ResolveTaskManager.getInstance().executeNextResolveTask2();
    }

    /**
     * Ignores empty ids. The set for a gateway is created on first use, and adding the same
     * sub-device again has no effect.
     */
    public void addToMonitor(String gatewayDeviceId, String subDeviceId) {
        if (TextUtils.isEmpty(gatewayDeviceId) || TextUtils.isEmpty(subDeviceId)) {
            return;
        }
        Set<String> subDeviceSet = gatewaySubDevicesMap.get(gatewayDeviceId);
        if (subDeviceSet == null) {
            subDeviceSet = new CopyOnWriteArraySet<>();
            gatewaySubDevicesMap.put(gatewayDeviceId, subDeviceSet);
        }
        L.i(TAG, "addToMonitor, gatewayDeviceId: "+gatewayDeviceId+"  subDeviceId: "+subDeviceId);

        subDeviceSet.add(subDeviceId);
    }
}
