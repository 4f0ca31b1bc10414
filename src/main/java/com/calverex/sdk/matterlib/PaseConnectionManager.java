/*
 * Drives the PASE stage of Matter pairing as a singleton: establishPaseConnection opens a session
 * over BLE or by IP address through DeviceMatterService, and results come back through the
 * CommissioningCallback methods implemented here, chiefly onPairingComplete and onError. On
 * success it gets the device pointer, works out whether the device is Wi-Fi, Thread or other, may
 * scan networks through the Network Commissioning cluster, and reports one EstablishResult;
 * failures report an error code and message. The discovery result, node id, gateway id and mdns
 * flag written by establishPaseConnection are read by the later steps, including
 * getAvailableWiFiList. A main-thread handler re-arms the device fail-safe every 50 seconds until
 * it is cancelled or a re-arm fails.
 */
package com.calverex.sdk.matterlib;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import chip.devicecontroller.ChipClusters;
import chip.devicecontroller.ChipDeviceController;
import chip.devicecontroller.ChipStructs;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.calverex.sdk.matter.business.DatasetManagerInstance;
import com.calverex.sdk.matter.business.ModuleBusiness;
import com.calverex.sdk.matter.clusters.MatterClustersOperate;
import com.calverex.sdk.matter.config.MatterErrorCode;
import com.calverex.sdk.matter.util.CertifiedUtil;
import com.calverex.sdk.matter.util.RecordPairLog;
import com.calverex.smart.android.base.ThingSmartSdk;
import com.calverex.smart.android.common.utils.L;
import com.calverex.smart.android.common.utils.MainThreadPoster;
import com.calverex.smart.android.common.utils.WiFiUtil;
import com.calverex.smart.sdk.api.IMatterAttributeCallback;
import com.calverex.smart.sdk.api.IThingMatterAvailableWiFiListCallback;
import com.calverex.smart.sdk.api.MatterDevicePairCallback;
import com.calverex.smart.sdk.bean.ConnectResult;
import com.calverex.smart.sdk.bean.DiscoveryResult;
import com.calverex.smart.sdk.bean.EstablishResult;
import com.calverex.smart.sdk.bean.MatterDiscoveryInfo;
import com.calverex.smart.sdk.bean.PASEParameters;
import com.calverex.smart.sdk.bean.ThreadNetworkScanResult;
import com.calverex.smart.sdk.bean.WiFiScanResult;
import com.calverex.smart.sdk.enums.MatterDeviceTypeEnum;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Optional;

/**
 * Establishes the PASE connection for Matter device pairing.
 */
public class PaseConnectionManager implements CommissioningCallback {

    /**
     * Set by establishPaseConnection. Its isThingMatter and deviceType decide whether the device
     * type must be read from the device, and getAvailableWiFiList refuses to scan unless it
     * describes a Thing Matter Wi-Fi device.
     */
    public DiscoveryResult discoveryResult;
    /**
     * Assigned only on the BLE path. When it is non-empty, a Thread device is reported against
     * this gateway without a scan, and findThreadDataset looks up only this gateway's dataset.
     */
    public String gwId;
    /**
     * Copied from the discovery result only when positive. It is used to fetch the device pointer
     * and is stamped on every EstablishResult, and getAvailableWiFiList requires the caller's
     * ConnectResult to carry the same id.
     */
    public long nodeId;
    public static final String LOG_TAG = "thing_matter  EstablishPaseConnection";
    /**
     * Each notify method sets this to null on the main thread after calling it, so a later notify
     * finds it null and posts nothing.
     */
    public MatterDevicePairCallback pairCallback;
    /**
     * True for an attempt started by IP address (MDNS) and false for BLE. It is volatile because
     * establishPaseConnection writes it and the device-type callback reads it, possibly on another
     * thread.
     */
    public volatile boolean mdnsMode = false;
    /**
     * Bound to the main looper, so the fail-safe re-arm runs on the main thread. cancelKeepAlive
     * and a failed re-arm clear every callback and message queued on it.
     */
    public final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Holder idiom: the JVM creates INSTANCE only when getInstance first touches this class, and
     * class initialisation makes that happen once even under concurrent calls.
     */
    public static class InstanceHolder {
        public static final PaseConnectionManager INSTANCE = new PaseConnectionManager();
    }

    public static PaseConnectionManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * Registers this manager as the DeviceMatterService listener. Both notify methods clear that
     * listener, so this must be called again before a new establishPaseConnection if the results
     * are to reach this manager.
     */
    public void setPairCallback(MatterDevicePairCallback pairCallback) {
        DeviceMatterService.getInstance().registerListener(this);
        this.pairCallback = pairCallback;
    }

    /**
     * Code 0 means the PASE session is up. The device pointer for nodeId then starts the
     * device-type step and the fail-safe refresh one after the other, without waiting. A null
     * controller, an exception or a non-zero code each end the attempt with
     * ESTABLISH_PASE_SESSION_FAILED and a distinct message ending in 1, 2 or 3.
     */
    @Override
    public void onPairingComplete(int code) {
        L.i(LOG_TAG, "Pase Connection onPairingComplete " + code);
        if (code == 0) {
            CertifiedUtil.logDebug(LOG_TAG, "pase success");
            try {
                ChipDeviceController controller = ChipDeviceControllerManager.getInstance().getController();
                if (controller != null) {
                    long devicePointer = controller.getDeviceBeingCommissionedPointer(nodeId);
                    determineDeviceType(devicePointer);
                    // refresh
                    scheduleFailSafeRefresh(devicePointer);
                } else {
                    notifyPairError(MatterErrorCode.ESTABLISH_PASE_SESSION_FAILED, "Device pairing failed 1");
                }
            } catch (Exception e) {
                L.w(LOG_TAG, "get device being commissioned pointer exception: ", e);
                notifyPairError(MatterErrorCode.ESTABLISH_PASE_SESSION_FAILED, "Device pairing failed 2");
            }
        } else {
            notifyPairError(MatterErrorCode.ESTABLISH_PASE_SESSION_FAILED, "Device pairing failed 3");
        }
    }

    /**
     * Resolves the device type, then hands off to scanNetworks2 or notifyPairSuccess; each branch
     * ends in one success report. Even a failed type read reports success with UN_KNOW rather than
     * an error.
     */
    public final void determineDeviceType(long devicePointer) {
        // One list is shared by every branch. Only the attribute-read Wi-Fi path and
        // scanNetworks2's Wi-Fi case add to it; otherwise it is reported empty.
        final List<WiFiScanResult> wifiScanResults = new ArrayList<>();
        // For a Thing Matter device the discovery data already carries the type, so Wi-Fi and
        // Thread skip the attribute read and go straight to scanning. Every other case falls
        // through to reading the type from endpoint 0.
        if (discoveryResult != null && discoveryResult.isThingMatter) {
            MatterDeviceTypeEnum matterDeviceType = discoveryResult.deviceType;
            if (matterDeviceType == MatterDeviceTypeEnum.WIFI) {
                L.i(LOG_TAG, "thing matter multimode wifi device");
                scanNetworks2(devicePointer, matterDeviceType, wifiScanResults);
                return;
            } else if (matterDeviceType == MatterDeviceTypeEnum.THREAD) {
                DatasetManagerInstance.INSTANCE.saveDataset();
                L.i(LOG_TAG, "thing matter thread device");
                scanNetworks2(devicePointer, matterDeviceType, wifiScanResults);
                return;
            }
        }

        // Reads the device type from endpoint 0 when discovery did not settle it; the result
        // arrives asynchronously in the callback below.
        MatterClustersOperate.readMatterDeviceType(devicePointer, 0, new IMatterAttributeCallback<MatterDeviceTypeEnum>() {
            @Override
            public void onSuccess(MatterDeviceTypeEnum matterDeviceType) {
                RecordPairLog.INSTANCE.deviceKind = matterDeviceType.name();
                L.i(LOG_TAG, "device type is: " + matterDeviceType);
                if (matterDeviceType == MatterDeviceTypeEnum.THREAD) {
                    // For Thread devices, the admin vendor id is replaced with the CSA vendor id
                    // before continuing; this step is skipped quietly when no controller exists.
                    ChipDeviceController controller = ChipDeviceControllerManager.getInstance().getController();
                    if (controller != null) {
                        L.i(LOG_TAG, "thread vendorId update : adminVendorId " + ChipDeviceControllerManager.getCsaVendorId());
                        controller.updateAdminVendorID(ChipDeviceControllerManager.getCsaVendorId());
                    }
                }

                // An IP-address attempt reports as soon as the type is known, with the empty list
                // and no Thread result, so neither the SSID lookup nor the network scan runs for
                // it.
                if (mdnsMode) {
                    EstablishResult result = new EstablishResult(matterDeviceType, nodeId, wifiScanResults, null);
                    notifyPairSuccess(result);
                    return;
                }

                // A Wi-Fi device whose type was read by attribute is not scanned. Instead the
                // phone's current SSID becomes the only list entry, used for both string fields,
                // with the remaining fields fixed at 1.
                if (matterDeviceType == MatterDeviceTypeEnum.WIFI) {
                    L.i(LOG_TAG, "Third matter multimode wifi device");
                    String currentSSID = WiFiUtil.getCurrentSSID(ThingSmartSdk.getApplication());
                    L.i(LOG_TAG, "current ssid name is: " + currentSSID);
                    WiFiScanResult wiFiScanResult = new WiFiScanResult(1, currentSSID, currentSSID, 1, 1, 1);
                    wifiScanResults.add(wiFiScanResult);
                    EstablishResult result = new EstablishResult(matterDeviceType, nodeId, wifiScanResults, null);
                    notifyPairSuccess(result);
                } else if (matterDeviceType == MatterDeviceTypeEnum.THREAD) {
                    DatasetManagerInstance.INSTANCE.saveDataset();
                    scanNetworks2(devicePointer, matterDeviceType, wifiScanResults);
                } else {
                    EstablishResult result = new EstablishResult(matterDeviceType, nodeId, wifiScanResults, null);
                    notifyPairSuccess(result);
                }
            }

            // A failed type read still completes pairing as a success, typed UN_KNOW with an empty
            // list, so the caller sees no error from this step.
            @Override
            public void onError(String code, String error) {
                L.w(LOG_TAG, "readFeatureMapAttribute error is" + error);
                EstablishResult result = new EstablishResult(MatterDeviceTypeEnum.UN_KNOW, nodeId, wifiScanResults, null);
                notifyPairSuccess(result);
            }
        });
    }

    /**
     * Produces the final EstablishResult for Wi-Fi and Thread devices. Every path, including a
     * scan failure, ends in notifyPairSuccess, so a scan problem yields an empty Wi-Fi list or a
     * null Thread result rather than an error.
     */
    public final void scanNetworks2(final long devicePointer, final MatterDeviceTypeEnum matterDeviceType, final List<WiFiScanResult> wifiScanResults) {

        // With a gateway id, a Thread device is attached to that gateway directly and the radio
        // scan is skipped.
        if (!TextUtils.isEmpty(gwId) && MatterDeviceTypeEnum.THREAD == matterDeviceType) {
            ThreadNetworkScanResult threadNetworkScanResult = new ThreadNetworkScanResult(null, gwId);
            EstablishResult result = new EstablishResult(matterDeviceType, nodeId, wifiScanResults, threadNetworkScanResult);
            notifyPairSuccess(result);
            return;
        }

        // The empty breadcrumb and the null SSID argument below ask the device's Network
        // Commissioning cluster on endpoint 0 to scan with no specific network named.
        Optional<Long> breadcrumb = Optional.empty();
        ChipClusters.NetworkCommissioningCluster networkCommissioningCluster = new ChipClusters.NetworkCommissioningCluster(devicePointer, 0);
        networkCommissioningCluster.scanNetworks(new ChipClusters.NetworkCommissioningCluster.ScanNetworksResponseCallback() {
            // Stays null unless the Thread case finds a matching dataset, so the success result
            // carries no Thread network when none matched.
            private ThreadNetworkScanResult threadNetworkScanResult = null;

            @Override
            public void onError(Exception error) {
                L.w(LOG_TAG, "Scan networks failure " + error);
                EstablishResult result = new EstablishResult(matterDeviceType, nodeId, wifiScanResults, null);
                notifyPairSuccess(result);
            }

            @Override
            public void onSuccess(Integer errorCode,
                                  Optional<String> debugText,
                                  Optional<ArrayList<ChipStructs.NetworkCommissioningClusterWiFiInterfaceScanResultStruct>> wiFiScanResults,
                                  Optional<ArrayList<ChipStructs.NetworkCommissioningClusterThreadInterfaceScanResultStruct>> threadScanResults) {
                L.i(LOG_TAG, "startScanNetwork onSuccess: matterDeviceType： " + matterDeviceType);
                // Only the result list that matches the device type is read; the other list is
                // ignored.
                switch (matterDeviceType) {
                    case WIFI:
                        if (wiFiScanResults.isPresent()) {
                            ArrayList<ChipStructs.NetworkCommissioningClusterWiFiInterfaceScanResultStruct> wiFiScanResults1 = wiFiScanResults.get();
                            for (ChipStructs.NetworkCommissioningClusterWiFiInterfaceScanResultStruct scannedNetwork : wiFiScanResults1) {
                                // The SSID bytes are decoded with the platform default charset,
                                // and ModuleBusiness.getNacString formats the BSSID bytes.
                                String ssid = new String(scannedNetwork.ssid);
                                WiFiScanResult wiFiScanResult = new WiFiScanResult(scannedNetwork.security, ssid,
                                        ModuleBusiness.INSTANCE.getNacString(scannedNetwork.bssid), scannedNetwork.channel, scannedNetwork.wiFiBand, scannedNetwork.rssi);
                                wifiScanResults.add(wiFiScanResult);
                            }
                        }
                        break;
                    case THREAD:
                        if (threadScanResults.isPresent()) {
                            ArrayList<ChipStructs.NetworkCommissioningClusterThreadInterfaceScanResultStruct> threadScanResults1 = threadScanResults.get();
                            // Maps signal strength to the matching dataset JSON. findThreadDataset
                            // fills it, and when it is empty the break skips to reporting with no
                            // Thread result.
                            HashMap<Integer, String> datasetMap = new HashMap<>();
                            L.i(LOG_TAG, "found Thread network: " + threadScanResults1.size());
                            findThreadDataset(threadScanResults1, datasetMap);
                            List<Integer> rssiList = new ArrayList<>(datasetMap.keySet());
                            if (rssiList.size() == 0) {
                                L.i(LOG_TAG, "Not found Thread network");
                                break;
                            } else if (rssiList.size() > 1) {
                                // sort ThreadNetwork
                                Collections.sort(rssiList, new Comparator<Integer>() {
                                    @Override
                                    public int compare(Integer o1, Integer o2) {
                                        // Descending order puts the strongest signal first. For
                                        // example, keys -70 and -45 sort to [-45, -70], so the
                                        // dataset stored under -45 is chosen.
                                        return o2 - o1;
                                    }
                                });
                            }
                            Integer rssi = rssiList.get(0);
                            String dataSet = datasetMap.get(rssi);
                            // The chosen dataset's devId names the device that the Thread network
                            // is reported against.
                            String fabricDeviceId = JSON.parseObject(dataSet).getString("devId");
                            threadNetworkScanResult = new ThreadNetworkScanResult(null, fabricDeviceId);
                        }
                        break;
                    case UN_KNOW:
                    default:
                        break;
                }
                EstablishResult result = new EstablishResult(matterDeviceType, nodeId, wifiScanResults, threadNetworkScanResult);
                notifyPairSuccess(result);
            }
        }, null, breadcrumb);
    }

    /**
     * Scans for Wi-Fi networks the device can see, and only for the Thing Matter Wi-Fi device of
     * the current attempt. Every rejected or failed start answers at once on the calling thread
     * with an empty list; a started scan answers later on the main thread through
     * WiFiScanCallback.
     */
    public void getAvailableWiFiList(ConnectResult connectResult, final IThingMatterAvailableWiFiListCallback iThingMatterAvailableWiFiListCallback) {
        // Without a callback there is nothing to answer, so no scan starts.
        if (iThingMatterAvailableWiFiListCallback == null) return;
        final ArrayList<WiFiScanResult> wiFiScanResults = new ArrayList<>();
        if (discoveryResult == null || !discoveryResult.isThingMatter || discoveryResult.deviceType != MatterDeviceTypeEnum.WIFI) {
            L.w(LOG_TAG, "show connect first or type not support");
            iThingMatterAvailableWiFiListCallback.onMatterDeviceAvailableWiFiList(wiFiScanResults);
            return;
        }

        // The caller's ConnectResult must describe the same node as this manager's last attempt.
        // For example, a ConnectResult for node 5 is rejected while nodeId is 7.
        if (connectResult == null || !connectResult.isThingMatter || connectResult.typeEnum != MatterDeviceTypeEnum.WIFI || connectResult.nodeId != nodeId) {
            L.w(LOG_TAG, "param check error");
            iThingMatterAvailableWiFiListCallback.onMatterDeviceAvailableWiFiList(wiFiScanResults);
            return;
        }

        L.i(LOG_TAG, "scanAroundNetwork for wifi");
        try {
            ChipDeviceController controller = ChipDeviceControllerManager.getInstance().getController();
            if (controller == null) {
                L.w(LOG_TAG, "mainDeviceController is null");
                iThingMatterAvailableWiFiListCallback.onMatterDeviceAvailableWiFiList(wiFiScanResults);
                return;
            }
            Optional<Long> breadcrumb = Optional.empty();
            long devicePointer = controller.getDeviceBeingCommissionedPointer(nodeId);
            ChipClusters.NetworkCommissioningCluster networkCommissioningCluster = new ChipClusters.NetworkCommissioningCluster(devicePointer, 0);
            // WiFiScanCallback appends to the list created here and then delivers that same list
            // instance to the listener.
            networkCommissioningCluster.scanNetworks(new WiFiScanCallback(this, iThingMatterAvailableWiFiListCallback, wiFiScanResults), null, breadcrumb);
        } catch (Exception e) {
            L.w(LOG_TAG, "get device being commissioned pointer exception: ", e);
            iThingMatterAvailableWiFiListCallback.onMatterDeviceAvailableWiFiList(wiFiScanResults);
        }

    }

    /**
     * match thread network fabricId
     */
    public final void findThreadDataset(ArrayList<ChipStructs.NetworkCommissioningClusterThreadInterfaceScanResultStruct> threadScanResults, HashMap<Integer, String> datasets) {
        // Fills datasets with at most one entry. With a gateway id, that is the gateway's stored
        // dataset under key 1, if its devId equals gwId. Otherwise it is the first scanned network
        // whose dataset belongs to the current fabric and whose device is known and locally
        // online, keyed by that network's rssi. The map stays empty when nothing qualifies.
        if (!TextUtils.isEmpty(gwId)) {
            String dataSet = DatasetManagerInstance.INSTANCE.getDatasetInfo(gwId);
            if (!TextUtils.isEmpty(dataSet)) {
                JSONObject json = JSON.parseObject(dataSet);
                String fabricDeviceId = json.getString("devId");
                if (TextUtils.equals(fabricDeviceId, gwId)) {
                    datasets.put(1, dataSet);
                    return;
                }
            }
        } else {
            for (ChipStructs.NetworkCommissioningClusterThreadInterfaceScanResultStruct result : threadScanResults) {
                // The lookup key is the extended PAN id as lowercase hex without leading zeros;
                // for example, 0x0A1B becomes "a1b".
                String panId = Long.toHexString(result.extendedPanId);
                L.i(LOG_TAG, "Scanned to the thread network： " + panId);
                String dataSet = DatasetManagerInstance.INSTANCE.getThreadDatasetInfo(panId);
                if (!TextUtils.isEmpty(dataSet)) {
                    JSONObject json = JSON.parseObject(dataSet);
                    String fabricId = json.getString("fabricId");
                    long currentFabricId = ChipDeviceControllerManager.getInstance().getFabricId();
                    L.i(LOG_TAG, "fabric info: current fabric: " + currentFabricId + " dataset fabric: " + fabricId);
                    // Fabric ids are compared as strings, so the dataset's fabricId must be the
                    // decimal form of the controller's fabric id.
                    if (TextUtils.equals(fabricId, Long.toString(currentFabricId))) {
                        String fabricDeviceId = json.getString("devId");
                        // A network of this fabric is used only if its devId device is known and
                        // locally online; otherwise the loop moves on to the next scanned network.
                        if (ModuleBusiness.INSTANCE.getDeviceBean(fabricDeviceId) != null && ModuleBusiness.INSTANCE.isLocalOnline(fabricDeviceId)) {
                            datasets.put(result.rssi, dataSet);
                            L.i(LOG_TAG, String.format("dataSet is: %s, rssi is %d", dataSet, result.rssi));
                            return;
                        } else {
                            L.i(LOG_TAG, "current device not onLine ");
                        }
                    }
                }
            }
        }
    }

    /**
     * Starts a PASE session; the outcome is reported later through the CommissioningCallback
     * methods, not returned. It returns without starting anything or notifying the caller on any
     * of these: a missing discovery result, a non-positive nodeId, a missing BLE or mDNS
     * sub-result, a BLE connectionId of 0 or less, or an UN_KNOW discovery type.
     */
    public void establishPaseConnection(PASEParameters pasParam) {
        try {
            discoveryResult = pasParam.getDiscoveryResult();
            if (discoveryResult == null) {
                L.i("thing_matter_pair ", "DiscoveryResult is empty");
                return;
            }
            long matterNodeId = discoveryResult.nodeId;
            if (matterNodeId > 0L) {
                this.nodeId = matterNodeId;
                // The same resolved admin vendor id is passed to both connection routes.
                int adminVendorId = ChipDeviceControllerManager.resolveVendorId(discoveryResult);
                L.i("thing_matter_pair ", "start PASE connection by: " + discoveryResult.discoveryType + ",adminVendorId: " + adminVendorId + "， msv: " + discoveryResult.featureInfo.msv + ", deviceType: " + discoveryResult.deviceType + ", customVid:" + ChipDeviceControllerManager.getCsaVendorId());
                switch (discoveryResult.discoveryType) {
                    case BLE:
                        mdnsMode = false;
                        DiscoveryResult.BleDiscoveryResult bleResult = discoveryResult.bleResult;
                        if (bleResult == null) {
                            L.i(LOG_TAG, "BleDiscoveryResult is empty");
                            return;
                        }
                        int bleConnectionId = bleResult.connectionId;
                        L.d(LOG_TAG, "Start establish PASE connection, connectionId: " + bleConnectionId + " ,nodeId: " + matterNodeId);
                        if (bleConnectionId > 0) {
                            // gwId is refreshed only here, on a BLE start with a positive
                            // connection id.
                            gwId = pasParam.getGwId();
                            DeviceMatterService.getInstance().establishPaseConnection(adminVendorId, bleConnectionId,
                                    matterNodeId, pasParam.getSetupPinCode());
                        }
                        break;
                    case MDNS:
                        mdnsMode = true;
                        MatterDiscoveryInfo mdnsResult = discoveryResult.mdnsResult;
                        if (mdnsResult == null) {
                            L.i(LOG_TAG, "MatterDiscoveryInfo is empty");
                            return;
                        }
                        L.i(LOG_TAG, "mdnsResult ip address: " + mdnsResult.ipAddress + ",port" + mdnsResult.port);
                        // Drops any IPv6 zone suffix, so "fe80::1%wlan0" becomes "fe80::1"; an
                        // address without '%' is kept whole.
                        String ipAddress = mdnsResult.ipAddress.split("%")[0];
                        L.i(LOG_TAG, "ip address: " + ipAddress);
                        int port = mdnsResult.port;
                        DeviceMatterService.getInstance().establishPaseConnectionByAddress(adminVendorId, matterNodeId, ipAddress, port, pasParam.getSetupPinCode());
                        break;
                    case UN_KNOW:
                    default:
                        break;
                }
            }

        } catch (Throwable throwable) {
            // Any Throwable, including runtime errors raised while reading the discovery data, is
            // reported as ESTABLISH_PASE_SESSION_FAILED with its toString as the message.
            L.w(LOG_TAG, "establishPaseConnection ", throwable);
            notifyPairError(MatterErrorCode.ESTABLISH_PASE_SESSION_FAILED, throwable.toString());
        }

    }

    /**
     * Clears the service listener first, then posts delivery to the main thread, so the pair
     * callback runs on the main thread whichever thread reported success.
     */
    public final void notifyPairSuccess(final EstablishResult establishResult) {
        L.i("thing_matter_pair ", "pair success: " + establishResult.toString());
        DeviceMatterService.getInstance().clearListener();
        if (this.pairCallback != null) {
            MainThreadPoster.INSTANCE.post(new Runnable() {
                @Override
                public void run() {
                    pairCallback.matterPairSuccess(establishResult);
                    pairCallback = null;
                }
            });
        }
    }

    /**
     * Delivers like notifyPairSuccess, except the listener is cleared after the post rather than
     * before; the error code and message pass through unchanged.
     */
    public final void notifyPairError(final String errorCode, final String errorMsg) {
        L.e("thing_matter_pair ", "pair errorCode: " + errorCode + " errorMsg" + errorMsg);
        if (this.pairCallback != null) {
            MainThreadPoster.INSTANCE.post(new Runnable() {
                @Override
                public void run() {
                    pairCallback.onError(errorCode, errorMsg);
                    pairCallback = null;
                }
            });
        }
        DeviceMatterService.getInstance().clearListener();
    }

    /**
     * The commissioning-stage callbacks below do nothing here; this manager acts only on PASE
     * completion and on errors.
     */
    @Override
    public void onCommissioningComplete(long nodeId, int errorCode) {

    }

    /**
     * Errors from the service end the attempt the same way a failed PASE does.
     */
    @Override
    public void onError(String errorCode, String errorMsg) {
        notifyPairError(errorCode, errorMsg);
    }

    @Override
    public void onConnectNetworkResponse(long nodeId, int errorCode, String debugText) {

    }

    @Override
    public void onDeviceAttestationFailed(long devicePtr, long nodeId, int errorCode) {

    }

    @Override
    public void onReadCommissioningInfo(int vendorId, int productId, int wifiEndpointId, int threadEndpointId) {
    }

    @Override
    public void onCommissioningStatusUpdate(long nodeId, String stage, int errorCode) {
    }

    /**
     * every config 50seconds, need refresh 60s
     */
    public final void scheduleFailSafeRefresh(final long devicePointer) {
        // The first re-arm runs 50 seconds after PASE succeeds, and the runnable then reposts
        // itself every 50 seconds. Each re-arm asks for a 60-second fail-safe, so the window is
        // renewed about 10 seconds before it would lapse.
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                armFailSafe2(devicePointer);
                // The repost happens after armFailSafe2 returns, whether or not it threw, because
                // armFailSafe2 catches its own exceptions.
                mainHandler.postDelayed(this, 50_000);
            }
        }, 50_000);
    }

    /**
     * Sends ArmFailSafe to endpoint 0 with a 60-second expiry and breadcrumb 0. An error reported
     * by the callback stops the refresh cycle by clearing the handler; an exception while building
     * or sending the command is only logged.
     */
    public final void armFailSafe2(long devicePointer) {
        L.i(LOG_TAG, "armFailSafe");
        try {
            ChipClusters.GeneralCommissioningCluster generalCommissioningCluster = new ChipClusters.GeneralCommissioningCluster(devicePointer, 0);
            generalCommissioningCluster.armFailSafe(new ChipClusters.GeneralCommissioningCluster.ArmFailSafeResponseCallback() {
                @Override
                public void onError(Exception error) {
                    L.w(LOG_TAG, "get device being commissioned pointer exception: " + error);
                    // Clears every message on the shared main handler, not just the refresh
                    // runnable, so anything else posted to mainHandler is dropped as well.
                    mainHandler.removeCallbacksAndMessages(null);
                }

                @Override
                public void onSuccess(Integer errorCode, String debugText) {
                    L.i(LOG_TAG, "onSuccess() called with: errorCode = [" + errorCode + "], debugText = [" + debugText + "]");
                }
            }, 60, 0L);
        } catch (Exception e) {
            L.w(LOG_TAG, "get device being commissioned pointer exception: ", e);
        }
    }

    /**
     * Nothing else in this class stops the refresh after a successful re-arm, so this or a failed
     * re-arm is the only way the cycle ends.
     */
    public void cancelKeepAlive() {
        // stops the periodic fail-safe re-arming
        mainHandler.removeCallbacksAndMessages(null);
    }
}
