/*
 * Enum singleton that tracks which Matter devices are known by operational name and whether they
 * are connected, and tells listeners when they go online or offline. operationalDeviceMap maps
 * operational names to devIds; the addOperationalDevice methods fill it, resolveAllDevice walks
 * it, and ConnectedPointerCallback reads it. Connected-node state itself lives in
 * ConnectionStateManager. Pointer requests are queued as ConnectedPointerTask on a single-thread
 * executor. Foreground, network and device-update events reset states, re-resolve devices or tear
 * down a removed device. Online and offline notices are sent to both listener sets from an
 * executor task.
 */
package com.calverex.sdk.matter.presenter;

import android.os.SystemClock;
import android.text.TextUtils;

import chip.devicecontroller.ChipDeviceController;

import com.calverex.sdk.core.PluginManager;
import com.calverex.sdk.matter.api.ConnectedDeviceCallback;
import com.calverex.sdk.matter.business.DatasetManagerInstance;
import com.calverex.sdk.matter.business.ModuleBusiness;
import com.calverex.sdk.matter.clusters.MatterClustersOperate;
import com.calverex.sdk.matter.control.ThingMatterController;
import com.calverex.sdk.matter.discover.NsdUDPResolver;
import com.calverex.sdk.matter.discover.nsd.NsdResolver;
import com.calverex.sdk.matter.presenter.connect.ConnectBridgeDeviceManager;
import com.calverex.sdk.matter.presenter.connect.GatewayOnlineStatusMonitor;
import com.calverex.sdk.matter.presenter.connect.bean.ConnectedNode;
import com.calverex.sdk.matterlib.MatterRequestBusiness;
import com.calverex.sdk.matterlib.MatterCommonUtil;
import com.calverex.sdk.matterlib.ConnectionStateManager;
import com.calverex.sdk.matterlib.FabricLocalCacheManager;
import com.calverex.sdk.matterlib.ChipDeviceControllerManager;
import com.calverex.sdk.matterlib.OperationalDiscoveryManager;
import com.calverex.sdk.matterlib.MatterDeviceCacheManager;
import com.calverex.sdk.matterlib.ResolveTaskManager;
import com.calverex.sdk.matterlib.HighQualityDeviceConnectionManager;
import com.calverex.smart.android.base.event.NetWorkStatusEventModel;
import com.calverex.smart.android.common.task.ThingExecutor;
import com.calverex.smart.android.common.utils.L;
import com.calverex.smart.android.common.utils.NetworkUtil;
import com.calverex.smart.android.common.utils.ThingUtil;
import com.calverex.smart.android.device.event.ForeGroundStatusModel;
import com.calverex.smart.android.network.ThingSmartNetWork;
import com.calverex.smart.interior.api.IThingDevicePlugin;
import com.calverex.smart.interior.device.bean.DeviceRespBean;
import com.calverex.smart.interior.event.DeviceUpdateEventModel;
import com.calverex.smart.sdk.ThingBaseSdk;
import com.calverex.smart.sdk.api.IMatterConnectedCallback;
import com.calverex.smart.sdk.api.IOperationalDeviceDiscoveryListener;
import com.calverex.smart.sdk.api.IThingMatterDeviceConnectManager;
import com.calverex.smart.sdk.api.MatterOnlineListener;
import com.calverex.smart.sdk.bean.ThingMatterDeviceBean;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArraySet;

public enum ThingMatterDeviceConnectManager implements IThingMatterDeviceConnectManager {
    INSTANCE;

    private final static String TAG = "onlineManager DeviceOnlineManager";
    /**
     * Keys are operational names built by formatLongPair from the compressed fabric id and the
     * node id; values are devIds. ConcurrentHashMap rejects null keys and values.
     */
    private final Map<String, String> operationalDeviceMap = new ConcurrentHashMap<>();
    /**
     * Copy-on-write sets let executor tasks iterate while listeners are being added or removed;
     * adding the same listener twice keeps one copy.
     */
    private final Set<MatterOnlineListener> matterOnlineListeners = new CopyOnWriteArraySet<>();
    private final Set<IOperationalDeviceDiscoveryListener> discoveryListeners = new CopyOnWriteArraySet<>();
    /**
     * This starts at construction time, so a foreground event within 3000 ms of construction is
     * ignored as well.
     */
    private volatile long lastResetTimestamp = SystemClock.elapsedRealtime();
    /**
     * This starts true. resolveAllDevice clears it after queuing its first resolve task, so later
     * devices get no resolve task until a network loss or onDestroy sets it again. For example,
     * with three undiscovered devices that have no live session after a network loss, only the
     * first one reached in the loop gets a resolve task.
     */
    private boolean networkChanged = true;

    ThingMatterDeviceConnectManager() {
        // Only the main process registers for events, so the onEvent handlers never run in other
        // processes.
        if (ThingUtil.isMainProgress(ThingBaseSdk.getApplication())) {
            ThingBaseSdk.getEventBus().register(this);
        }
    }

    public void init() {
        if (ThingUtil.isMainProgress(ThingBaseSdk.getApplication())) {
            OperationalDiscoveryManager.getInstance().startDiscovery();
        }
    }

    /**
     * Unlike the overload below, this one rejects an empty devId, but a null operational name
     * would still fail in the ConcurrentHashMap.
     */
    public void addOperationalDevice(String operationalDeviceName, String devId) {
        L.d(TAG, "addOperationalDevice devId=" + devId + " operationalDeviceName=" + operationalDeviceName);
        if (TextUtils.isEmpty(devId)) {
            L.e(TAG, "addOperationalDeviceName device id is empty." + devId);
            return;
        }
        operationalDeviceMap.put(operationalDeviceName, devId);
    }

    public void addOperationalDevice(long fabricId, long nodeId, String devId) {
        long compressedFabricId = ChipDeviceControllerManager.getInstance().getCompressedFabricId(fabricId);
        // A compressed fabric id of 0 is treated as an unknown fabric, and nothing is stored.
        if (compressedFabricId != 0) {
            String operationalDeviceName = MatterCommonUtil.formatLongPair(compressedFabricId, nodeId);
            operationalDeviceMap.put(operationalDeviceName, devId);
            // Newly known devices are also handed to HighQualityDeviceConnectionManager; the
            // String overload above does not do this.
            HighQualityDeviceConnectionManager.getInstance().addDevice(operationalDeviceName);
        }
    }

    public void clearOperationalDevice() {
        // Only the name map is cleared; connected nodes in ConnectionStateManager are kept.
        operationalDeviceMap.clear();
    }

    public Map<String, String> getOperationalDeviceMap() {
        // Returns the live map itself, so changes made by callers affect this manager's state.
        return operationalDeviceMap;
    }

    /**
     * 注册在线监听
     *
     * @param listener 监听器
     */
    @Override
    public void registerMatterOnlineListener(MatterOnlineListener listener) {
        matterOnlineListeners.add(listener);
    }

    @Override
    public void unregisterMatterOnlineListener(MatterOnlineListener listener) {
        matterOnlineListeners.remove(listener);
    }

    /**
     * 是否在(现网)线
     *
     * @param devId 设备id
     * @return true:在线, false:不在线
     */
    @Override
    public boolean isOnline(String devId) {
        boolean online = ConnectionStateManager.getInstance().isOnline(devId);
        L.v(TAG, devId + " isOnline = " + online);
        return online;
    }

    /**
     * 连接控制设备
     *
     * @param devId             设备id
     * @param connectedCallback 连接结果回调
     */
    @Override
    public void connect(final String devId, final IMatterConnectedCallback connectedCallback) {
        L.d(TAG, "connect devId=" + devId);
        if (TextUtils.isEmpty(devId)) {
            L.e(TAG, "connect device id is empty.");
            if (connectedCallback != null) {
                connectedCallback.onConnectionFailure(devId, "connect device id is empty.");
            }
            return;
        }

        // The fabric id and node id come from the cached device bean, so a device missing from
        // MatterDeviceCacheManager can't be connected.
        final ThingMatterDeviceBean deviceBean = MatterDeviceCacheManager.getInstance().getMatterDeviceBean(devId);
        if (deviceBean != null) {
            // The adapter turns the pointer result into a devId result; the numeric error code is
            // dropped and only the message is passed on.
            getConnectedDevicePointer(deviceBean.getFabricId(), deviceBean.getNodeId(), new ConnectedDeviceCallback() {
                @Override
                public void onDeviceConnected(long devicePointer) {
                    if (connectedCallback != null) {
                        connectedCallback.onDeviceConnected(devId);
                    }
                }

                @Override
                public void onConnectionFailure(long errorCode, String errorMessage) {
                    if (connectedCallback != null) {
                        connectedCallback.onConnectionFailure(devId, errorMessage);
                    }
                }
            });
        } else {
            if (connectedCallback != null) {
                connectedCallback.onConnectionFailure(devId, "Matter device is not initialized.");
            }
        }
    }

    /**
     * 判断设备是否被控制设备发现到
     *
     * @param devId 设备id
     */
    @Override
    public boolean isDiscovered(String devId) {
        // Discovery is not tracked separately here; the answer is the ConnectionStateManager
        // online state.
        return isOnline(devId);
    }

    /**
     * 注册被控制设备发现状态监听
     *
     * @param listener 监听器
     */
    @Override
    public void addOperationalDeviceDiscoveryListener(IOperationalDeviceDiscoveryListener listener) {
        discoveryListeners.add(listener);
    }

    @Override
    public void disconnect(String devId) {
        String operationalName = ConnectionStateManager.getInstance().getOperationalName(devId);
        if (!TextUtils.isEmpty(operationalName)) {
            // The node is removed before the pointer is released, so no task can take the cached
            // pointer once disconnect has started. The name stays in operationalDeviceMap, so
            // later resolve passes still cover the device.
            ConnectedNode connectedNode = ConnectionStateManager.getInstance().removeConnectedNode(operationalName);
            if (connectedNode != null) {
                disconnect(connectedNode.fabricId, connectedNode.nodeId, connectedNode.devicePointer);
            }
        }
    }

    public void disconnect(long fabricId, long nodeId, long devicePointer) {
        // Throwable is caught so that a failure in controller calls never reaches the caller; the
        // steps after the failing one are skipped.
        try {
            L.i(TAG, "disconnectDevice: fabricId=" + fabricId + " nodeId=" + nodeId);
            ChipDeviceController controller = ChipDeviceControllerManager.getInstance().getControllerByFabricId(fabricId);
            if (controller != null) {
                controller.shutdownSubscriptions(controller.getFabricIndex(), nodeId);
                ClusterManager.INSTANCE.removeClusters(fabricId, nodeId);
                controller.releaseConnectedDevicePointer(devicePointer);
            }
        } catch (Throwable e) {
            L.e(TAG, "disconnectDevice: ", e);
        }
    }

    public void getConnectedDevicePointer(long fabricId, long nodeId, ConnectedDeviceCallback callback) {
        // The single-thread executor runs tasks one at a time in submission order, but each result
        // arrives later through the callback.
        ThingExecutor.getInstance().executeSingleThread(new ConnectedPointerTask(this, fabricId, nodeId, callback));
    }

    @Override
    public void queryBridgeDeviceReachableStatus(String gatewayId) {
        ConnectBridgeDeviceManager.INSTANCE.queryReachableStatus(gatewayId);
    }

    /**
     * 在线
     *
     * @param operationalDeviceName 设备的operational名称
     */
    public void online(String operationalDeviceName) {
        final ConnectedNode connectedNode = ConnectionStateManager.getInstance().getConnectedNode(operationalDeviceName);
        // Names with no connected node are ignored, so an online notice needs addConnectedNode to
        // have run first.
        if (connectedNode == null) {
            return;
        }

        L.i(TAG, connectedNode + " is online");

        // The controller, the location check and the listeners run on the executor, not on the
        // caller's thread.
        ThingExecutor.getInstance().excutorDiscardOldestPolicy(new Runnable() {
            @Override
            public void run() {
                ThingMatterController.INSTANCE.onStatusChanged(connectedNode, true);

                //更新网关的经纬度
                DeviceRespBean deviceRespBean = ModuleBusiness.INSTANCE.getDeviceRespBean(connectedNode.devId);
                // The server location of the gateway is refreshed only when needUpdateLocation
                // reports a change from the SDK's current coordinates.
                if (deviceRespBean != null && ThingUtil.needUpdateLocation(deviceRespBean.getLat(), deviceRespBean.getLon(), ThingBaseSdk.getLatitude(), ThingBaseSdk.getLongitude())) {
                    new MatterRequestBusiness().updateGwLocation(connectedNode.devId);
                }

                for (MatterOnlineListener listener : matterOnlineListeners) {
                    listener.onChange(connectedNode.devId, true);
                }

                for (IOperationalDeviceDiscoveryListener listener : discoveryListeners) {
                    listener.onChange(connectedNode.devId, true);
                }
            }
        });
    }

    /**
     * 离线
     *
     * @param connectedNode 离线信息
     */
    public void offline(ConnectedNode connectedNode) {
        if (connectedNode == null) {
            L.w(TAG, "offline connectedNode is empty.");
            return;
        }

        final String devId = connectedNode.devId;

        // Nodes without a devId are dropped silently, because listeners are keyed by devId.
        if (TextUtils.isEmpty(devId)) {
            return;
        }

        L.i(TAG, devId + " is lost");

        // The node is not removed from ConnectionStateManager here; callers own that state.
        ThingExecutor.getInstance().excutorDiscardOldestPolicy(new Runnable() {
            @Override
            public void run() {
                ThingMatterController.INSTANCE.onStatusChanged(connectedNode, false);

                for (MatterOnlineListener listener : matterOnlineListeners) {
                    listener.onChange(devId, false);
                }

                for (IOperationalDeviceDiscoveryListener listener : discoveryListeners) {
                    listener.onChange(devId, false);
                }
            }
        });
    }

    public void restartDiscovery(OperationalDiscoveryManager.DiscoveryStopListener listener) {
        // With no known devices the listener is called at once on the caller's thread; otherwise
        // it is stored and called when OperationalDiscoveryManager stops.
        if (operationalDeviceMap.isEmpty()) {
            listener.onDiscoveryStopped();
            return;
        }

        OperationalDiscoveryManager.getInstance().setStopListener(listener);
    }

    public void onEvent(ForeGroundStatusModel eventModel) {
        if (eventModel.isForeground()) {
            // elapsedRealtime is monotonic, so clock changes do not affect the 3000 ms throttle.
            // For example, a reset at 8000 and a foreground event at 10000 differ by 2000, so the
            // event is ignored.
            if (SystemClock.elapsedRealtime() - lastResetTimestamp < 3000) {
                L.d(TAG, "last reset time lower than 3 seconds.");
                return;
            }

            if (operationalDeviceMap.isEmpty()) {
                L.d(TAG, "operationalDeviceMap is empty, no need to connect.");
                return;
            }

            // The timestamp changes only when a reset really happens; an early return for an empty
            // map leaves it as it was.
            lastResetTimestamp = SystemClock.elapsedRealtime();
            ConnectionStateManager.getInstance().resetStates();
            resolveAllDevice();
        } else {
            // Going to the background clears only caches; full state reset and re-resolve wait for
            // the next foreground event.
            ConnectionStateManager.getInstance().clearCaches();
        }
    }

    public void onEventMainThread(DeviceUpdateEventModel eventModel) {
        String devId = eventModel.getDevId();
        DeviceRespBean deviceRespBean = ModuleBusiness.INSTANCE.getDeviceRespBean(devId);
        // For a bridge gateway the meshId is used as the key instead of the event's devId.
        if (deviceRespBean != null && deviceRespBean.isMatterBridgeGatewayDevice()) {
            devId = eventModel.getMeshId();
        }

        int mode = eventModel.mode;
        // Mode 1 tears down the device, mode 0 asks for fabric nodes of a newly added Matter
        // device, and any other mode is ignored.
        if (mode == 1) {
            L.i(TAG, "del device " + devId);
            removeDeviceCacheAndConnection(devId);
        } else if (mode == 0) {
            IThingDevicePlugin plugin = PluginManager.service(IThingDevicePlugin.class);
            if (plugin != null) {
                DeviceRespBean deviceBean = plugin.getDevListCacheManager().getDevRespBean(devId);
                if (deviceBean != null && deviceBean.isMatter()) {
                    L.i(TAG, "matter device added, devId = " + devId + " request device fabric node.");
                    HashSet<String> devices = new HashSet<>();
                    devices.add(devId);
                    FabricInfoManager.getInstance().queryDeviceFabricNodes(devices, null);
                }
            }
        }
    }

    /**
     * 网络变化
     *
     * @param eventModel 事件模型
     */
    public void onEvent(NetWorkStatusEventModel eventModel) {
        // Only an available Wi-Fi network counts; any other network, even an available one, takes
        // the clearing branch.
        if (eventModel.isAvailable() && NetworkUtil.isWifi(ThingSmartNetWork.mAppContext)) {
            L.i(TAG, "network is available, start resolve all operational devices.");
            resolveAllDevice();
        } else {
            L.i(TAG, "network is unavailable, clear all connected nodes.");
            ConnectionStateManager.getInstance().clearAll();
            // The resolver caches are cleared with the node states so that stale addresses are not
            // reused after the network changes.
            NsdUDPResolver.INSTANCE.clear();
            NsdResolver.getInstance().clear2();
            // Setting this flag lets the next resolveAllDevice pass queue a resolve task again.
            networkChanged = true;
        }
    }

    public void removeDeviceCacheAndConnection(String devId) {
        try {
            MatterDeviceCacheManager cacheManager = MatterDeviceCacheManager.getInstance();
            ThingMatterDeviceBean deviceBean = cacheManager.getMatterDeviceBean(devId);
            // Nothing is done for a devId that is not in MatterDeviceCacheManager.
            if (deviceBean != null) {
                GatewayOnlineStatusMonitor.INSTANCE.removeGateway(devId);
                cacheManager.remove(devId);
                FabricLocalCacheManager.getInstance().removeMatterNodeCache(devId);
                DatasetManagerInstance datasetManager = DatasetManagerInstance.INSTANCE;
                datasetManager.removeDatasetInfo(devId);
                L.i(TAG, "matter device be removed, devId = " + devId);

                long fabricId = deviceBean.getFabricId();
                long nodeId = deviceBean.getNodeId();
                long compressedFabricId = ChipDeviceControllerManager.getInstance().getCompressedFabricId(fabricId);
                // With a compressed fabric id of 0, the name map and the connection are left
                // untouched, but the dataset gateway entry below is still removed.
                if (compressedFabricId != 0) {
                    String operationalDeviceName = MatterCommonUtil.formatLongPair(compressedFabricId, nodeId);
                    operationalDeviceMap.remove(operationalDeviceName);

                    ConnectedNode connectedNode = ConnectionStateManager.getInstance().removeConnectedNode(operationalDeviceName);
                    if (connectedNode != null) {
                        // Devices that are Thing Matter devices or belong to a gateway are
                        // disconnected and their pointer released; for other devices
                        // removeMatterFabric is called with the pointer, and the pointer is not
                        // released here.
                        if (deviceBean.isThingMatter() || deviceBean.isBelongGateway()) {
                            L.i(TAG, "matter device disconnect " + devId);
                            disconnect(fabricId, nodeId, connectedNode.devicePointer);
                        } else {
                            L.i(TAG, "matter device removeMatterFabric " + devId);
                            MatterClustersOperate.removeMatterFabric(connectedNode.devicePointer);
                        }
                    }
                }

                if (deviceBean.isThingMatter()) {
                    datasetManager.removeGatewayId(fabricId, devId);
                }
            }
        } catch (Throwable e) {
            L.w(TAG, "matter device remove occur error, devId = " + devId, e);
        }
    }

    public void resolveAllDevice() {
        // The bridge cache is cleared before each pass so that bridge state is rebuilt from this
        // resolve.
        ConnectionStateManager.getInstance().clearBridgeCache();
        Set<String> discoveredServices = OperationalDiscoveryManager.getInstance().getDiscoveredServices();

        for (Map.Entry<String, String> entry : operationalDeviceMap.entrySet()) {
            String operationalDeviceName = entry.getKey();
            String devId = entry.getValue();
            L.e(TAG, "disconnect " + devId);

            // Devices already seen by operational discovery go straight to
            // HighQualityDeviceConnectionManager, without a resolve task.
            if (discoveredServices.contains(operationalDeviceName)) {
                // 优先解析发现的设备
                L.i(TAG, "resolveAllDevice HighQualityDevice devId:" + devId + " operationalDeviceName: " + operationalDeviceName);
                HighQualityDeviceConnectionManager.getInstance().addDevice(operationalDeviceName);
            } else {
                ThingMatterDeviceBean matterDeviceBean = MatterDeviceCacheManager.getInstance().getMatterDeviceBean(devId);
                // A name whose devId has no cached bean can only be resolved, and only while
                // networkChanged is set.
                if (matterDeviceBean == null) {
                    if (networkChanged) {
                        networkChanged = false;
                        ResolveTaskManager.getInstance().addResolveTask(operationalDeviceName);
                    }
                } else {
                    // A live session is enough to hand the device to
                    // HighQualityDeviceConnectionManager and skip resolving.
                    if (ThingMatterController.INSTANCE.sessionAvailable(matterDeviceBean.getFabricId(), matterDeviceBean.getNodeId())) {
                        HighQualityDeviceConnectionManager.getInstance().addDevice(operationalDeviceName);
                        continue;
                    }

                    if (networkChanged) {
                        networkChanged = false;
                        ResolveTaskManager.getInstance().addResolveTask(operationalDeviceName);
                    }
                }
            }
        }
    }

    /**
     * Re-arms networkChanged, so the next resolve pass can queue a task again. Resolve tasks queued
     * for the cleared operational names are dropped with them.
     */
    public void onDestroy() {
        // The event bus registration made in the constructor stays in place, but with the listener
        // sets cleared later online and offline notices reach no one.
        ConnectionStateManager.getInstance().clearAll();
        OperationalDiscoveryManager.getInstance().destroy();
        operationalDeviceMap.clear();
        ResolveTaskManager.getInstance().reset();
        matterOnlineListeners.clear();
        discoveryListeners.clear();
        networkChanged = true;
    }

    /**
     * These static accessors return the live fields as raw types, so callers such as
     * ConnectedPointerCallback must cast the values they read.
     */
    public static Map getOperationalDevicesOf(ThingMatterDeviceConnectManager thingMatterDeviceConnectManager) {
        return thingMatterDeviceConnectManager.operationalDeviceMap;
    }

    public static Set getMatterOnlineListeners(ThingMatterDeviceConnectManager thingMatterDeviceConnectManager) {
        return thingMatterDeviceConnectManager.matterOnlineListeners;
    }

    public static Set getDiscoveryListeners(ThingMatterDeviceConnectManager thingMatterDeviceConnectManager) {
        return thingMatterDeviceConnectManager.discoveryListeners;
    }
}
