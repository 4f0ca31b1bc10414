/*
 * Keeps one shared set of bridged sub-device ids whose Reachable attribute was last reported true,
 * fed by Matter reads and subscriptions on a bridge's connected node. Both queryReachableStatus
 * overloads turn a bridge into its ConnectedNode and build a map from each sub-device's node id to
 * its device id. The two-argument form passes that map to subscribeReachableAttribute for ongoing
 * reports. The one-argument form passes it, keyed by device pointer, to readReachableStatus for a
 * single read. Each report callback takes the endpoint id from the text after "-v-" in a node id,
 * updates the set and posts a device-update event naming the sub-device and a gateway id.
 */
package com.calverex.sdk.matter.presenter.connect;

import chip.devicecontroller.ChipDeviceController;
import chip.devicecontroller.ReportCallback;
import chip.devicecontroller.SubscriptionEstablishedCallback;
import chip.devicecontroller.model.AttributeState;
import chip.devicecontroller.model.ChipAttributePath;
import chip.devicecontroller.model.ChipEventPath;
import chip.devicecontroller.model.ClusterState;
import chip.devicecontroller.model.EndpointState;
import chip.devicecontroller.model.NodeState;

import com.calverex.sdk.matter.business.ModuleBusiness;
import com.calverex.sdk.matter.presenter.connect.bean.ConnectedNode;
import com.calverex.sdk.matterlib.ChipDeviceControllerManager;
import com.calverex.sdk.matterlib.ConnectionStateManager;
import com.calverex.sdk.matterlib.MatterCommonUtil;
import com.calverex.smart.android.base.ThingSmartSdk;
import com.calverex.smart.android.common.utils.L;
import com.calverex.smart.interior.device.bean.DeviceRespBean;
import com.calverex.smart.interior.event.DevUpdateEventModel;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentSkipListSet;

/**
 * Tracks the reachable state of sub-devices behind a Matter bridge by reading
 * or subscribing to the Reachable attribute of each bridged endpoint.
 */
public enum ConnectBridgeDeviceManager {
    /**
     * The single enum constant makes the online set below one process-wide instance, shared by
     * every caller and every report callback.
     */
    INSTANCE;

    private static final String TAG =  "onlineManager  ConnectBridgeDeviceManager";

    /**
     * Report callbacks change this set on whatever thread the controller delivers reports on, so a
     * concurrent set is used; ConcurrentSkipListSet also keeps the ids sorted.
     */
    private final Set<String> bridgeSubDeviceOnlineList = new ConcurrentSkipListSet<>();

    /**
     * Returns the live set, not a copy, so callers see later report updates, and any change they
     * make alters the tracked state.
     */
    public Set<String> getBridgeSubDeviceOnlineList() {
        return bridgeSubDeviceOnlineList;
    }

    /**
     * Subscribes to the reachable attribute of all sub-devices of a bridge
     * @param deviceTopo bridge device id
     * @param operationalNodeName operational name of the connected bridge node
     */
    public void queryReachableStatus(String deviceTopo, String operationalNodeName) {
        // The connected node carries the native devicePointer the subscription is sent on; with no
        // live connection nothing is subscribed.
        ConnectedNode connectedNode = ConnectionStateManager.getInstance().getConnectedNode(operationalNodeName);
        if (connectedNode == null) {
            L.e(TAG, "queryReachableStatus---connectedNode is empty. ");
            return;
        }
        // Only bridge gateways are handled; any other device is just logged.
        if (MatterCommonUtil.isMatterBridgeGatewayById(deviceTopo)) {
            Map<String, DeviceRespBean> subBridgedMatterDevices = ModuleBusiness.INSTANCE.getSubBridgedMatterDevices(deviceTopo);
            // A null map ends the query. An empty map gives an empty nodeDevMap, which
            // subscribeReachableAttribute ignores.
            if (subBridgedMatterDevices == null) {
                L.e(TAG, "queryReachableStatus---subBridgedMatterDevices is empty. ");
                return;
            }
            // A concurrent map is used because the subscription's report callback keeps reading it
            // after this method has returned.
            Map<String, String> nodeDevMap = new ConcurrentHashMap<>();
            for (Map.Entry<String, DeviceRespBean> entry : subBridgedMatterDevices.entrySet()) {
                DeviceRespBean deviceRespBean = entry.getValue();
                if (MatterCommonUtil.isMatterBridgeSub(deviceRespBean)) {
                    String subBridgeDeviceId = deviceRespBean.getDevId();
                    String nodeId = deviceRespBean.getNodeId();
                    // Several sub-devices can share one node id. Only the first one met in the
                    // map's iteration order is kept, so the others get no updates from this
                    // subscription.
                    if (nodeDevMap.containsKey(nodeId)) {
                        continue;
                    }
                    nodeDevMap.put(nodeId, subBridgeDeviceId);
                }else{
                    L.i(TAG, "queryReachableStatus deviceTopo or nodeId is empty .");
                }
            }
            subscribeReachableAttribute(connectedNode.devicePointer, nodeDevMap);
        } else {
            L.i(TAG, "Not a Matter bridge device.");
        }
    }


    /**
     * Single subscription on all bridged sub-devices
     * @param nodeDevMap map of node id to sub-device id
     */
    public void subscribeReachableAttribute(long devicePointer, Map<String, String> nodeDevMap ) {
        // Any throwable is caught below, logged and abandons the whole subscription. This includes
        // a node id with no "-v-" part (index out of bounds) or a suffix that is not a number.
        try {
            List<ChipAttributePath> attributePathList = new ArrayList<>();
            for (Map.Entry<String, String> entry : nodeDevMap.entrySet()) {
                String nodeId = entry.getKey();
                // For a node id such as "x-v-3", split gives ["x", "3"], so the endpoint id is 3.
                int endpointId = Integer.parseInt(nodeId.split("-v-")[1]);
                // Bridged Device Basic Information cluster (57), Reachable attribute (17)
                ChipAttributePath attributePath = ChipAttributePath.newInstance(endpointId, 57L,
                        17L);
                L.i(TAG, "nodeId: "+nodeId+", endpointId: "+endpointId);
                attributePathList.add(attributePath);
            }

            // With no sub-devices, no subscription request is sent.
            if (attributePathList.isEmpty()) {
                return;
            }
            ChipDeviceController chipDeviceController = ChipDeviceControllerManager.getInstance().getController();
            // One subscription covers every path. The trailing arguments set a 0-second minimum
            // and a 10-second maximum reporting interval and a 5000 ms timeout.
            chipDeviceController.subscribeToAttributePath(
                    new SubscriptionEstablishedCallback() {
                        @Override
                        public void onSubscriptionEstablished(long subscriptionId) {
                          L.i(TAG,"subscribeToAttributePath onSubscriptionEstablished "+subscriptionId);
                        }
                    }, new ReportCallback() {
                        @Override
                        public void onError(ChipAttributePath attributePath, ChipEventPath eventPath, Exception e) {
                            L.i(TAG,"subscribeToAttributePath onError "+e);
                        }

                        @Override
                        public void onReport(NodeState nodeState) {
                            // A report may hold only some of the subscribed endpoints; endpoints
                            // with no Reachable attribute in it are skipped.
                            Map<Integer, EndpointState> endpointStateMap  = nodeState.getEndpointStates();
                            for (Map.Entry<Integer, EndpointState> entry : endpointStateMap.entrySet()) {
                                EndpointState endpointState = entry.getValue();
                                Integer endpointId = entry.getKey();
                                ClusterState clusterState = endpointState.getClusterState(57L);
                                AttributeState attributeState = clusterState.getAttributeState(17L);
                                if (attributeState == null) {
                                    continue;
                                }
                                Boolean reachable = (Boolean) attributeState.getValue();
                                L.i(TAG,"subscribeToAttributePath report "+endpointId+" "+reachable);
                                // Maps the reported endpoint back to sub-devices by re-parsing
                                // each key's suffix, so every entry on that endpoint is updated.
                                // Each endpoint costs one pass over the whole map.
                                for (Map.Entry<String, String> entry1 : nodeDevMap.entrySet()) {
                                    String nodeId = entry1.getKey();
                                    int nodeEndId = Integer.parseInt(nodeId.split("-v-")[1]);
                                    if (nodeEndId == endpointId) {
                                        String subDeviceId = nodeDevMap.get(nodeId);
                                        L.i(TAG,"subscribeToAttributePath reachable "+subDeviceId+" "+reachable);
                                        // A subscription report changes the set and posts the
                                        // event on every report, even when the state has not
                                        // changed.
                                        if (reachable) {
                                            bridgeSubDeviceOnlineList.add(subDeviceId);
                                        } else {
                                            bridgeSubDeviceOnlineList.remove(subDeviceId);
                                        }
                                        //update sub matter online message
                                        DeviceRespBean deviceRespBean = ModuleBusiness.INSTANCE.getDeviceRespBean(subDeviceId);
                                        // The sub-device id is the default; when the cached bean
                                        // has a communication module, its communication node is
                                        // sent as the gateway id instead.
                                        String gatewayId = subDeviceId;
                                        if (deviceRespBean != null && deviceRespBean.getCommunication() != null) {
                                            gatewayId = deviceRespBean.getCommunication().getCommunicationNode();
                                        }
                                        ThingSmartSdk.getEventBus().post(new DevUpdateEventModel(
                                                5,
                                                gatewayId, subDeviceId));
                                    }
                                }
                            }
                        }
                    }, devicePointer,
                    attributePathList, 0,
                    10, 5000);
        }catch (Throwable throwable) {
            L.e(TAG, "subscribeReachableAttribute "+throwable);
        }
    }


    /**
     * Single request for multiple attributes
     * @param nodeDevMap map of device pointer to (node id to sub-device id)
     */
    private void readReachableStatus(Map<Long, Map<String, String>> nodeDevMap ) {
        // An exception for one pointer ends the whole loop, so later pointers are not read.
        try {
            // Each device pointer gets its own read request with its own path list;
            // queryReachableStatus(String) puts at most one entry in this map.
            for (Map.Entry<Long, Map<String, String>> entry : nodeDevMap.entrySet()) {
                long nodePointer =  entry.getKey();
                Map<String, String> devMap = entry.getValue();
                List<ChipAttributePath> attributePathList = new ArrayList<>();
                for (Map.Entry<String, String> entryTemp : devMap.entrySet()) {
                    String nodeId = entryTemp.getKey();
                    int endpointId = Integer.parseInt(nodeId.split("-v-")[1]);
                    // Bridged Device Basic Information cluster (57), Reachable attribute (17)
                    ChipAttributePath attributePath = ChipAttributePath.newInstance(endpointId, 57L,
                            17L);
                    L.i(TAG, "nodeId: "+nodeId+", endpointId: "+endpointId);
                    attributePathList.add(attributePath);
                }

                // An empty path list returns from the whole method, not just this iteration, so
                // any remaining pointers are skipped.
                if (attributePathList.isEmpty()) {
                    return;
                }
                ChipDeviceController chipDeviceController = ChipDeviceControllerManager.getInstance().getController();
                // With a null controller nothing is read and nothing is logged.
                if (chipDeviceController == null) {
                    return;
                }
                // Reads once instead of subscribing, with a 10000 ms timeout.
                chipDeviceController.readAttributePath(
                        new ReportCallback() {
                            @Override
                            public void onError(ChipAttributePath attributePath, ChipEventPath eventPath, Exception e) {
                                L.i(TAG,"readReachableStatus onError "+e);
                            }

                            @Override
                            public void onReport(NodeState nodeState) {
                                Map<Integer, EndpointState> endpointStateMap  = nodeState.getEndpointStates();
                                for (Map.Entry<Integer, EndpointState> entry : endpointStateMap.entrySet()) {
                                    EndpointState endpointState = entry.getValue();
                                    Integer endpointId = entry.getKey();
                                    ClusterState clusterState = endpointState.getClusterState(57L);
                                    AttributeState attributeState = clusterState.getAttributeState(17L);
                                    if (attributeState == null) {
                                        continue;
                                    }
                                    Boolean reachable = (Boolean) attributeState.getValue();
                                    L.i(TAG,"readReachableStatus report "+endpointId+" "+reachable);
                                    // Uses the same endpoint-to-sub-device matching as the
                                    // subscription callback, limited to this pointer's map.
                                    for (Map.Entry<String, String> entry1 : devMap.entrySet()) {
                                        String nodeId = entry1.getKey();
                                        int nodeEndId = Integer.parseInt(nodeId.split("-v-")[1]);
                                        if (nodeEndId == endpointId) {
                                            String subDeviceId = devMap.get(nodeId);
                                            L.i(TAG,"readReachableStatus reachable "+subDeviceId+" "+reachable);
                                            if (reachable) {
                                                // Unlike the subscription path, an already-online
                                                // device is not re-announced.
                                                if(getOnlineSubDevices(ConnectBridgeDeviceManager.this).contains(subDeviceId)){
                                                    L.i(TAG,"No notification status required reachable "+subDeviceId+" "+reachable);
                                                    continue;
                                                }
                                                // Goes through the static accessor, which returns
                                                // the same set as the field.
                                                getOnlineSubDevices(ConnectBridgeDeviceManager.this).add(subDeviceId);
                                            } else {
                                                // An unreachable device is removed, and the event is
                                                // posted even if it was not in the set.
                                                getOnlineSubDevices(ConnectBridgeDeviceManager.this).remove(subDeviceId);
                                            }
                                            //update sub matter online message
                                            DeviceRespBean deviceRespBean = ModuleBusiness.INSTANCE.getDeviceRespBean(subDeviceId);
                                            String gatewayId = subDeviceId;
                                            if (deviceRespBean != null && deviceRespBean.getCommunication() != null) {
                                                gatewayId = deviceRespBean.getCommunication().getCommunicationNode();
                                            }
                                            ThingSmartSdk.getEventBus().post(new DevUpdateEventModel(
                                                    5,
                                                    gatewayId, subDeviceId));
                                        }
                                    }
                                }
                            }
                        }, nodePointer,
                        attributePathList, 10000);
            }
        }catch (Throwable throwable) {
            L.e(TAG, "subscribeReachableAttribute "+throwable);
        }
    }

    /**
     * Reads once for a single device. A bridge gateway reads all its bridged sub-devices; a
     * bridged sub-device reads only itself over its gateway's connection. Any other device reaches
     * readReachableStatus with an empty map, so nothing is read.
     */
    public void queryReachableStatus(String devId){
        L.i(TAG,"queryReachableStatus devId= "+devId);
        ModuleBusiness moduleBusiness = ModuleBusiness.INSTANCE;
        DeviceRespBean deviceRespBean = moduleBusiness.getDeviceRespBean(devId);
        if(deviceRespBean == null){
            L.i(TAG,"queryReachableStatus devId= "+devId+" deviceRespBean is empty.");
            return;
        }

        // Keyed by the connection's device pointer; each branch below adds at most one entry.
        Map<Long, Map<String, String>> nodePointers = new ConcurrentHashMap<>();
        Map<String, String> nodeDevMap = new ConcurrentHashMap<>();

        if(deviceRespBean.isMatterBridgeGatewayDevice()){
            // 1. direct query gateway
            if(!ConnectionStateManager.getInstance().isOnline(devId)){
                L.i(TAG,"queryReachableStatus "+ devId +" not online.");
                return;
            }
            Map<String, DeviceRespBean> subBridgedMatterDevices =
                    moduleBusiness.getSubBridgedMatterDevices(devId);
            if(subBridgedMatterDevices == null || subBridgedMatterDevices.isEmpty()){
                return;
            }
            // The operational name and then the connected node must both resolve, otherwise the
            // query returns without logging.
            String operationalNodeName = ConnectionStateManager.getInstance().getOperationalName(devId);
            if(operationalNodeName == null){
                return;
            }
            ConnectedNode connectedNode = ConnectionStateManager.getInstance().getConnectedNode(operationalNodeName);
            if (connectedNode == null) {
                return;
            }
            for (Map.Entry<String, DeviceRespBean> entry : subBridgedMatterDevices.entrySet()) {
                DeviceRespBean deviceRespBeanTemp = entry.getValue();
                if (deviceRespBeanTemp.isMatterBridgeSubDevice()) {
                    String subBridgeDeviceId = deviceRespBeanTemp.getDevId();
                    String nodeId = deviceRespBeanTemp.getNodeId();
                    // As in the other overload, the first sub-device seen for a node id wins.
                    if (nodeDevMap.containsKey(nodeId)) {
                        continue;
                    }
                    nodeDevMap.put(nodeId, subBridgeDeviceId);
                }else{
                    L.i(TAG, "queryReachableStatus deviceTopo or nodeId is empty .");
                }
            }
            nodePointers.put(connectedNode.devicePointer,nodeDevMap);

        }else if(deviceRespBean.isMatterBridgeSubDevice()){
            // Looks up the bean for devId again. Its communication node is the id used to find the
            // operational name and connection.
            DeviceRespBean deviceRespBeanGw=  moduleBusiness.getDeviceRespBean(devId);
            //Find the gateway through the communication node, then query
            if(deviceRespBeanGw == null){
                return;
            }
            DeviceRespBean.CommunicationModule communicationModule = deviceRespBeanGw.getCommunication();
            if(communicationModule == null)return;
            // A null communication module or node ends the query.
            String getCommunicationNode = communicationModule.getCommunicationNode();
            if(getCommunicationNode == null)return;

            String operationalNodeName = ConnectionStateManager.getInstance().getOperationalName(getCommunicationNode);
            if(operationalNodeName == null){
                return;
            }
            ConnectedNode connectedNode = ConnectionStateManager.getInstance().getConnectedNode(operationalNodeName);
            if (connectedNode == null) {
                return;
            }
            // Indirect discovery and request status
            String subBridgeDeviceId = deviceRespBeanGw.getDevId();
            String nodeId = deviceRespBeanGw.getNodeId();
            // Only this device's own node id is read, over the device pointer of the connection
            // found above.
            nodeDevMap.put(nodeId, subBridgeDeviceId);
            nodePointers.put(connectedNode.devicePointer,nodeDevMap);

        }

        // Runs even when no branch matched; the empty map then leads to no request.
        readReachableStatus(nodePointers);
    }

    /**
     * A static accessor that returns the same live set as getBridgeSubDeviceOnlineList, typed as a
     * raw Set.
     */
    public static Set getOnlineSubDevices(ConnectBridgeDeviceManager manager){
        return manager.bridgeSubDeviceOnlineList;
    }
}
