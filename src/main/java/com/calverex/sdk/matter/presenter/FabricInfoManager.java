/*
 * Keeps this app's Matter fabric running, works out which devices to connect, and keeps their
 * access control lists (ACLs) in step with the cloud. Fabric certificates come from the key-value
 * store or from the cloud; once a fabric is loaded, startFabric records the main fabric id and
 * builds the controller on a single background thread. Device node lists fetched from the cloud,
 * or cached locally, go through connectDeviceNodes, which decides per device whether to connect
 * directly, connect through a shared fabric, watch its gateway, or ask the cloud to sync its ACL.
 * ACL syncs travel as MQTT messages sharing one reqType; an incoming sync re-queries the affected
 * devices' nodes. Shared state sits in the singleton: the main fabric id, nodes waiting for their
 * fabric, and callbacks waiting on a running init.
 */
package com.calverex.sdk.matter.presenter;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;

import chip.devicecontroller.ChipClusters;
import chip.devicecontroller.ChipDeviceController;
import chip.devicecontroller.ChipStructs;
import chip.devicecontroller.KeypairDelegate;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.calverex.sdk.core.PluginManager;
import com.calverex.sdk.matter.bean.FabricInfo;
import com.calverex.sdk.matter.business.DatasetManagerInstance;
import com.calverex.sdk.matter.business.ModuleBusiness;
import com.calverex.sdk.matter.config.MatterErrorCode;
import com.calverex.sdk.matter.control.ThingMatterController;
import com.calverex.sdk.matter.control.cache.EngineFileCacheManager;
import com.calverex.sdk.matter.discover.nsd.NsdResolver;
import com.calverex.sdk.matter.model.bean.DeviceACLInfo;
import com.calverex.sdk.matter.presenter.connect.GatewayOnlineStatusMonitor;
import com.calverex.sdk.matter.util.OperationalKeypairDelegate;
import com.calverex.sdk.matterlib.ChipDeviceControllerManager;
import com.calverex.sdk.matterlib.DeviceMatterService;
import com.calverex.sdk.matterlib.FabricLocalCacheManager;
import com.calverex.sdk.matterlib.MatterCommonUtil;
import com.calverex.sdk.matterlib.MatterDeviceCacheManager;
import com.calverex.sdk.matterlib.MatterKvStore;
import com.calverex.sdk.matterlib.MatterModel;
import com.calverex.sdk.matterlib.OperationalDiscoveryManager;
import com.calverex.smart.android.common.task.ThingExecutor;
import com.calverex.smart.android.common.utils.L;
import com.calverex.smart.android.hardware.bean.HgwBean;
import com.calverex.smart.android.mqtt.IThingMqttInterceptListener;
import com.calverex.smart.android.mqtt.MqttMessageBean;
import com.calverex.smart.home.sdk.callback.IThingResultCallback;
import com.calverex.smart.interior.api.IThingDevicePlugin;
import com.calverex.smart.interior.api.IThingHardwarePlugin;
import com.calverex.smart.interior.device.IThingHardwareOnlineStatusListener;
import com.calverex.smart.interior.device.bean.DeviceRespBean;
import com.calverex.smart.sdk.ThingBaseSdk;
import com.calverex.smart.sdk.api.IResultCallback;
import com.calverex.smart.sdk.api.IThingDataCallback;
import com.calverex.smart.sdk.api.IThingDeviceListManager;
import com.calverex.smart.sdk.api.IThingMatterDevicePlugin;
import com.calverex.smart.sdk.api.IThingMatterFabricManager;
import com.calverex.smart.sdk.bean.DeviceBean;
import com.calverex.smart.sdk.bean.DeviceNodeBean;
import com.calverex.smart.sdk.bean.OpenFabricInfo;
import com.calverex.smart.sdk.bean.ThingMatterDeviceBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Singleton fabric and ACL coordinator; it also receives gateway online-status changes through
 * IThingHardwareOnlineStatusListener.
 */
public class FabricInfoManager implements IThingMatterFabricManager, IThingHardwareOnlineStatusListener {

    /**
     * Upper limit on how many access control entries writeAclToDevice builds for one device;
     * subjects that would need a further entry are dropped.
     */
    public final static int            maxAclEntries    = 3;

    public static final String         logTag           = "thing_matter " + " " + FabricInfoManager.class.getSimpleName();

    /**
     * Key prefix for fabric JSON in MatterKvStore; both the gid-keyed main fabric and the
     * devId-keyed shared fabrics use it.
     */
    public static final String         fabricKeyPrefix  = "FABRIC_v2_";

    /**
     * reqType value used both by outgoing ACL sync requests and to recognise incoming sync notices
     * in the MQTT listener.
     */
    public static final String         aclSyncReqType   = "matterACLSync";

    /**
     * Nodes whose fabric had no compressed id yet when connectFabricDevice ran, keyed by devId so
     * a later node for the same device replaces the earlier one; startFabric drains and clears it.
     */
    public final ConcurrentHashMap<String, DeviceNodeBean> pendingDeviceNodes = new ConcurrentHashMap<>();

    /**
     * True from the start of initFabric until its result reaches the callbacks; while it is set,
     * later initFabric calls only queue their callback.
     */
    public volatile boolean            initInProgress    = false;

    /**
     * Callbacks of initFabric calls made while an init was running; each gets the same result as
     * the running init, and the list is then cleared.
     */
    public final List<IThingDataCallback<OpenFabricInfo>> pendingInitCallbacks = new CopyOnWriteArrayList<>();

    /**
     * Notified only after a successful initFabric, not on failure; set through
     * setDeviceControllerInitCallback.
     */
    public IThingMatterDevicePlugin.DeviceControllerInitCallback deviceControllerInitCallback;

    /**
     * The holder class creates the instance on first use, so the constructor's MQTT and
     * online-status listeners are registered when getInstance is first called.
     */
    public static FabricInfoManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * Cloud client for fabric certificates, device node lists and ACL data.
     */
    public final MatterModel           fabricClient;

    /**
     * Fabric id of the running main fabric; 0 means no fabric has been started or destroy has run,
     * and connectDeviceNodes and destroy both test it.
     */
    public volatile long               mainFabricId;

    /**
     * Builds the cloud client and registers two listeners: one on the MQTT retain channel for ACL
     * sync notices, and this object for hardware online-status changes. Either registration is
     * skipped when its plugin or manager is missing.
     */
    public FabricInfoManager() {
        fabricClient = new MatterModel();
        IThingDevicePlugin devicePlugin = PluginManager.service(IThingDevicePlugin.class);
        if (null != devicePlugin) {
            // monitor protocol=23
            devicePlugin.getMqttChannelInstance().registerMqttRetainChannelListener(
                    new IThingMqttInterceptListener() {
                        @Override
                        public boolean onMessageIntercept(MqttMessageBean mqttMessageBean) {
                            return false;
                        }

                        @Override
                        public void onMessageReceived(MqttMessageBean mqttMessageBean) {
                            // Only protocol 23 messages whose inner reqType equals aclSyncReqType
                            // are handled; everything else is ignored.
                            if (mqttMessageBean.getProtocol() == 23) {
                                JSONObject json = mqttMessageBean.getData().getJSONObject("data");
                                if (TextUtils.equals(aclSyncReqType, json.getString("reqType"))) {
                                    L.i(logTag, "notifyAccessControlList received : " + json);
                                    JSONObject jsonNode = json.getJSONObject("data");
                                    Set<String> devIds = new HashSet<>();
                                    // The message's data id is the device the notice came from;
                                    // for gateway notices it is the parent used to look up
                                    // sub-devices by cid.
                                    String uuidOfDevice = mqttMessageBean.getDataId();
                                    if (jsonNode != null) {
                                        JSONArray cids = jsonNode.getJSONArray("cids");
                                        // With a cids array, each cid is mapped to a cached
                                        // sub-device of the sender and cids with no cached
                                        // sub-device are skipped; without one, the sender itself
                                        // is refreshed. If no cid resolves, the set stays empty
                                        // and the query below returns at once.
                                        if (cids != null) {
                                            for (int i = 0; i < cids.size(); i++) {
                                                String cid = cids.getString(i);
                                                DeviceRespBean node = devicePlugin.getDevListCacheManager()
                                                        .getSubDev(uuidOfDevice, cid);
                                                if (null != node) {
                                                    devIds.add(node.getDevId());
                                                }
                                            }
                                        } else {
                                            devIds.add(uuidOfDevice);
                                        }
                                    } else {
                                        devIds.add(uuidOfDevice);
                                    }
                                    // No callback is passed: the query only reconnects and caches
                                    // the refreshed nodes.
                                    FabricInfoManager.this.queryDeviceFabricNodes(devIds, null);
                                }
                            }
                        }
                    });
        }
        IThingDeviceListManager deviceListManagerInstance = ModuleBusiness.INSTANCE
                .getThingDeviceInstance();
        if (null != deviceListManagerInstance) {
            deviceListManagerInstance.registerThingHardwareOnlineStatusListener(this);
        }
    }

    /**
     * Reports whether a valid main-fabric certificate is stored for gid; on true it also starts
     * that fabric, with no callback, as a side effect.
     */
    @Override
    public boolean fabricExist(long gid) {
        FabricInfo storeFabricInfo = loadFabricInfo(gid);
        // 判断证书是否合法。
        if (null != storeFabricInfo && MatterCommonUtil.isCertificateValid(storeFabricInfo.noc)) {
            startFabric(storeFabricInfo, null, null);
            return true;
        } else {
            L.i(logTag, "the cert is empty or the validity is out of date.");
            return false;
        }
    }

    /**
     * Stops operational discovery first and, once stopped, clears the gateway monitor and known
     * operational devices before querying the cloud, so the fresh node list rebuilds them. The
     * data-point file check below runs at once, without waiting for discovery to stop.
     */
    @Override
    public void getDevicesFabricNodes(Set<String> devIds, IThingDataCallback<ArrayList<DeviceNodeBean>> callback) {
        L.i(logTag, "getDevicesFabricNodes devIds: " + devIds);
        ThingMatterDeviceConnectManager.INSTANCE.restartDiscovery(new OperationalDiscoveryManager.DiscoveryStopListener() {
            @Override
            public void onDiscoveryStopped() {
                GatewayOnlineStatusMonitor.INSTANCE.clear();
                ThingMatterDeviceConnectManager.INSTANCE.clearOperationalDevice();
                queryDeviceFabricNodes(devIds, callback);
            }
        });
        checkDpFiles(devIds);
    }

    /**
     * Starts the main fabric for a gid, from a stored, still-valid certificate if there is one,
     * otherwise from the cloud. Concurrent calls are coalesced: only the first does the work, and
     * every queued callback gets its result.
     */
    @Override
    public void initFabric(Context context, long gid, IThingDataCallback<OpenFabricInfo> callback) {
        L.i(logTag, "initFabric start, gid: " + gid);
        // A gid of 0 is rejected because it cannot key a stored fabric or a cloud request.
        if (0 == gid) {
            if (callback != null) {
                callback.onError(MatterErrorCode.ERROR_CODE_ILLEGAL_ARGUMENT, "gid is 0.");
            }
            return;
        }
        if (initInProgress) {
            L.i(logTag, "initFabric is running, please wait.");
            // A null callback is not queued, since the notify loops in initCallback call queued
            // callbacks without a null check.
            if (null != callback) {
                pendingInitCallbacks.add(callback);
            }
            return;
        }
        initInProgress = true;

        // Wraps the caller's callback so that success or failure also reaches every queued
        // callback, clears the queue and resets initInProgress, which lets a later initFabric
        // start a new init.
        IThingDataCallback<OpenFabricInfo> initCallback = new IThingDataCallback<OpenFabricInfo>() {
            @Override
            public void onSuccess(OpenFabricInfo openFabricInfo) {
                if (null != callback) {
                    callback.onSuccess(openFabricInfo);
                }
                for (IThingDataCallback<OpenFabricInfo> pending : pendingInitCallbacks) {
                    pending.onSuccess(openFabricInfo);
                }
                pendingInitCallbacks.clear();
                // The flag is reset only after the queued callbacks have been notified; a call
                // arriving before then is still queued, but may be added after the loop has passed
                // and so not be notified.
                initInProgress = false;
                // Read once into a local so a concurrent setDeviceControllerInitCallback cannot
                // change it between the null check and the call.
                IThingMatterDevicePlugin.DeviceControllerInitCallback localCallback = deviceControllerInitCallback;
                if (localCallback != null) {
                    localCallback.onInitialized();
                }
            }

            @Override
            public void onError(String errorCode, String errorMessage) {
                if (null != callback) {
                    callback.onError(errorCode, errorMessage);
                }
                for (IThingDataCallback<OpenFabricInfo> pending : pendingInitCallbacks) {
                    pending.onError(errorCode, errorMessage);
                }
                pendingInitCallbacks.clear();
                initInProgress = false;
            }
        };

        // 1.加载证书
        FabricInfo storeFabricInfo = loadFabricInfo(gid);
        // 判断证书是否合法。
        if (null != storeFabricInfo && MatterCommonUtil.isCertificateValid(storeFabricInfo.noc)) {
            L.i(logTag, "init fabric from storage.");
            OpenFabricInfo openFabricInfo = new OpenFabricInfo();
            openFabricInfo.fabricId = storeFabricInfo.fabricId;
            openFabricInfo.nodeId = storeFabricInfo.nodeId;
            openFabricInfo.gid = gid;
            startFabric(storeFabricInfo, initCallback, openFabricInfo);
        } else {
            L.i(logTag, "init fabric from cloud");
            initFabricFromCloud(gid, initCallback);
        }
        // Runs right away on both paths, before the fabric result arrives, so NSD resolution and
        // the connect manager are ready when nodes start connecting.
        NsdResolver.getInstance().startNsdService(ThingBaseSdk.getApplication());
        ThingMatterDeviceConnectManager.INSTANCE.init();
    }

    /**
     * Loads cached nodes for the given devices on an executor, connects any that are found, and
     * then always hands the list, possibly empty, to the callback. The callback is called without
     * a null check, so callers must pass one.
     */
    @Override
    public void loadDeviceFabricNodesFormStorage(final Set<String> devIds, final IThingDataCallback<ArrayList<DeviceNodeBean>> callback) {
        ThingExecutor.getInstance().excutorCallerRunsPolicy(new Runnable() {
            @Override
            public void run() {
                ArrayList<DeviceNodeBean> deviceNodes = FabricLocalCacheManager.getInstance()
                        .getDeviceFabricNodes(devIds);
                if (!deviceNodes.isEmpty()) {
                    connectDeviceNodes(deviceNodes);
                } else {
                    L.i(logTag, "getDevicesFabricNodes onError: not match exist cache.");
                }
                callback.onSuccess(deviceNodes);
            }
        });
    }

    /**
     * Asks a cloud-online device to sync its ACL by sending an MQTT request with reqType
     * aclSyncReqType. Offline and uncached devices fail through the callback; if the device plugin
     * is missing nothing happens.
     */
    @Override
    public void notifyAccessControlList(String devId, final IThingResultCallback<Boolean> callback) {
        L.i(logTag, "notifyAccessControlList devId: " + devId);
        IThingDevicePlugin devicePlugin = PluginManager.service(IThingDevicePlugin.class);
        if (null != devicePlugin) {
            DeviceBean deviceBean = devicePlugin.getDevListCacheManager().getDev(devId);
            if (null != deviceBean) {
                if (deviceBean.isCloudOnline()) {
                    // 构造消息数据
                    Map<String, Object> dataMap = new HashMap<>();
                    dataMap.put("reqType", aclSyncReqType);

                    String communicationId = deviceBean.getCommunicationId();
                    Map<String, Object> subDataMap = new HashMap<>();
                    // A device with a communication id other than its own id is a sub-device. The
                    // request goes to the communication id and lists the sub-device's node id
                    // under cids, the same layout the constructor's listener reads back. Example:
                    // sub-device "a" reached through "gw" is sent to "gw" with cids [node id of
                    // "a"].
                    if (!TextUtils.isEmpty(communicationId) && !TextUtils.equals(communicationId, devId)) {
                        ArrayList<String> list = new ArrayList<>();
                        list.add(deviceBean.getNodeId());
                        subDataMap.put("cids", list);
                        devId = communicationId;
                    }
                    // Set on every request, for direct devices and sub-devices alike.
                    subDataMap.put("channel", 1);
                    dataMap.put("data", subDataMap);
                    L.i(logTag, "notifyAccessControlList start send: " + dataMap);
                    // Matter协议号 22
                    devicePlugin.getMqttChannelInstance().sendDeviceMqttMessage(devId,
                            dataMap, 22, new IResultCallback() {
                                @Override
                                public void onError(String code, String error) {
                                    L.e(logTag, "notifyAccessControlList code" + code + " message:" + error);
                                    if (callback != null) {
                                        callback.onError(MatterErrorCode.ERROR_CODE_NOTIFY_ACL_FAILED, error);
                                    }
                                }

                                @Override
                                public void onSuccess() {
                                    L.i(logTag, "notifyAccessControlList send success.");
                                    if (callback != null) {
                                        callback.onSuccess(true);
                                    }
                                }
                            });
                } else {
                    if (callback != null) {
                        callback.onError(MatterErrorCode.ERROR_CODE_DEVICE_OFFLINE, "Device is offline.");
                    }
                }
            } else {
                if (callback != null) {
                    callback.onError(MatterErrorCode.ERROR_CODE_NOTIFY_ACL_FAILED, "DeviceBean is empty.");
                }
            }
        }
    }

    /**
     * When a gateway with the lowest bit of proAbility set comes online, registers its HgwBean
     * with the hardware plugin if none is known for that gwId, then saves its dataset. Offline
     * updates and other gateways are only logged.
     */
    @Override
    public void onDeviceOnlineStatusUpdate(HgwBean hgwBean, boolean isOnline) {
        L.i(logTag,
                "device online status update gwId is: " + hgwBean.gwId + " ,is online " + isOnline + " , proAbility " + hgwBean.proAbility);
        if (((hgwBean.proAbility & 1) > 0) && isOnline) {
            IThingHardwarePlugin hardwarePlugin = PluginManager.service(IThingHardwarePlugin.class);
            if (hardwarePlugin != null) {
                if (hardwarePlugin.getHardwareInstance().getDevId(hgwBean.getGwId()) == null) {
                    hardwarePlugin.getHardwareInstance().putHgwBean(hgwBean.getGwId(), hgwBean);
                }
            }
            DatasetManagerInstance.INSTANCE.saveDataset(hgwBean.gwId);
        }
    }

    /**
     * Re-queries a single device's fabric nodes from the cloud, which reconnects and re-caches it;
     * no result is reported.
     */
    public void refreshDeviceAcl(String devId) {
        Set<String> nodes = new HashSet<>();
        nodes.add(devId);
        queryDeviceFabricNodes(nodes, null);
    }

    /**
     * Copies the cloud's ACL for a device onto the device itself. The device must be in the Matter
     * cache and online for the connect manager; an empty cloud list is reported as an error and
     * nothing is written.
     */
    @Override
    public void writeAccessControlList(String devId, final IThingResultCallback<Boolean> callback) {
        L.i(logTag, "writeAccessControlList devId: " + devId);
        ThingMatterDeviceBean matterDeviceBean = MatterDeviceCacheManager.getInstance().getMatterDeviceBean(devId);
        if (null == matterDeviceBean) {
            L.e(logTag, "writeAccessControlList matterDeviceBean is empty.");
            if (callback != null) {
                callback.onError(MatterErrorCode.ERROR_CODE_DEVICE_NODES_EMPTY, "MatterDeviceBean is empty.");
            }
            return;
        }
        if (ThingMatterDeviceConnectManager.INSTANCE.isOnline(devId)) {
            // 查询云ACL
            fabricClient.getDeviceAclList(devId, new IThingDataCallback<ArrayList<DeviceACLInfo>>() {
                @Override
                public void onSuccess(ArrayList<DeviceACLInfo> deviceACLInfoList) {
                    if (null != deviceACLInfoList && deviceACLInfoList.size() > 0) {
                        L.i(logTag, "acl data request success, start write: " + deviceACLInfoList);
                        // 下发
                        FabricInfo mainFabricInfo = ChipDeviceControllerManager.getInstance()
                                .getFabricInfo();
                        if (mainFabricInfo != null) {
                            L.i(logTag, "current node id is " + mainFabricInfo.nodeId);
                        }
                        writeAclToDevice(deviceACLInfoList, matterDeviceBean, callback);
                    } else {
                        L.e(logTag, "writeAccessControlList cloud node list is empty.");
                        if (null != callback) {
                            callback.onError(MatterErrorCode.ERROR_CODE_CLOUD_ACL_EMPTY, "cloud access control list is empty.");
                        }
                    }
                }

                @Override
                public void onError(String errorCode, String errorMessage) {
                    if (null != callback) {
                        callback.onError(errorCode, errorMessage);
                    }
                }
            });
        } else {
            L.i(logTag, "writeAccessControlList device is offline: " + devId);
            if (null != callback) {
                callback.onError(MatterErrorCode.ERROR_CODE_DEVICE_OFFLINE, "Device is offline.");
            }
        }
    }

    /**
     * The callback is stored and called only from initFabric's success path; pass null to stop
     * notifications.
     */
    public void setDeviceControllerInitCallback(IThingMatterDevicePlugin.DeviceControllerInitCallback callback) {
        this.deviceControllerInitCallback = callback;
    }


    /**
     * 从云端获取证书并初始化
     *
     * @param gid      所有者ID
     * @param callback 初始化回调
     */
    public final void initFabricFromCloud(final long gid, final IThingDataCallback<OpenFabricInfo> callback) {
        // The CSR sent to the cloud is the operational keypair's public key, Base64-encoded
        // without line breaks; a null key or a keypair error fails the init before any request.
        String csr = null;
        try {
            byte[] csrBytes = OperationalKeypairDelegate.INSTANCE.getPublicKey();
            if (csrBytes == null) {
                L.e(logTag, "initFabricFormCloud publicKey is empty.");
                callback.onError(MatterErrorCode.ERROR_CODE_LOCAL_EXCEPTION, "getPublicKey failed.");
                return;
            }
            csr = Base64.encodeToString(csrBytes, Base64.NO_WRAP);
        } catch (KeypairDelegate.KeypairException e) {
            L.e(logTag, "initFabricFormCloud getPublicKey failed.", e);
            callback.onError(MatterErrorCode.ERROR_CODE_LOCAL_EXCEPTION, "getPublicKey failed.");
            return;
        }
        // On success a certificate set with a non-empty rcac is stamped with the gid, saved under
        // fabricKeyPrefix + gid so the next initFabric can load it, and started. A null or
        // rcac-less result fails with ERROR_CODE_ILLEGAL_FABRIC_INFO.
        fabricClient.getFabricInfoById(gid, csr, new IThingDataCallback<FabricInfo>() {
            @Override
            public void onError(String errorCode, String errorMessage) {
                if (null != callback) {
                    callback.onError(errorCode, errorMessage);
                }
            }

            @Override
            public void onSuccess(FabricInfo storeFabricInfo) {
                if (null != storeFabricInfo && !TextUtils.isEmpty(storeFabricInfo.rcac)) {
                    // 存储所有者id
                    storeFabricInfo.ownerId = gid;
                    L.e(logTag, "Fabric init success.");
                    saveFabricInfoById(gid, storeFabricInfo);
                    OpenFabricInfo openFabricInfo = new OpenFabricInfo();
                    openFabricInfo.fabricId = storeFabricInfo.fabricId;
                    openFabricInfo.nodeId = storeFabricInfo.nodeId;
                    openFabricInfo.gid = gid;
                    startFabric(storeFabricInfo, callback, openFabricInfo);
                } else {
                    L.e(logTag, "Fabric json is illegal.");
                    if (null != callback) {
                        callback.onError(MatterErrorCode.ERROR_CODE_ILLEGAL_FABRIC_INFO, "fabric cert is empty.");
                    }
                }
            }
        });
    }

    /**
     * 准备访问共享设备
     *
     * @param deviceNode 设备节点信息
     */
    public final void prepareSharedDevice(final DeviceNodeBean deviceNode) {
        // Shared devices, those on a fabric other than the main one, use a certificate stored
        // under the device id rather than a gid; a stored, still-valid one is reused, otherwise
        // the cloud issues a new one, which is saved and then used.
        final String devId = deviceNode.devId;
        DeviceRespBean thingDeviceBean = ModuleBusiness.INSTANCE.getDeviceRespBean(devId);
        if (thingDeviceBean == null) {
            L.e(logTag, "prepareSharedDeviceConnection deviceRespBean is null.");
            return;
        }
        // 判断当前fabric证书是否有效
        FabricInfo storeFabricInfo = loadFabricInfoByKey(devId);
        if (null != storeFabricInfo && MatterCommonUtil.isCertificateValid(storeFabricInfo.noc)) {
            connectWithFabric(deviceNode, storeFabricInfo);
        } else {
            // 请求创建共享Fabric
            final long owner = TextUtils.isDigitsOnly(thingDeviceBean.getOwnerId()) ? Long.parseLong(thingDeviceBean.getOwnerId()) : 0L;
            String csr;
            try {
                byte[] csrBytes = OperationalKeypairDelegate.INSTANCE.getPublicKey();
                if (csrBytes == null) {
                    L.e(logTag, "generateNocChain publicKey is empty.");
                    return;
                }
                csr = Base64.encodeToString(csrBytes, Base64.NO_WRAP);
            } catch (Exception e) {
                L.e(logTag, "generateNocChain errorMessage" + e, e);
                return;
            }
            // Cloud errors are not reported anywhere, so the device simply stays unconnected until
            // the next node refresh.
            fabricClient.getFabricInfo(devId, csr, new IThingDataCallback<FabricInfo>() {

                @Override
                public void onError(String errorCode, String errorMessage) {

                }

                @Override
                public void onSuccess(FabricInfo fabricInfo) {
                    fabricInfo.ownerId = owner;
                    saveFabricInfoByKey(devId, fabricInfo);
                    connectWithFabric(deviceNode, fabricInfo);
                }
            });
        }
    }

    /**
     * 检查DP属性及功能点
     *
     * @param devIds 设备ID列表
     */
    public final void checkDpFiles(Set<String> devIds) {
        // A set so that devices of the same product cause one check; devices with no cached
        // response bean add nothing.
        Set<String> productIdSet = new CopyOnWriteArraySet<>();
        for (String devId : devIds) {
            DeviceRespBean deviceRespBean = ModuleBusiness.INSTANCE.getDeviceRespBean(devId);
            if (null != deviceRespBean) {
                productIdSet.add(deviceRespBean.getProductId());
            }
        }
        EngineFileCacheManager.INSTANCE.checkDpFile(productIdSet);
    }

    /**
     * 根据设备ID列表获取设备节点信息
     *
     * @param devIds   设备ID列表
     * @param callback 回调
     */
    public void queryDeviceFabricNodes(final Set<String> devIds, final IThingDataCallback<ArrayList<DeviceNodeBean>> callback) {
        if (null == devIds || devIds.isEmpty()) {
            if (null != callback) {
                L.w(logTag, "device id set is empty.");
                callback.onError(MatterErrorCode.ERROR_CODE_ILLEGAL_ARGUMENT, "device id set is empty.");
            }
            return;
        }

        IThingDataCallback<ArrayList<DeviceNodeBean>> currentCallback = new IThingDataCallback<ArrayList<DeviceNodeBean>>() {
            @Override
            public void onSuccess(final ArrayList<DeviceNodeBean> deviceNodes) {
                L.i(logTag, "getDevicesFabricNodes onSuccess: " + deviceNodes);
                // Connecting and caching run on the executor while the caller's callback fires
                // right away with the same list, so the callback may run before the devices are
                // connected.
                ThingExecutor.getInstance().excutorCallerRunsPolicy(
                        new Runnable() {
                            @Override
                            public void run() {
                                connectDeviceNodes(deviceNodes);
                                FabricLocalCacheManager.getInstance().saveMatterNodes(deviceNodes);
                            }
                        });
                if (null != callback) {
                    callback.onSuccess(deviceNodes);
                }
            }

            @Override
            public void onError(String errorCode, String errorMessage) {
                L.e(logTag, "getDevicesFabricNodes errorCode: " + errorCode + " errorMessage:" + errorMessage);
                // The caller sees the cloud error first; the cache fallback below then connects
                // whatever was saved earlier, without a further callback.
                if (null != callback) {
                    callback.onError(errorCode, errorMessage);
                }
                ThingExecutor.getInstance().excutorCallerRunsPolicy(
                        new Runnable() {
                            @Override
                            public void run() {
                                L.i(logTag, "getDevicesFabricNodes load cache from storage.");
                                ArrayList<DeviceNodeBean> deviceNodeArrayList = FabricLocalCacheManager.getInstance().getDeviceFabricNodes(devIds);
                                L.i(logTag, "getDevicesFabricNodes load cache from storage: " + deviceNodeArrayList);
                                if (!deviceNodeArrayList.isEmpty()) {
                                    connectDeviceNodes(deviceNodeArrayList);
                                } else {
                                    L.i(logTag, "getDevicesFabricNodes onError: not match exist cache.");
                                }
                            }
                        });
            }
        };

        // Requests go out in batches of at most 20 ids; e.g. 45 ids give the ranges 0-20, 20-40
        // and 40-45. Each batch answers separately, so the callback runs once per batch, with only
        // that batch's nodes or error.
        ArrayList<String> deviceList = new ArrayList<>(devIds);
        for (int i = 0; i < devIds.size(); ) {
            int end = i + 20;
            if (end > devIds.size()) {
                end = devIds.size();
            }
            List<String> subList = deviceList.subList(i, end);
            fabricClient.getDeviceNodes(new HashSet<>(subList), currentCallback);
            i = end;
        }
    }

    /**
     * 销毁Matter
     */
    public void destroy() {
        if (mainFabricId != 0) {
            L.i(logTag, "Matter plugin onDestroy");
            mainFabricId = 0;
            ThingMatterDeviceConnectManager.INSTANCE.onDestroy();
            ClusterManager.INSTANCE.clearClusters();
        } else {
            L.i(logTag, "Matter plugin is not initialized, needn't destroy.");
        }
    }

    /**
     * 更新设备ACL
     *
     * @param deviceACLInfoList 设备ACL信息列表
     * @param matterDeviceBean  要更新的设备
     * @param callback          回调
     */
    public final void writeAclToDevice(final ArrayList<DeviceACLInfo> deviceACLInfoList,
                                  final ThingMatterDeviceBean matterDeviceBean,
                                  final IThingResultCallback<Boolean> callback) {

        ClusterManager.INSTANCE.getOperationalCredentialsCluster(matterDeviceBean.getFabricId(), matterDeviceBean.getNodeId(),
                new ClusterManager.ClusterCallback<ChipClusters.OperationalCredentialsCluster>() {
                    @Override
                    public void onResult(long connectToken, ChipClusters.OperationalCredentialsCluster operationalCredentialsCluster) {
                        if (operationalCredentialsCluster != null) {
                            operationalCredentialsCluster.readCurrentFabricIndexAttribute(new ChipClusters.IntegerAttributeCallback() {

                                @Override
                                public void onSuccess(int currentFabricIndex) {
                                    L.d(logTag, "readCurrentFabricIndexAttribute success " + currentFabricIndex);

                                    ClusterManager.INSTANCE.getAccessControlCluster(matterDeviceBean.getFabricId(), matterDeviceBean.getNodeId(), new ClusterManager.ClusterCallback<ChipClusters.AccessControlCluster>() {
                                        @Override
                                        public void onResult(long connectToken, ChipClusters.AccessControlCluster clusters) {
                                            if (null != clusters) {
                                                L.i(logTag, "getConnectedDevicePointer success " + matterDeviceBean.getDevId());
                                                ChipDeviceController controller = ChipDeviceControllerManager.getInstance().getControllerByFabricId(matterDeviceBean.getFabricId());
                                                if (null != controller) {
                                                    // Subjects are packed into entries of at most 4
                                                    // subjects, or 64 for devices where isThingMatter is
                                                    // true, across at most maxAclEntries entries. Each
                                                    // ACL opens a new entry at its first subject, and an
                                                    // ACL with no subjects adds no entry. Example with a
                                                    // limit of 4: ACLs of 6 and 5 subjects need entries
                                                    // at subjects 0 and 4 of the first, then 0 of the
                                                    // second. The second ACL's subject 4 would open a
                                                    // fourth entry, so it is dropped and packing stops.
                                                    ArrayList<ChipStructs.AccessControlClusterAccessControlEntryStruct> accessControlEntryStructList = new ArrayList<>();
                                                    int countOfAclEntry = 0;
                                                    int maxSubjectsPerAccessControlEntry = matterDeviceBean.isThingMatter() ? 64 : 4;
                                                    ArrayList<Long> subjectList = null;
                                                    ArrayList<Long> subjectListTotal = new ArrayList<>();
                                                    outer:
                                                    for (DeviceACLInfo acl : deviceACLInfoList) {
                                                        int privilege = acl.privilege;
                                                        List<Long> subjects = acl.subjects;
                                                        LOOP:
                                                        for (int i = 0; i < subjects.size(); i++) {
                                                            if (i % maxSubjectsPerAccessControlEntry == 0) {
                                                                countOfAclEntry++;
                                                                // Stops filling once the fourth entry would be
                                                                // needed; the check after the inner loop then ends
                                                                // the outer loop, so later ACLs are skipped as well.
                                                                if (countOfAclEntry > maxAclEntries) {
                                                                    L.w(logTag, "ACL entry exhausted.");
                                                                    break LOOP;
                                                                }
                                                                subjectList = new ArrayList<>();
                                                                accessControlEntryStructList.add(new ChipStructs.AccessControlClusterAccessControlEntryStruct(
                                                                        privilege, 2, subjectList, null, currentFabricIndex));
                                                            }
                                                            Long subject = subjects.get(i);
                                                            subjectList.add(subject);
                                                            // Only subjects that made it into an entry are
                                                            // collected, so the cloud report below covers
                                                            // exactly what was written.
                                                            subjectListTotal.add(subject);
                                                        }
                                                        if (countOfAclEntry > maxAclEntries) {
                                                            break outer;
                                                        }
                                                    }
                                                    // The connection token from the cluster lookup is
                                                    // checked just before the write; if its session has
                                                    // expired the write is abandoned with
                                                    // NO_CHIP_DEVICE.
                                                    if (ThingMatterCredentials.INSTANCE.sessionExpired(connectToken)) {
                                                        L.e(logTag, "writeAclAttribute failed, session expired.");
                                                        if (null != callback) {
                                                            callback.onError(MatterErrorCode.NO_CHIP_DEVICE, "session expired.");
                                                        }
                                                        return;
                                                    }
                                                    clusters.writeAclAttribute(new ChipClusters.DefaultClusterCallback() {
                                                        @Override
                                                        public void onSuccess() {
                                                            L.i(logTag, "write acl success, start report: " + subjectListTotal);
                                                            // The write's outcome reaches the caller through
                                                            // this cloud report; a report failure is returned as
                                                            // an error even though the device already holds the
                                                            // new ACL.
                                                            fabricClient.removeDevices(matterDeviceBean.getDevId(), subjectListTotal, true, new IThingDataCallback<Boolean>() {
                                                                @Override
                                                                public void onError(String errorCode, String errorMessage) {
                                                                    if (null != callback) {
                                                                        callback.onError(errorCode, errorMessage);
                                                                    }
                                                                }

                                                                @Override
                                                                public void onSuccess(Boolean aBoolean) {
                                                                    L.i(logTag, "report success " + matterDeviceBean.getDevId());
                                                                    if (null != callback) {
                                                                        callback.onSuccess(aBoolean);
                                                                    }
                                                                }
                                                            });
                                                            // Reads the ACL back only to log it; it runs
                                                            // alongside the report and does not affect the
                                                            // callback.
                                                            clusters.readAclAttribute(new ChipClusters.AccessControlCluster.AclAttributeCallback() {
                                                                @Override
                                                                public void onSuccess(List<ChipStructs.AccessControlClusterAccessControlEntryStruct> entries) {
                                                                    L.i(logTag, "read device acl: " + entries);
                                                                }

                                                                @Override
                                                                public void onError(Exception e) {
                                                                    L.w(logTag, "read device acl onError: ", e);
                                                                }
                                                            });
                                                        }

                                                        @Override
                                                        public void onError(Exception e) {
                                                            L.w(logTag, "writeAclAttribute failed", e);
                                                            if (null != callback) {
                                                                callback.onError(MatterErrorCode.ERROR_CODE_WRITE_ACL_FAILED, e != null ? e.toString() : "writeAclAttribute failed");
                                                            }
                                                        }
                                                    }, accessControlEntryStructList);
                                                } else {
                                                    L.e(logTag, "writeAcl deviceController is null.");
                                                    if (null != callback) {
                                                        callback.onError(MatterErrorCode.ERROR_CODE_DEVICE_CONTROLLER_UNINITIALIZED, "deviceController is null.");
                                                    }
                                                }
                                            } else {
                                                L.e(logTag, "connect device failed.");
                                                if (null != callback) {
                                                    callback.onError(MatterErrorCode.CONNECT_DEVICE_FAILED, "connect device failed.");
                                                }
                                            }
                                        }
                                    });
                                }

                                @Override
                                public void onError(Exception ex) {
                                    if (null != callback) {
                                        callback.onError(MatterErrorCode.ERROR_CODE_READ_ATTRIBUTE_FAILED, "Read fabric index failed.");
                                    }
                                }
                            });
                        } else if (null != callback) {
                            callback.onError(MatterErrorCode.CONNECT_DEVICE_FAILED, "connect device failed.");
                        }
                    }
                });
    }

    /**
     * 连接设备节点
     *
     * @param deviceNodes 设备节点列表
     */
    public final void connectDeviceNodes(ArrayList<DeviceNodeBean> deviceNodes) {
        if (0 == mainFabricId) {
            L.e(logTag, "Main fabric not initialize.");
            return;
        }
        for (DeviceNodeBean deviceNode : deviceNodes) {
            // 保存设备
            ThingMatterDeviceBean matterDevice = new ThingMatterDeviceBean();
            matterDevice.setFabricId(deviceNode.fabricId);
            final String devId = deviceNode.devId;
            matterDevice.setDevId(devId);
            matterDevice.setNodeId(deviceNode.nodeId);
            DeviceRespBean deviceRespBean = ModuleBusiness.INSTANCE
                    .getDeviceRespBean(devId);
            if (deviceRespBean != null) {
                String productId = deviceRespBean.getProductId();
                matterDevice.setThingProductId(productId);
                final DeviceRespBean.DeviceTopoMoudle deviceTopo = deviceRespBean.getDeviceTopo();
                matterDevice.setParentDevId(deviceTopo == null ? null : deviceTopo.getParentDevId());
                matterDevice.setMatterDevUuid(deviceRespBean.getUuid());
                matterDevice.setAccessType(deviceRespBean.getAccessType());
                matterDevice.setControl(deviceNode.control);
                matterDevice.setCloudOnline(deviceRespBean.isCloudOnline());
                // Each device is cached and its product file checked before the connection
                // decisions below, so low-power and monitored devices are still known to the
                // Matter cache.
                MatterDeviceCacheManager.getInstance().addMatterDevice(matterDevice);
                EngineFileCacheManager.INSTANCE.checkFile(matterDevice.getThingProductId());

                if (MatterCommonUtil.isMatterBridgeGateway(deviceRespBean)) {
                    checkMatterEngineFiles(deviceRespBean);
                }
                // Low-power devices that have a parent are cached but never connected here.
                if (null != deviceTopo && !TextUtils.isEmpty(deviceTopo.getParentDevId()) && ModuleBusiness.INSTANCE.isLowPower(productId)) {
                    L.i(logTag, "Low power device, skip. devId: " + devId);
                    continue;
                }
                DeviceRespBean.CommunicationModule communication = deviceRespBean.getCommunication();
                // A communication node other than the device's own id marks a sub-device reached
                // through a gateway. It is connected directly only while that gateway is
                // cloud-offline. If the gateway is online, a controllable tripartite Matter device
                // is handed to the gateway monitor; any other sub-device is left unconnected.
                if (communication != null && !TextUtils.isEmpty(communication.getCommunicationNode()) && !TextUtils.equals(communication.getCommunicationNode(), deviceRespBean.getDevId())) {
                    // 是子设备
                    matterDevice.setBelongGateway(true);
                    DeviceRespBean gateway = ModuleBusiness.INSTANCE.getDeviceRespBean(communication.getCommunicationNode());
                    if (gateway != null && !gateway.isCloudOnline()) {
                        L.d(logTag, "gateway is offline, should connect. gwDevId: " + gateway.getDevId() + ", devId: " + devId);
                        // 网关离线，需要连接
                        connectNodeDevice(deviceNode, matterDevice);
                    } else if (gateway != null && deviceNode.control && deviceRespBean.isTripartiteMatter()) {
                        L.d(logTag, "gateway and sub-device is cloud online, not to connect, should monitor. gwDevId: " + gateway.getDevId() + ", devId: " + devId);
                        // 网关在线，先不连接，监听网关状态
                        GatewayOnlineStatusMonitor.INSTANCE.addToMonitor(gateway.getDevId(), devId);
                    }
                } else {
                    // 非子设备
                    L.i(logTag, "The device not a sub-device, should connect. devId: " + devId);
                    connectNodeDevice(deviceNode, matterDevice);
                }
                // Gateways of this platform also record their device id against the fabric id for
                // the dataset manager.
                if (ModuleBusiness.INSTANCE.isThingGateway(deviceRespBean)) {
                    DatasetManagerInstance.INSTANCE.saveGatewayId(matterDevice.getFabricId(), devId);
                }
                ThingMatterController.INSTANCE.setProductJson(productId);
                ThingMatterController.INSTANCE.queryAllAttributes(deviceRespBean);
            }
        }
        // 刷新对应的fabric的设备列表
        ThingMatterDeviceConnectManager.INSTANCE.resolveAllDevice();
    }

    /**
     * For a Matter bridge gateway, checks the engine file and loads the product JSON of each
     * bridged sub-device that passes isMatterBridgeSub; other sub-devices are skipped.
     */
    public final void checkMatterEngineFiles(DeviceRespBean gatewayDevice) {
        L.i(logTag, "checkMatterEngineFiles gatewayDevice: " + gatewayDevice.getDevId());
        Map<String, DeviceRespBean> subDeviceRespBeanMap = ModuleBusiness.INSTANCE.getSubBridgedMatterDevices(gatewayDevice.getDevId());
        if (subDeviceRespBeanMap != null) {
            for (DeviceRespBean subDeviceRespBean : subDeviceRespBeanMap.values()) {
                if (MatterCommonUtil.isMatterBridgeSub(subDeviceRespBean)) {
                    String productId = subDeviceRespBean.getProductId();
                    EngineFileCacheManager.INSTANCE.checkFile(productId);
                    ThingMatterController.INSTANCE.setProductJson(productId);
                    L.i(logTag, "checkMatterEngineFiles productId: " + productId);
                }
            }
        } else {
            L.w(logTag, "checkMatterEngineFiles subDeviceRespBeanMap is null.");
        }
    }

    /**
     * Registers a device with a known fabric and node id as controllable and adds its operational
     * connection, then refreshes its nodes from the cloud so the cache and connection follow the
     * cloud's view.
     */
    public void addDeviceToMatter(DeviceBean deviceBean, ThingMatterDeviceBean matterDeviceBean) {
        final String devId = deviceBean.getDevId();
        matterDeviceBean.setDevId(devId);
        matterDeviceBean.setAccessType(deviceBean.getAccessType());
        matterDeviceBean.setMatterDevUuid(deviceBean.getUuid());
        matterDeviceBean.setThingProductId(deviceBean.getProductId());
        matterDeviceBean.setControl(true);
        addMatterDeviceConnection(matterDeviceBean);
        refreshDeviceAcl(devId);
    }

    /**
     * Caches the device and adds it to the connect manager by its raw fabric and node ids; its
     * product file is checked first.
     */
    public void addMatterDeviceConnection(ThingMatterDeviceBean thingMatterDeviceBean) {
        EngineFileCacheManager.INSTANCE.checkFile(thingMatterDeviceBean.getThingProductId());
        MatterDeviceCacheManager.getInstance().addMatterDevice(thingMatterDeviceBean);
        long fabricId = thingMatterDeviceBean.getFabricId();
        long nodeId = thingMatterDeviceBean.getNodeId();
        ThingMatterDeviceConnectManager.INSTANCE.addOperationalDevice(
                fabricId,
                nodeId, thingMatterDeviceBean.getDevId()
        );
    }

    /**
     * 连接设备节点
     *
     * @param deviceNode 设备节点
     */
    public final void connectNodeDevice(DeviceNodeBean deviceNode, ThingMatterDeviceBean matterDevice) {
        final String devId = matterDevice.getDevId();

        final boolean control = deviceNode.control;
        if (deviceNode.fabricId == mainFabricId) {
            if (control) {
                L.i(logTag, "start matter device connect: " + devId);
                connectFabricDevice(deviceNode);
            } else {
                if (matterDevice.isCloudOnline()) {
                    L.i(logTag, "Device does not have access. devId = " + devId);
                    notifyAccessControlList(devId, null);
                } else {
                    L.w(logTag, "Device does not have access. devId = " + devId);
                }
            }
        } else {
            // 需要准备Fabric
            if (control) {
                L.i(logTag, "start matter share device connect: " + devId);
                prepareSharedDevice(deviceNode);
            } else {
                if (matterDevice.isCloudOnline()) {
                    L.i(logTag, "Device does not have access. devId = " + devId);
                    notifyAccessControlList(devId, null);
                } else {
                    L.w(logTag, "Device does not have access. devId = " + devId);
                }
            }
        }
    }

    /**
     * 连接fabric设备
     *
     * @param deviceNode 设备节点
     */
    public final void connectFabricDevice(DeviceNodeBean deviceNode) {
        // A compressed id of 0 means this fabric's controller is not ready yet; the node is parked
        // in pendingDeviceNodes and retried by startFabric once the controller exists.
        long compressedFabricId = ChipDeviceControllerManager.getInstance().getCompressedFabricId(deviceNode.fabricId);
        if (0 == compressedFabricId) {
            L.w(logTag, "this fabric not initialed: " + deviceNode);
            pendingDeviceNodes.put(deviceNode.devId, deviceNode);
        } else {
            addOperationalDeviceByFabric(deviceNode, compressedFabricId);
        }
    }

    /**
     * Builds the operational key as the compressed fabric id and node id, each as 16 hex digits,
     * uppercased. The %16x pads with spaces, which are then turned into zeros; e.g. 0xabc and 5
     * give "0000000000000ABC-0000000000000005".
     */
    public final void addOperationalDeviceByFabric(DeviceNodeBean deviceNode, long compressedFabricId) {
        String key = String.format("%16x-%16x",
                        compressedFabricId,
                        deviceNode.nodeId)
                .replace(" ", "0")
                .toUpperCase();
        ThingMatterDeviceConnectManager.INSTANCE.addOperationalDevice(key, deviceNode.devId);
    }

    /**
     * 保存fabric信息
     *
     * @param gid        所有者ID
     * @param fabricInfo fabric信息
     */
    public final void saveFabricInfoById(long gid, FabricInfo fabricInfo) {
        // A null fabricInfo is ignored, so an existing entry under that key stays in place.
        if (fabricInfo != null) {
            MatterKvStore.storeString(fabricKeyPrefix + gid, JSON.toJSONString(fabricInfo));
        }
    }

    /**
     * 保存fabric信息
     *
     * @param devId      设备id
     * @param fabricInfo fabric信息
     */
    public final void saveFabricInfoByKey(String devId, FabricInfo fabricInfo) {
        if (fabricInfo != null) {
            MatterKvStore.storeString(fabricKeyPrefix + devId, JSON.toJSONString(fabricInfo));
        }
    }

    /**
     * 获取fabric信息
     *
     * @param gid 所有者ID
     * @return fabric信息
     */
    public final FabricInfo loadFabricInfo(long gid) {
        // Returns null when nothing, or an empty string, is stored under fabricKeyPrefix + gid.
        String fabricJson = MatterKvStore.getString(fabricKeyPrefix + gid);
        if (!TextUtils.isEmpty(fabricJson)) {
            return JSON.parseObject(fabricJson, FabricInfo.class);
        }
        return null;
    }

    /**
     * 获取fabric信息
     *
     * @param devId 设备id
     * @return fabric信息
     */
    public final FabricInfo loadFabricInfoByKey(String devId) {
        // Same lookup as loadFabricInfo, but keyed by device id for shared fabrics.
        String fabricJson = MatterKvStore.getString(fabricKeyPrefix + devId);
        if (!TextUtils.isEmpty(fabricJson)) {
            return JSON.parseObject(fabricJson, FabricInfo.class);
        }
        return null;
    }

    /**
     * 使用fabric证书连接controller
     *
     * @param deviceNode 设备节点
     * @param fabricInfo fabric信息
     */
    public final void connectWithFabric(final DeviceNodeBean deviceNode, final FabricInfo fabricInfo) {
        // Runs on the executor because the controller for a shared fabric may have to be created.
        // The device is added only if a controller comes back; otherwise the node is dropped
        // without a retry.
        ThingExecutor.getInstance().excutorCallerRunsPolicy(new Runnable() {
            @Override
            public void run() {
                // 是否存在controller
                ChipDeviceControllerManager fabricManager = ChipDeviceControllerManager.getInstance();
                ChipDeviceController controller = fabricManager.getOrCreateController(fabricInfo);
                if (null != controller) {
                    long compressedFabricId = fabricManager.getCompressedFabricId(fabricInfo.fabricId);
                    addOperationalDeviceByFabric(deviceNode, compressedFabricId);
                }
            }
        });
    }

    /**
     * 启动Fabric
     *
     * @param storeFabricInfo 证书信息
     * @param callback        启动结果回调
     * @param openFabricInfo  包含gid、fabricId、nodeId的信息
     */
    public final void startFabric(final FabricInfo storeFabricInfo, final IThingDataCallback<OpenFabricInfo> callback, final OpenFabricInfo openFabricInfo) {
        mainFabricId = storeFabricInfo.fabricId;
        // Controller setup runs on the single-thread executor, so repeated startFabric calls are
        // handled one after another. The fabric info must be set before getController so the
        // controller is built from these certificates.
        ThingExecutor.getInstance().executeSingleThread(new Runnable() {
            @Override
            public void run() {
                // 初始化controller
                ChipDeviceControllerManager.getInstance().setFabricInfo(storeFabricInfo);
                ChipDeviceControllerManager.getInstance().getController();
                // 初始化MatterService
                DeviceMatterService.getInstance().getMainDeviceController();
                ThingMatterController.INSTANCE.init();
                // The init callback fires after the controller and Matter services are ready,
                // before the pending nodes are connected.
                if (null != callback) {
                    callback.onSuccess(openFabricInfo);
                }
                // Nodes parked by connectFabricDevice are retried now that the main controller
                // exists; the map is cleared afterwards and all devices are re-resolved once.
                if (!pendingDeviceNodes.isEmpty()) {
                    L.i(logTag, "pendingDeviceNodesMap not empty, start connect");
                    for (DeviceNodeBean deviceNode : pendingDeviceNodes.values()) {
                        connectFabricDevice(deviceNode);
                    }
                    // 刷新对应的fabric的设备列表
                    pendingDeviceNodes.clear();
                    ThingMatterDeviceConnectManager.INSTANCE.resolveAllDevice();
                }
            }
        });
    }

    /**
     * Holder for the lazily created singleton returned by getInstance.
     */
    public static class SingletonHolder {
        public static final FabricInfoManager INSTANCE = new FabricInfoManager();
    }
}
