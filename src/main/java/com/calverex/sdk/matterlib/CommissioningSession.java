/*
 * Runs Matter commissioning and reports its outcome, using the shared instance from getInstance.
 * pairWifi, pairThread and pairWithAttestation start pairing through DeviceMatterService, and
 * setListener registers this object with that service. The CommissioningCallback methods turn
 * stage, network and completion codes into MatterErrorCode values for the single
 * ICompletionListener. notifyCommissioningComplete and notifyError are the final reports: each
 * drops the listener and clears the service's listener, while per-stage errors are passed on
 * without dropping it. The commissioningCancelled flag set by continueCommissioning decides
 * whether error code 172 is reported as a cancellation or a failure.
 */
package com.calverex.sdk.matterlib;

import android.text.TextUtils;

import chip.devicecontroller.ChipClusters;
import chip.devicecontroller.ChipDeviceController;
import chip.devicecontroller.ChipStructs;
import chip.devicecontroller.NetworkCredentials;

import com.alibaba.fastjson.JSON;
import com.calverex.sdk.matter.api.ICompletionListener;
import com.calverex.sdk.matter.config.MatterErrorCode;
import com.calverex.sdk.matter.presenter.ClusterManager.ClusterCallback;
import com.calverex.sdk.matter.presenter.ClusterManager;
import com.calverex.sdk.matter.util.CertifiedUtil;
import com.calverex.sdk.matter.util.RecordPairLog;
import com.calverex.smart.android.common.utils.HexUtil;
import com.calverex.smart.android.common.utils.L;
import com.calverex.smart.android.common.utils.ThingUtil;
import com.calverex.smart.android.network.ThingSmartNetWork;

import java.util.List;
import java.util.Optional;

/**
 * Drives the commissioning of a Matter device and reports its stages and errors
 * to the registered {@link ICompletionListener}.
 */
public class CommissioningSession implements CommissioningCallback {
    public static final String TAG = "thing_matter CommissionDevice";

    /**
     * Device network status codes compared against networkStatus in onConnectNetworkResponse; 7
     * and 9 both map to a password error.
     */
    public final int ssidNotFoundStatus = 5;
    public final int wifiPasswordErrorStatus = 7;
    public final int wifiAuthFailedStatus = 9;
    public final int ipObtainFailedStatus = 11;
    /**
     * A SendNOC stage that fails with this code is reported as FABRIC_ALREADY_EXIST instead of
     * COMMISSION_FAILED.
     */
    public static final int SEND_NOC_ERROR_CODE = 0x7E;

    /**
     * Rebuilt from the controller's compressed fabric id and the node id each time
     * onConnectNetworkResponse runs, whatever the network status.
     */
    public String operationalDeviceName = null;
    public ICompletionListener listener;
    /**
     * Replaced only when parseAndStoreAddresses finds at least one usable address; otherwise the
     * previous value stays.
     */
    public IpAddressResponse deviceAddress;
    /**
     * Set from continueCommissioning; while true, error code 172 in status updates and completion
     * is reported as CONTINUE_COMMISSIONING_CANCEL.
     */
    public boolean commissioningCancelled = false;

    public CommissioningSession() {
    }

    public static class SingletonHolder {
        public static final CommissioningSession INSTANCE = new CommissioningSession();
    }

    /**
     * The holder class is initialised on its first use, so the JVM's class-initialisation rules
     * create the shared instance lazily and once.
     */
    public static CommissioningSession getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * Called when commissioning finishes; an errorCode of 0 means success.
     */
    @Override
    public void onCommissioningComplete(long nodeId, int errorCode) {
        // Runs before any branch, so the pending node id is reset on success, cancel and failure
        // alike.
        ChipDeviceControllerManager.getInstance().setPendingNodeId(0L);
        L.i(TAG, "onCommissioningComplete code：" + errorCode+
                " ,nodeId is: " + nodeId);
        if (errorCode == 0) {
            // Success is reported first, and this drops the listener. If the controller is then
            // missing, the notifyError below only logs and clears the service listener.
            notifyCommissioningComplete(nodeId, errorCode);
            try {
                //Inform the controller to close the session.
                ChipDeviceController chipDeviceController = ChipDeviceControllerManager.getInstance().getController();
                if (chipDeviceController == null) {
                    notifyError(MatterErrorCode.COMMISSION_FAILED, "DeviceController is illegal");
                    return;
                }
                // Errors from closing are only logged because success has already been reported.
                chipDeviceController.close();
            } catch (Throwable throwable) {
                L.w(TAG, "Commissioning complete close exception " + throwable);
            }
        } else if(commissioningCancelled && errorCode == 172){
            // 中断进行中的配网
            notifyError(MatterErrorCode.CONTINUE_COMMISSIONING_CANCEL, " continue commissioning cancel");
        } else {
            //still failed
            L.e(TAG, "matter device commissioning failed.");
            // Any other non-zero code, including 172 when no cancel was requested, ends as
            // COMMISSION_FAILED.
            notifyError(MatterErrorCode.COMMISSION_FAILED, " Device commission failed ");
        }
    }

    /**
     * This callback is triggered for each stage of the communication process between the commissioner and commissionee. In addition to reporting the status of the stage, it also returns an error code field. If there is no error, the error code value is 0.
     * @param nodeId node id
     * @param stage stage of commissioning
     * @param errorCode error code
     */
    @Override
    public void onCommissioningStatusUpdate(long nodeId, String stage, int errorCode) {
        CertifiedUtil.logDebug(TAG,"stage: " + stage + " errorCode=" + errorCode);
        L.i(TAG, "onCommissioningStatusUpdate nodeId："+ nodeId +
                ", stage is: " + stage + " errorCode=" + errorCode);
        if (errorCode != 0) {
            // The last failing stage and its code are kept in the pairing log even when no
            // listener is set.
            RecordPairLog.INSTANCE.underErrorCode = Integer.toString(errorCode);
            RecordPairLog.INSTANCE.underErrorMsg = stage;
            if (listener != null) {
                // Checked before the cancel case, so a SendNOC failure with this code is reported
                // as a fabric conflict even after a cancel.
                if(TextUtils.equals(stage, "SendNOC") && errorCode == SEND_NOC_ERROR_CODE){
                    listener.onError(MatterErrorCode.FABRIC_ALREADY_EXIST, stage + " errorCode=" + errorCode);
                }else if(commissioningCancelled && errorCode == 172){
                    // 中断进行中的配网
                    listener.onError(MatterErrorCode.CONTINUE_COMMISSIONING_CANCEL, " continue commissioning cancel");
                }else {
                    // These stage errors go straight to the listener without dropping it, so
                    // onCommissioningComplete can still deliver its own final report afterwards.
                    listener.onError(MatterErrorCode.COMMISSION_FAILED, stage + " errorCode=" + errorCode);
                }
            }
        }
        // Only a successful SendNOC stage triggers onSendNOC; other successful stages are only
        // logged.
        if (errorCode == 0 && TextUtils.equals(stage, "SendNOC")) {
            if(listener!=null){
                listener.onSendNOC(nodeId);
            }
        }
    }


    /**
     * Callback notification of stage of network interface network scanning during the commissioning step.
     * <p>
     * When networkStatus =5, the SSID was not found by the device.
     * When networkStatus =7 or 9, the Wi-Fi password is wrong.
     * When networkStatus =11, the device failed to obtain an ip address.
     * @param nodeId node id
     * @param networkStatus network status reported by the device
     * @param debugText debug text, on success the device addresses
     */
    @Override
    public void onConnectNetworkResponse(long nodeId, int networkStatus, String debugText) {
        if (networkStatus != 0) {
            L.w(TAG, String.format("onConnectNetworkResponse" +
                    " networkStatus is:%d , debugText is: %s", networkStatus, debugText));
            if (listener != null) {
                // The three checks test distinct values, so at most one error is sent. A non-zero
                // status not listed here is logged but not reported to the listener.
                if (networkStatus == ssidNotFoundStatus) {
                    L.w(TAG, "5GHz WiFi devices cannot be scanned / App is configured with a non-existent SSID.");
                    listener.onError(MatterErrorCode.WIFI_INFO_ERROR, debugText + " errorCode=" + networkStatus);
                }
                if (networkStatus == wifiPasswordErrorStatus || networkStatus == wifiAuthFailedStatus) {
                    L.w(TAG, " Wrong Wi-Fi password. ");
                    listener.onError(MatterErrorCode.WIFI_PASSWORD_ERROR, debugText + " errorCode=" + networkStatus);
                }
                if (networkStatus == ipObtainFailedStatus) {
                    L.w(TAG, " The device failed to obtain ip. ");
                    listener.onError(MatterErrorCode.DEVICE_CONNECT_NETWORK_FAIL, debugText + " errorCode=" + networkStatus);
                }
            }
        }
        // On success the debug text carries the device addresses as a JSON array, which is parsed
        // into deviceAddress.
        if (networkStatus == 0 && !TextUtils.isEmpty(debugText)) {
            parseAndStoreAddresses(nodeId, debugText);
        }
        // Runs for every response, successful or not, after any error has been reported.
        ConnectionStateManager.getInstance().clearBridgeCache();
        ChipDeviceController controller = ChipDeviceControllerManager.getInstance().getController();
        if (controller != null) {
            operationalDeviceName = MatterCommonUtil.formatLongPair(controller.getCompressedFabricId(), nodeId);
        }
    }

    @Override
    public void onError(String s, String s1) {
    }

    @Override
    public void onReadCommissioningInfo(int vendorId, int productId, int wifiNetworkSetup, int thraedNetworkSetup) {
        if (listener != null) {
            listener.onReadCommissioningInfo(vendorId, productId, wifiNetworkSetup, thraedNetworkSetup);
        }
    }

    @Override
    public void onDeviceAttestationFailed(long nodeId, long fabricIndex, int errorCode) {
        if (listener != null) {
            listener.onDeviceAttestationFailed(nodeId, fabricIndex, errorCode);
        }
    }

    @Override
    public void onPairingComplete(int errorCode) {

    }

    public void setListener(ICompletionListener completionListener) {
        // The service is pointed at this object on every call, and the listener reference is
        // simply replaced, so only the latest listener receives reports.
        DeviceMatterService.getInstance().registerListener(this);
        this.listener = completionListener;
    }

    public final void parseAndStoreAddresses(long nodeId, String addresses) {
        //地址由ip加:加port组成
        try {
            List<String> lists = JSON.parseArray(addresses, String.class);
            if (lists == null || lists.isEmpty()) {
                return;
            }
            String ipv4 = null;
            String ipv6 = null;
            int port = 0;
            for (String ip : lists) {
                ip = ip.trim();
                int index = ip.lastIndexOf(':');
                int length = ip.length();
                // An entry with no colon, a trailing colon or a non-numeric port stops the whole
                // parse, and nothing is stored. An entry with nothing before the colon throws
                // below and is swallowed the same way.
                if (index < 0 || index == length - 1) {
                    L.w(TAG, "onConnectNetworkResponse: illegal ip format.");
                    return;
                }
                try {
                    port = Integer.parseInt(ip.substring(index + 1, length));
                } catch (Throwable e) {
                    L.w(TAG, "onConnectNetworkResponse: illegal port format.");
                    return;
                }
                // The last colon is the split point, so IPv6 hosts keep their inner colons. Square
                // brackets around an IPv6 host are stripped before validation.
                ip = ip.substring(0, index);
                if (Ipv6Pinger.isIpv4Address(ip)) {
                    ipv4 = ip;
                } else {
                    if (ip.charAt(0) == '[' && ip.endsWith("]")) {
                        ip = ip.substring(1, ip.length() - 1);
                    }
                    if (Ipv6Pinger.isIpv6Address(ip)) {
                        ipv6 = ip;
                    }
                }
            }
            if (!TextUtils.isEmpty(ipv4) || !TextUtils.isEmpty(ipv6)) {
                // This name pairs nodeId with the compressed id derived from the stored fabric
                // info, formatted the same way as operationalDeviceName.
                long fabricId = ChipDeviceControllerManager.getInstance().getFabricInfo().fabricId;
                long compressedFabricId = ChipDeviceControllerManager.getInstance().getCompressedFabricId(fabricId);
                String operationDeviceName = MatterCommonUtil.formatLongPair(compressedFabricId, nodeId);
                deviceAddress = new IpAddressResponse(operationDeviceName, ipv4, ipv6, port);
                L.i(TAG, "onConnectNetworkResponse: " + deviceAddress);
            }
        } catch (Throwable ignore) {
        }
    }

    /**
     * Labels this controller's fabric on the device with the app name, asynchronously, and
     * failures are only logged. Nothing happens when the app name is empty.
     */
    public void setFabricName(long nodeId) {
        final String applicationName = ThingUtil
                .getApplicationName(ThingSmartNetWork.getAppContext());

        if (TextUtils.isEmpty(applicationName)) {
            return;
        }
        L.i(TAG, "start set fabric name: " + applicationName);
        long fabricId = ChipDeviceControllerManager.getInstance().getFabricInfo().fabricId;
        ClusterManager.INSTANCE.getOperationalCredentialsCluster(fabricId, nodeId,
                new ClusterCallback<ChipClusters.OperationalCredentialsCluster>() {
                    @Override
                    public void onResult(long devFabricId, ChipClusters.OperationalCredentialsCluster cluster) {
                        if (cluster == null) {
                            return;
                        }
                        cluster.updateFabricLabel(new ChipClusters.OperationalCredentialsCluster.NOCResponseCallback() {
                            @Override
                            public void onError(Exception error) {
                                L.w(TAG, "set fabric name onError: ", error);
                            }

                            @Override
                            public void onSuccess(Integer statusCode, Optional<Integer> fabricIndex, Optional<String> debugText) {
                                L.i(TAG, "set fabric name onSuccess: " + applicationName + " fabricIndex=" + fabricIndex + " statusCode=" + statusCode + " debugText=" + debugText);
                                // On status 10 the label is retried with the device's current
                                // fabric index appended. For example, index 2 gives "Home-(2)" for
                                // app name Home, and an index of 0 skips the retry.
                                if (statusCode == 10) {
                                    cluster.readCurrentFabricIndexAttribute(new ChipClusters.IntegerAttributeCallback() {
                                        @Override
                                        public void onSuccess(int currentFabricIndex) {
                                            if (currentFabricIndex != 0) {
                                                String fabricName = ThingUtil.getApplicationName(ThingSmartNetWork.getAppContext()) + "-(" + currentFabricIndex + ")";
                                                L.i(TAG, "fabric name is: " + fabricName);
                                                cluster.updateFabricLabel(new ChipClusters.OperationalCredentialsCluster.NOCResponseCallback() {
                                                    @Override
                                                    public void onError(Exception error) {
                                                        L.w(TAG, "set fabric name onError: ", error);
                                                    }

                                                    @Override
                                                    public void onSuccess(Integer statusCode, Optional<Integer> fabricIndex, Optional<String> debugText) {
                                                        L.i(TAG, "set fabric name onSuccess: "
                                                                + " fabricIndex=" + fabricIndex + " statusCode=" + statusCode + " debugText=" + debugText);
                                                    }
                                                }, fabricName);
                                            }
                                        }

                                        @Override
                                        public void onError(Exception ex) {

                                        }
                                    });
                                }
                            }
                        }, applicationName);
                        // Issued right after the first label update without waiting for its
                        // answer; the fabric list is only logged.
                        cluster.readFabricsAttribute(new ChipClusters.OperationalCredentialsCluster.FabricsAttributeCallback() {
                            @Override
                            public void onSuccess(List<ChipStructs.OperationalCredentialsClusterFabricDescriptorStruct> fabrics) {
                                L.i(TAG, "readFabricsAttribute onSuccess: " + fabrics);
                            }

                            @Override
                            public void onError(Exception ex) {
                                L.w(TAG, "readFabricsAttribute onError: " + ex);
                            }
                        });
                    }
                });
    }

    /**
     * Wi-Fi binding method.
     * @param ssid ssid
     * @param password password
     * @param bridgeId bridgeId
     */
    public void pairWifi(String ssid, String password, long bridgeId) {
        // An empty SSID ends the session through notifyError; the password is passed on as given.
        if (TextUtils.isEmpty(ssid)) {
            notifyError(MatterErrorCode.COMMON_ERROR, "ssid cannot be empty");
            return;
        }
        // The global activator status is set to pairing before commissioning starts.
        MatterConstants.currentStatus = MatterConstants.STATUS_PAIR_CASE;
        L.i(TAG, "[PAIR_MATTER_ ] current activator status is: "
                + MatterConstants.currentStatus);
        NetworkCredentials networkCredentials = NetworkCredentials.forWiFi(new NetworkCredentials.WiFiCredentials(ssid, password));
        // bridgeId is handed to commission as its nodeId argument.
        commission(networkCredentials, bridgeId);
    }

    /**
     * Pairs a device by its address with device attestation.
     * @param deviceId deviceId
     * @param address address
     * @param port port
     * @param connStatus connection status
     * @param sessionKey sessionKey
     */
    public void pairWithAttestation(Long deviceId, String address, int port,
                                    int connStatus, long sessionKey) {
        try {
            MatterConstants.currentStatus = MatterConstants.STATUS_PAIR_CASE;
            L.i(TAG, "[PAIR_MATTER_ ] current activator status is: "
                    + MatterConstants.currentStatus);
            // Any exception thrown while starting becomes a final COMMISSION_FAILED; results after
            // that arrive through the callbacks.
            DeviceMatterService.getInstance().pairDeviceWithAddress(deviceId, address, port, connStatus, sessionKey);
        } catch (Throwable e) {
            L.w(TAG, "pair device address with device attestation exception: ", e);
            notifyError(MatterErrorCode.COMMISSION_FAILED, "Device commission failed");
        }
    }

    /**
     * Thread binding method
     * @param threadDataSet Thread data set
     * @param bridgeId bridgeId
     */
    public void pairThread(String threadDataSet, long bridgeId) {
        // Unlike pairWifi, an empty dataset returns without notifying the listener or changing the
        // activator status.
        if (TextUtils.isEmpty(threadDataSet)) {
            return;
        }
        // The dataset arrives as a hex string and is converted to raw bytes for the Thread
        // credentials.
        byte[] threadDataSetBytes = HexUtil.hexStringToBytes(threadDataSet);
        NetworkCredentials networkCredentials = NetworkCredentials.forThread(new NetworkCredentials.ThreadCredentials(threadDataSetBytes));
        commission(networkCredentials, bridgeId);
    }

    public void commission(NetworkCredentials networkCredentials, long nodeId) {
        try {
            DeviceMatterService.getInstance().commissionDevice(networkCredentials, nodeId);
        } catch (Exception e) {
            L.w(TAG, "commission fail: ", e);
            // Exception text containing this code is logged as a duplicate commissioning call, but
            // it still ends in COMMISSION_FAILED.
            if (e.toString().contains("0x00000003")) {
                L.w(TAG, "commissionDevice duplicate invoke");
            }
            notifyError(MatterErrorCode.COMMISSION_FAILED, "Device commission failed");
        }
    }

    /**
     * Delivers at most one completion to the current listener and then drops it. It also asks
     * DeviceMatterService to clear its listener, even when none was set here.
     */
    public final void notifyCommissioningComplete(long nodeId, int errorCode) {
        if (listener != null) {
            listener.onCommissioningComplete(nodeId, errorCode);
            listener = null;
        }
        DeviceMatterService.getInstance().clearListener();
    }

    /**
     * Follows the same one-shot rule as notifyCommissioningComplete. The error is logged even when
     * there is no listener.
     */
    public final void notifyError(String errorCode, String errorMsg) {
        L.e(TAG, "activeError errorCode: " + errorCode + " errorMsg" + errorMsg);
        if (null != listener) {
            listener.onError(errorCode, errorMsg);
            listener = null;
        }
        DeviceMatterService.getInstance().clearListener();
    }

    /**
     * Continue with the previous incomplete networking of the device
     * @param nodeId node id
     * @param continueCommission whether to continue
     */
    public void continueCommissioning(long nodeId, boolean continueCommission) {
        try {
            // Set before delegating so that a later code 172 from the interrupted commissioning is
            // reported as a cancellation when continueCommission is false.
            commissioningCancelled = !continueCommission;
            L.i(TAG, "continue commissioning " + continueCommission);
            DeviceMatterService.getInstance().continueCommissioning(nodeId, continueCommission);
        } catch (Exception e) {
            L.w(TAG, "continue commissioning after attestation failure exception: ", e);
            // The exception text becomes the error message.
            notifyError(MatterErrorCode.CONTINUE_COMMISSIONING_FAILED, e.toString());
        }
    }
}
