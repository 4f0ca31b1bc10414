/*
 * Singleton bridge between a CHIP ChipDeviceController and a single CommissioningCallback.
 * getMainDeviceController fetches the controller from ChipDeviceControllerManager and makes this
 * object its completion listener; registerListener then installs the attestation delegate and
 * stores the callback. The PASE, pairing and commissioning methods call the controller, and the
 * PASE and pairing ones first record the stage in MatterConstants.currentStatus. Each turns a null
 * controller or a thrown error into notifyError. Commissioning, network, pairing and
 * commissioning-info events are forwarded to the callback; the other controller events are only
 * logged.
 */
package com.calverex.sdk.matterlib;

import chip.devicecontroller.AttestationInfo;
import chip.devicecontroller.ChipDeviceController;
import chip.devicecontroller.DeviceAttestationDelegate;
import chip.devicecontroller.ICDDeviceInfo;
import chip.devicecontroller.NetworkCredentials;

import com.calverex.sdk.matter.config.MatterErrorCode;
import com.calverex.sdk.matter.util.CertifiedUtil;
import com.calverex.smart.android.common.task.ThingExecutor;
import com.calverex.smart.android.common.utils.L;
import com.calverex.smart.android.common.utils.MainThreadPoster;

public class DeviceMatterService implements ChipDeviceController.CompletionListener {
    /**
     * The single shared callback: replaced by registerListener and cleared by clearListener. Every
     * forward and notifyError checks it for null, so events arriving with no listener are dropped.
     */
    public CommissioningCallback listener;
    /**
     * Set only by getMainDeviceController. The PASE, pairing and commissioning methods use this
     * field, while continueCommissioning fetches the controller from the manager each time.
     */
    public ChipDeviceController controller;

    public static DeviceMatterService getInstance() {
        return InstanceHolder.INSTANCE;
    }

    public static final String LOG_TAG = "thing_matter MatterService";

    public void clearListener() {
        if (listener != null) {
            listener = null;
        }
    }

    /**
     * The whole attestation result is ignored when no listener is registered. Code 0 continues
     * commissioning on the main thread; any other code moves to the certified check on the
     * executor.
     */
    public DeviceAttestationDelegate attestationDelegate = new DeviceAttestationDelegate() {
        @Override
        public void onDeviceAttestationCompleted(long devicePtr, AttestationInfo attestationInfo,
                int errorCode) {
            if (listener != null) {
                if (errorCode == 0) {
                    L.i(LOG_TAG, "device attestation success");

                    // continueCommissioning is posted to the main thread rather than called from
                    // the attestation callback's thread.
                    MainThreadPoster.INSTANCE.post(new Runnable() {
                        @Override
                        public void run() {
                            controller.continueCommissioning(devicePtr, true);
                        }
                    });

                } else {
                    L.w(LOG_TAG, "device attestation failed: errorCode=" + errorCode);
                    final CommissioningCallback failedListener = listener;
                    // 认证失败时，若 Certified 可用则继续配网，否则回调失败
                    ThingExecutor.getInstance().excutorCallerRunsPolicy(new Runnable() {
                        @Override
                        public void run() {
                            if (CertifiedUtil.isCertifiedPluginPresent()
                                    && CertifiedUtil.isCertified()) {
                                // Passing true ignores the attestation failure, so a failed
                                // attestation is accepted whenever the certified plugin is present
                                // and reports certified.
                                controller.continueCommissioning(devicePtr, true);
                            } else {
                                // Uses the listener captured when the failure arrived, so a
                                // clearListener call in between does not drop the report.
                                failedListener.onDeviceAttestationFailed(0L, devicePtr, errorCode);
                            }
                        }
                    });
                }
            }
        }
    };

    /**
     * The holder class is initialised on the first getInstance call, and the JVM runs that
     * initialisation once, so every caller shares one instance.
     */
    public static class InstanceHolder {
        public static final DeviceMatterService INSTANCE = new DeviceMatterService();
    }

    @Override
    public void onCloseBleComplete() {
        L.d(LOG_TAG, "onCloseBleComplete");
    }

    @Override
    public void onCommissioningComplete(long nodeId, int errorCode) {
        // Node id and error code are passed on unchanged; interpreting them is left to the
        // callback.
        L.i(LOG_TAG, "onCommissioningComplete nodeId: " + nodeId + " errorCode: " + errorCode);
        if (listener != null) {
            listener.onCommissioningComplete(nodeId, errorCode);
        }
    }

    @Override
    public void onCommissioningStatusUpdate(long nodeId, String stage, int errorCode) {
        L.i(LOG_TAG, "onCommissioningStatusUpdate nodeId: " + nodeId + " stage: " + stage
                + " errorCode: " + errorCode);
        if (listener != null) {
            listener.onCommissioningStatusUpdate(nodeId, stage, errorCode);
        }
    }

    @Override
    public void onConnectDeviceComplete() {
        L.d(LOG_TAG, "onConnectDeviceComplete");
    }

    @Override
    public void onConnectNetworkResponse(long nodeId, int networkStatus, String debugText) {
        L.i(LOG_TAG, "onConnectNetworkResponse nodeId: " + nodeId + " networkStatus: "
                + networkStatus + " debugText: " + debugText);
        if (listener != null) {
            listener.onConnectNetworkResponse(nodeId, networkStatus, debugText);
        }
    }

    @Override
    public void onError(Throwable error) {
        L.i(LOG_TAG, "onError " + error);
        // The Throwable's toString, class name plus message, becomes the message of a COMMON_ERROR
        // report.
        notifyError(MatterErrorCode.COMMON_ERROR, error.toString());
    }

    @Override
    public void onICDRegistrationComplete(int errorCode, ICDDeviceInfo iCDDeviceInfo) {
        // ICD, connection-closed, CSR, pairing-deleted and status events are only logged and never
        // reach the callback.
        L.d(LOG_TAG, "onICDRegistrationComplete");
    }

    @Override
    public void onICDRegistrationInfoRequired() {
        L.d(LOG_TAG, "onICDRegistrationInfoRequired");
    }

    @Override
    public void onNotifyChipConnectionClosed() {
        L.d(LOG_TAG, "onNotifyChipConnectionClosed");
    }

    @Override
    public void onOpCSRGenerationComplete(byte[] bytes) {
        L.d(LOG_TAG, "onOpCSRGenerationComplete");
    }

    @Override
    public void onPairingComplete(int code) {
        L.i(LOG_TAG, "onPairingComplete " + code);
        if (listener != null) {
            // The pairing code goes to the callback as it came from the controller.
            listener.onPairingComplete(code);
        }
    }

    @Override
    public void onPairingDeleted(int code) {
        L.i(LOG_TAG, "onPairingDeleted " + code);
    }

    @Override
    public void onReadCommissioningInfo(int vendorId, int productId, int wifiEndpointId,
            int threadEndpointId) {
        L.i(LOG_TAG,
                "onReadCommissioningInfo vendorId: " + vendorId + " productId: " + productId
                        + " wifiEndpointId: " + wifiEndpointId
                        + " threadEndpointId: " + threadEndpointId);
        if (listener != null) {
            listener.onReadCommissioningInfo(vendorId, productId, wifiEndpointId, threadEndpointId);
        }
    }

    @Override
    public void onStatusUpdate(int status) {
        L.d(LOG_TAG, "onStatusUpdate " + status);
    }

    /**
     * Shared retry state for getMainDeviceController; reset to 0 once a controller is found or
     * the retries run out.
     */
    public volatile int retryCount = 0;
    /**
     * The limit check uses greater-than. Starting from 0, the lookups run with counts 0, 1, 2 and
     * 3, so there are four lookups. At count 4 the count resets and the method returns with
     * controller still null.
     */
    public volatile int maxRetryCount = 3;

    /**
     * Retries are immediate recursive calls with no delay, so all lookups happen within one call
     * on the caller's thread.
     */
    public void getMainDeviceController() {
        if (retryCount > maxRetryCount) {
            L.w(LOG_TAG, "The execute getMainDeviceController three times");
            retryCount = 0;
            return;
        }
        L.w(LOG_TAG, "getMainDeviceController");

        // 判断是否不为空，确认是否指定 ChipDeviceController 的监听。下面运用
        controller = ChipDeviceControllerManager.getInstance().getController();
        if (controller != null) {
            retryCount = 0;
            // Routes every controller completion event into this singleton, which forwards them to
            // the current listener.
            controller.setCompletionListener(this);
        } else {
            retryCount++;
            getMainDeviceController();
        }
    }

    /**
     * Must follow getMainDeviceController, because the delegate is installed only on a non-null
     * controller. With no controller, the error is sent before the new callback is stored, so it
     * reaches the previous listener or nobody.
     */
    public void registerListener(CommissioningCallback commissioningListener) {
        //监听配网状态
        if (controller != null) {
            //认证结果监听
            controller.setDeviceAttestationDelegate(600, attestationDelegate);
        } else {
            notifyError(MatterErrorCode.ERROR_CODE_DEVICE_CONTROLLER_UNINITIALIZED, "Device controller uninitialized.");
        }
        listener = commissioningListener;
    }

    public void establishPaseConnection(int vendorId, int passcodeId, long deviceId, long pinCode) {
        try {
            L.i(LOG_TAG,
                    "[BLE]start establish PASE connection device id is: " + deviceId
                            + ",vendorId " + vendorId);
            // The status is set before the controller check, so it reads PASE even when the
            // controller turns out to be null.
            MatterConstants.currentStatus = MatterConstants.STATUS_PAIR_PASE;
            L.i(LOG_TAG,
                    "[PAIR_MATTER_ ] current status is: "
                            + MatterConstants.STATUS_PAIR_PASE);
            CertifiedUtil.logDebug(LOG_TAG, "PASE start");

            if (controller != null) {
                // The admin vendor id is updated before the PASE session is requested, so the
                // session uses this vendor id.
                controller.updateAdminVendorID(vendorId);
                controller.establishPaseConnection(deviceId, passcodeId, pinCode);
            } else {
                notifyError(MatterErrorCode.ERROR_CODE_DEVICE_CONTROLLER_UNINITIALIZED, "Device controller uninitialized.");
            }
        } catch (Exception e) {
            L.w(LOG_TAG, "establishPaseConnection exception" + e.getMessage());
            notifyError(MatterErrorCode.ESTABLISH_PASE_SESSION_FAILED, e.getMessage());
        }

    }

    public void establishPaseConnectionByAddress(int vendorId, long deviceId, String ipAddress,
            int passcodeId, long pinCode) {
        try {
            //发现设备
            L.i(LOG_TAG,
                    "[MDNS]start establish PASE connection device id is: " + deviceId
                            + ",vendorId " + vendorId);
            MatterConstants.currentStatus = MatterConstants.STATUS_PAIR_PASE;
            L.i(LOG_TAG,
                    "[PAIR_MATTER_ ] current status is: "
                            + MatterConstants.STATUS_PAIR_PASE);

            if (controller != null) {
                controller.updateAdminVendorID(vendorId);
                controller.establishPaseConnection(deviceId, ipAddress, passcodeId, pinCode);
            } else {
                notifyError(MatterErrorCode.ERROR_CODE_DEVICE_CONTROLLER_UNINITIALIZED, "Device controller uninitialized.");
            }
        } catch (Throwable e) {
            L.w(LOG_TAG, "establishPASEConnection: ", e);
            String result = e.getMessage();
            notifyError(MatterErrorCode.ESTABLISH_PASE_SESSION_FAILED, result);
            // The failure is reported first. A "Network is unreachable" message on an IPv6 address
            // then triggers a ping whose result is only logged.
            if (result != null && result.contains("Network is unreachable")) {
                if (Ipv6Pinger.isIpv6Address(ipAddress)) {
                    L.i(LOG_TAG,
                            "establishPASEConnection ipv6 address is unreachable, try ping this ip: "
                                    + ipAddress);
                    String pingInfo = Ipv6Pinger.pingAddress(ipAddress);
                    L.i(LOG_TAG, "establishPASEConnection ping result : " + pingInfo);
                }
            }
        }

    }

    public void pairDeviceWithAddress(Long deviceId, String ipAddress, int rendezvousPort,
            int discriminator, long setupPinCode) {
        try {
            // Marks the CASE stage before pairing; the null final argument is passed to the
            // controller as given.
            MatterConstants.currentStatus = MatterConstants.STATUS_PAIR_CASE;
            L.i(LOG_TAG,
                    "[PAIR_MATTER_ ] current activator status is: "
                            + MatterConstants.currentStatus);
            if (controller != null) {
                controller.pairDeviceWithAddress(deviceId, ipAddress, rendezvousPort, discriminator,
                        setupPinCode, null);
            } else {
                notifyError(MatterErrorCode.ERROR_CODE_DEVICE_CONTROLLER_UNINITIALIZED, "Device controller uninitialized.");
            }
        } catch (Throwable e) {
            L.w(LOG_TAG, "pair device address with device attestation exception: ", e);
            notifyError(MatterErrorCode.COMMON_ERROR, e.toString());
        }
    }

    /**
     * 连接设备入网
     *
     * @param wifiCredentials wifi 信息
     * @param nodeId          配网唯一 ID
     */
    public void commissionDevice(NetworkCredentials wifiCredentials, long nodeId) {
        try {
            CertifiedUtil.logDebug(LOG_TAG, "commissionDevice start");

            L.i(LOG_TAG, " start connecting device ... nodeId: " + nodeId);

            if (controller != null) {
                // Commissioning runs with the given node id and Wi-Fi credentials, and null as the
                // second argument.
                controller.commissionDevice(nodeId, null, wifiCredentials);
            } else {
                notifyError(MatterErrorCode.ERROR_CODE_DEVICE_CONTROLLER_UNINITIALIZED, "Device controller uninitialized.");
            }
        } catch (Exception e) {
            L.w(LOG_TAG, "commission fail: ", e);
            // Exception text containing this code only adds a log line. Every exception is still
            // reported as COMMISSION_FAILED with the same fixed message.
            if (e.toString().contains("0x00000003")) {
                L.w(LOG_TAG, "commissionDevice duplicate invoke");
            }
            // 设备激活失败
            notifyError(MatterErrorCode.COMMISSION_FAILED, "Device commission failed");
        }
    }

    /**
     * 配网认证中，秘钥验证失败后继续配网
     *
     * @param devicePtr         配网唯一 ID
     * @param shouldContinueCommissioning
     */
    public void continueCommissioning(long devicePtr, boolean shouldContinueCommissioning) {
        try {
            L.i(LOG_TAG, "continue commissioning " + shouldContinueCommissioning);
            // Fetched from the manager instead of the field, so this works even if
            // getMainDeviceController never ran.
            ChipDeviceController chipdDeviceController =
                    ChipDeviceControllerManager.getInstance().getController();
            if (chipdDeviceController != null) {
                chipdDeviceController.continueCommissioning(devicePtr, shouldContinueCommissioning);
            } else {
                L.w(LOG_TAG,
                        "ChipDeviceController is empty , continue commissioning after attestation failure exception");
                notifyError(MatterErrorCode.ERROR_CODE_DEVICE_CONTROLLER_UNINITIALIZED, "ChipDeviceController is empty!");
            }
        } catch (Exception e) {
            L.w(LOG_TAG, "continue commissioning after attestation failure exception: ", e);
            notifyError(MatterErrorCode.COMMISSION_FAILED, "Device commission failed");
        }
    }

    /**
     * Reports nothing when no listener is registered.
     */
    public final void notifyError(String code, String msg) {
        if (listener != null) {
            listener.onError(code, msg);
        }
    }
}
