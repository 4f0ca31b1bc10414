/*
 * Keeps in-memory maps of connected Matter nodes, keyed by operational name, plus an index from
 * devId to operational name. It reports online and offline changes to
 * ThingMatterDeviceConnectManager as nodes are added or removed. addConnectedNode fills both maps
 * and reports a device online only when its devId is first bound. removeConnectedNode undoes that
 * binding only if the devId still points at the removed name. isOnline answers from the index,
 * except for bridge sub-devices, which are answered from the bridge online list, while clearAll
 * and clearCaches reset monitors and caches held in other singletons.
 */
package com.calverex.sdk.matterlib;

import android.text.TextUtils;

import com.calverex.sdk.matter.business.ModuleBusiness;
import com.calverex.sdk.matter.model.bean.BridgedDeviceInfo;
import com.calverex.sdk.matter.presenter.ThingMatterDeviceConnectManager;
import com.calverex.sdk.matter.presenter.connect.ConnectBridgeDeviceManager;
import com.calverex.sdk.matter.presenter.connect.bean.ConnectedNode;
import com.calverex.smart.android.base.ThingSmartSdk;
import com.calverex.smart.android.common.utils.L;
import com.calverex.smart.interior.device.bean.DeviceRespBean;
import com.calverex.smart.interior.event.DevUpdateEventModel;
import com.calverex.smart.sdk.api.IMatterConnectedCallback;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 连接状态管理器
 * <p>
 * 维护设备与连接状态之间的映射。
 * </p>
 */
public class ConnectionStateManager {
    public static final String TAG = "onlineManager  ConnectionStateManager";

    /**
     * Created eagerly; getInstance always returns this same object, so every caller shares the
     * maps below.
     */
    public static final ConnectionStateManager INSTANCE = new ConnectionStateManager();

    public static ConnectionStateManager getInstance() {
        return INSTANCE;
    }

    /**
     * 已连接的 ConnectedNode
     * <p>
     * key: OperationalName
     * value: ConnectedNode
     * </p>
     */
    public final Map<String, ConnectedNode> connectedNodes = new ConcurrentHashMap<>();

    /**
     * devId -> operationalName 映射
     * <p>
     * key:   devId
     * value: operationalName
     * </p>
     */
    public final Map<String, String> devIdToOperationalName = new ConcurrentHashMap<>();

    /**
     * 网关下的子设备信息
     */
    public final Map<String, Map<String, BridgedDeviceInfo>> bridgedDevices = new ConcurrentHashMap<>();

    /**
     * 设备添加到设备列表中
     * <p>
     * 1. 判断设备是否已存在
     * 2. 判断设备是否重连，如果重连，则不需要添加到列表中
     * 3. 添加到列表中
     * 4. 设置设备状态为在线
     * </p>
     *
     * @param operationalName 设备的operational name
     * @param connectedNode    设备信息
     */
    public void addConnectedNode(String operationalName, ConnectedNode connectedNode) {
        L.i(TAG, "addConnectedNode device=" + connectedNode);
        // A stored entry with the same devicePointer counts as the same connection; a missing
        // entry or a different pointer falls to the new-device branch, which overwrites the stored
        // node.
        ConnectedNode store = connectedNodes.get(operationalName);
        // 设备已存在
        if (store != null && store.devicePointer == connectedNode.devicePointer) {
            // 设备首次连接成功
            if (TextUtils.isEmpty(store.devId) && !TextUtils.isEmpty(connectedNode.devId)) {
                // The same pointer now carrying a devId replaces the stored node that had none;
                // online is reported only if no operational name has claimed this devId yet.
                connectedNodes.put(operationalName, connectedNode);
                if (!devIdToOperationalName.containsKey(connectedNode.devId)) {
                    devIdToOperationalName.put(connectedNode.devId, operationalName);
                    L.i(TAG, "reissueStatus device=" + store);
                    ThingMatterDeviceConnectManager.INSTANCE.online(operationalName);
                    ConnectBridgeDeviceManager.INSTANCE.queryReachableStatus(connectedNode.devId, operationalName);
                }
            } else {
                L.d(TAG, "Not first connect success, nothing to do.");
            }
        } else {
            // 新增设备
            connectedNodes.put(operationalName, connectedNode);
            // 判断 devId 是否已经存在，避免被重复连接
            String devId = connectedNode.devId;
            // A node without a devId is stored but never indexed or reported online; if the devId
            // is already bound, the first binding wins, e.g. d1 bound to A, then adding d1 under B
            // stores B but leaves the index pointing at A.
            if (!TextUtils.isEmpty(devId) && !devIdToOperationalName.containsKey(devId)) {
                devIdToOperationalName.put(devId, operationalName);
                L.i(TAG, "Add to connectedMap device=" + connectedNode);
                ThingMatterDeviceConnectManager.INSTANCE.online(operationalName);
                ConnectBridgeDeviceManager.INSTANCE.queryReachableStatus(connectedNode.devId, operationalName);
            }
        }
        // Runs on every call, including the branches that change nothing.
        ConnectedNodeMonitor.getInstance().refresh();
    }

    /**
     * 判断是否有连接（根据 devId）
     *
     * @param devId 设备的 System DeviceId
     */
    public boolean isOnline(String devId) {
        // A null or empty devId returns false before any lookup.
        if (TextUtils.isEmpty(devId)) {
            L.w(TAG, "isOnline devId is null.");
            return false;
        }
        ModuleBusiness moduleBusiness = ModuleBusiness.INSTANCE;

        DeviceRespBean deviceRespBean = moduleBusiness.getDeviceRespBean(devId);
        if (deviceRespBean != null) {
            // Bridge sub-devices are answered only from the bridge online list, never from
            // devIdToOperationalName.
            if (deviceRespBean.isMatterBridgeSubDevice()) {
                // 判断是否上线
                if (ConnectBridgeDeviceManager.INSTANCE.getBridgeSubDeviceOnlineList().contains(devId)) {
                    L.i(TAG, "matter bridge online: true");
                    return true;
                } else {
                    L.i(TAG, "matter bridge online: false");
                    return false;
                }
            } else if (deviceRespBean.isMatterBridgeGatewayDevice()) {
                // Querying a gateway that is not bound has a side effect: each sub-device still in
                // the online list is removed and an update event is posted for it, so a later
                // isOnline on that sub-device returns false.
                if (!devIdToOperationalName.containsKey(devId)) {
                    // 网关未连接时，将其在线的子设备移出在线列表并通知状态变化
                    List<DeviceRespBean> subDeviceList = moduleBusiness.getSubDeviceRespBeanList(devId);
                    for (DeviceRespBean subDeviceBean : subDeviceList) {
                        if (ConnectBridgeDeviceManager.INSTANCE.getBridgeSubDeviceOnlineList().contains(subDeviceBean.getDevId())) {
                            ConnectBridgeDeviceManager.INSTANCE.getBridgeSubDeviceOnlineList().remove(subDeviceBean.getDevId());
                            ThingSmartSdk.getEventBus()
                                    .post(new DevUpdateEventModel(5, devId, subDeviceBean.getDevId()));
                        }
                    }
                }
            }
        }

        // For gateways, ordinary devices and devIds with no DeviceRespBean, online means the devId
        // is bound in the index.
        return devIdToOperationalName.containsKey(devId);
    }

    /**
     * 清除所有缓存
     */
    public void clearCaches() {
        // Only the monitors and the bridge cache are cleared; connectedNodes and
        // devIdToOperationalName keep their entries.
        DeviceStateMonitor.getInstance().clear();
        ConnectedNodeMonitor.getInstance().clear();
        MatterBridgeCache.getInstance().clear();
    }

    /**
     * Returns the live map itself, so callers' changes affect this manager's state.
     */
    public Map<String, Map<String, BridgedDeviceInfo>> getBridgedDevices() {
        return bridgedDevices;
    }

    /**
     * Refreshes the monitors rather than clearing them.
     */
    public void resetStates() {
        ConnectedNodeMonitor.getInstance().refresh();
        DeviceStateMonitor.getInstance().refresh();
    }

    /**
     * 清除缓存
     */
    public void clearBridgeCache() {
        MatterBridgeCache.getInstance().clear();
    }

    /**
     * 获取 devId 对应的 operational name
     *
     * @param devId 设备的 System DeviceId
     * @return operational name
     */
    public String getOperationalName(String devId) {
        return devIdToOperationalName.get(devId);
    }

    /**
     * 删除 ConnectedNode
     *
     * @param operationalName 设备的 operational name
     */
    public ConnectedNode removeConnectedNode(String operationalName) {
        // A null or empty name returns null without touching either map.
        if (TextUtils.isEmpty(operationalName)) {
            L.w(TAG, "operationalName is null.");
            return null;
        }
        ConnectedNode removedNode = connectedNodes.remove(operationalName);
        L.d(TAG, "removeConnectedNode operationalName=" + operationalName + "  connectedNode=" + removedNode);
        // 移除 devId 缓存
        if (removedNode != null && !TextUtils.isEmpty(removedNode.devId)) {
            // The index entry is dropped and offline reported only if the devId still maps to this
            // name; e.g. if d1 is bound to A, removing node B with d1 leaves d1 online.
            if (TextUtils.equals(devIdToOperationalName.get(removedNode.devId), operationalName)) {
                devIdToOperationalName.remove(removedNode.devId);
                ThingMatterDeviceConnectManager.INSTANCE.offline(removedNode);
            }
            // 删除 matter bridge 缓存
            MatterBridgeCache.getInstance().remove(operationalName);
        }

        return removedNode;
    }

    /**
     * Returns the live map, not a copy.
     */
    public Map<String, ConnectedNode> getConnectedNodes() {
        return connectedNodes;
    }

    public ConnectedNode getConnectedNode(String operationalName) {
        return connectedNodes.get(operationalName);
    }

    /**
     * 连接设备
     *
     * @param termId  设备id
     * @param connectedCallback 回调
     */
    public void connectDevice(String termId, IMatterConnectedCallback connectedCallback) {
        ThingMatterDeviceConnectManager manager = ThingMatterDeviceConnectManager.INSTANCE;
        // The termId is first turned into an operational name through the manager's operational
        // device map, then that name is passed to connect.
        manager.connect((String) manager.getOperationalDeviceMap().get(termId), connectedCallback);
    }

    public void clearAll() {
        // 清除所有设备
        clearCaches();
        // clearCaches runs first, then offline is reported for every stored node, bound or not,
        // before both maps are emptied.
        for (ConnectedNode node : connectedNodes.values()) {
            ThingMatterDeviceConnectManager.INSTANCE.offline(node);
        }
        connectedNodes.clear();
        devIdToOperationalName.clear();
    }
}
