/*
 * Drives the cloud-side activation steps of Matter pairing and reports each outcome to one
 * IMatterActivatorListener. Thread sub-devices are bound through a gateway: bindThreadDeviceToGw
 * builds a JSON request, and sendMatterCommand sends it either by sendLocalNormalControl (LAN,
 * with an MQTT fallback) or by a hardware query in findThreadSubDevice. startThreadSubDevActivator
 * then waits for the gateway to report the new sub-device, which is matched by uuid. Third-party
 * Matter devices are activated through MatterModel, after which notifyGatewayBindDevice tells the
 * gateways, writing an access control list first while accessControlGranted is false. The current
 * activator, status poller and listener live in fields of a shared singleton, which release()
 * tears down.
 */
package com.calverex.sdk.matterlib;

import android.text.TextUtils;
import android.util.Pair;

import chip.devicecontroller.ChipDeviceController;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.calverex.sdk.core.PluginManager;
import com.calverex.sdk.matter.api.IMatterActivatorListener;
import com.calverex.sdk.matter.business.DatasetManagerInstance;
import com.calverex.sdk.matter.business.ModuleBusiness;
import com.calverex.sdk.matter.clusters.MatterClustersOperate;
import com.calverex.sdk.matter.config.MatterErrorCode;
import com.calverex.sdk.matter.control.ThingMatterController;
import com.calverex.sdk.matter.presenter.FabricInfoManager;
import com.calverex.sdk.matter.presenter.ThingMatterDeviceConnectManager;
import com.calverex.sdk.matter.presenter.ThingMatterMultipleFabricDevice;
import com.calverex.sdk.matter.presenter.pipeline.MatterCommandUtils;
import com.calverex.sdk.matter.util.CertifiedUtil;
import com.calverex.smart.android.common.utils.L;
import com.calverex.smart.android.common.utils.MainThreadPoster;
import com.calverex.smart.android.hardware.bean.HgwBean;
import com.calverex.smart.home.sdk.api.IThingDeviceActivator;
import com.calverex.smart.home.sdk.builder.ThingGwSubDevActivatorBuilder;
import com.calverex.smart.interior.api.IThingDeviceActivatorPlugin;
import com.calverex.smart.interior.api.IThingDevicePlugin;
import com.calverex.smart.interior.api.IThingHardwarePlugin;
import com.calverex.smart.interior.device.bean.CommunicationEnum;
import com.calverex.smart.interior.device.bean.DeviceRespBean;
import com.calverex.smart.interior.enums.FrameTypeEnum;
import com.calverex.smart.interior.hardware.IThingHardwareResultCallback;
import com.calverex.smart.interior.hardware.ThingLocalNormalControlBean;
import com.calverex.smart.interior.hardware.builder.ThingQueryInfoBuilder;
import com.calverex.smart.sdk.api.IResultCallback;
import com.calverex.smart.sdk.api.IThingActivator;
import com.calverex.smart.sdk.api.IThingDataCallback;
import com.calverex.smart.sdk.api.IThingDevActivatorListener;
import com.calverex.smart.sdk.api.IThingSmartActivatorListener;
import com.calverex.smart.sdk.bean.DeviceBean;
import com.calverex.smart.sdk.bean.ThingMatterDeviceBean;
import com.calverex.smart.sdk.bean.ThirdMatterActiveBean;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public final class ThingMatterActivatorManager {

    /**
     * Log tag also used by AccessControlListCallback and BindNotificationCallback.
     */
    public static final String TAG = "thing_matter ThingMatterActivatorManager";

    /**
     * Passed to DevActiveStatusPresenter by checkDeviceActiveStatus: 60 * 1000 = 60000.
     */
    public final long timeoutMs = 60 * 1000L;
    /**
     * Holds the most recently started gateway sub-device activator. Each
     * startThreadSubDevActivator call overwrites it, so release() stops only the newest one;
     * earlier ones are torn down by their own success wrapper.
     */
    public IThingActivator activator;
    /**
     * Cloud activation status poller created by checkDeviceActiveStatus. It is stopped on success,
     * on error and in release().
     */
    public DevActiveStatusPresenter activeTimer;
    /**
     * Single receiver of success and error results. Every use checks it for null because release()
     * clears it.
     */
    public IMatterActivatorListener listener;

    /**
     * Public, so instances other than SingletonHolder.INSTANCE can be created.
     * checkDeviceActiveStatus still reads timeoutMs from the singleton.
     */
    public ThingMatterActivatorManager() {
        // No need to do anything.
    }

    /**
     * SingletonHolder is loaded on the first call, so INSTANCE is created once, under the JVM's
     * class initialization.
     */
    public static ThingMatterActivatorManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    public void setActivatorListener(IMatterActivatorListener listener) {
        this.listener = listener;
    }

    /**
     * Returns null when no activator plugin service is registered; startThreadSubDevActivator
     * turns that into THING_DEVICE_ACTIVE_TO_CLOUD_FAILED.
     */
    public IThingDeviceActivator getDeviceActivator() {
        IThingDeviceActivatorPlugin thingDeviceActivatorPlugin = PluginManager.service(IThingDeviceActivatorPlugin.class);
        if (thingDeviceActivatorPlugin == null) {
            return null;
        }

        return thingDeviceActivatorPlugin.getActivatorInstance();
    }

    public void checkDeviceActiveStatus(final String token) {
        // The poller is created, assigned to activeTimer and started inside this Runnable on the
        // main thread, not on the caller's thread.
        MainThreadPoster.INSTANCE.post(new Runnable() {
            @Override
            public void run() {
                L.i("thing_matter_pair ", "start checkDeviceActiveStatus token is : " + token);
                // Replaces any previous activeTimer reference and uses the singleton's 60000
                // timeout, whichever instance this method runs on.
                activeTimer = new DevActiveStatusPresenter(token, getInstance().timeoutMs,

                        new IThingDevActivatorListener() {
                            @Override
                            public void onActiveSuccess(DeviceBean devResp) {
                                CertifiedUtil.logDebug(TAG ,"cloud active success.");
                                CertifiedUtil.logCommissionTime();
                                L.i("thing_matter_pair ", "checkDeviceActiveStatus success: " + devResp.getDevId());
                                CertifiedUtil.logDebug(TAG , "cloud active success");
                                CertifiedUtil.logCommissionTime();
                                // The poller is stopped and destroyed before the listener is told,
                                // so it delivers no further results.
                                activeTimer.stop();
                                activeTimer.onDestroy();
                                if (listener != null) {
                                    listener.onActivatorSuccess(devResp);
                                }
                            }

                            @Override
                            public void onError(String errorCode, String errorMsg) {
                                L.i("thing_matter_pair ", "checkDeviceActiveStatus fail:" + errorMsg);
                                // On error the poller is only stopped. release() later calls
                                // onDestroy on it if it is still the current activeTimer.
                                activeTimer.stop();
                                if (listener != null) {
                                    listener.onError(errorCode, errorMsg);
                                }
                            }

                        });
                activeTimer.start();
            }
        });

    }

    /**
     * Deletes the device record through the device plugin. Both outcomes are only logged, and the
     * listener is never told.
     */
    public void removeDeviceAfterCommissionFail(final String devId) {
        IThingDevicePlugin plugin = PluginManager.service(IThingDevicePlugin.class);
        L.i("thing_matter_pair ", "[PAIR_MATTER_ ] removeDeviceAfterCommissionFail devId: " + devId);
        plugin.newDeviceInstance(devId).removeDevice(new IResultCallback() {
            @Override
            public void onError(String code, String error) {
                L.i("thing_matter_pair ", "[PAIR_MATTER_ ] removeDeviceAfterCommissionFail devId: " + devId);
            }

            @Override
            public void onSuccess() {
                L.e("thing_matter_pair ", "removeDeviceAfterCommissionFail onError: ");
            }
        });
    }

    /**
     * Takes one of two paths. If uuid or shortDiscriminator is empty, it asks the gateway for
     * Thread network parameters. Otherwise it first checks the device with
     * queryThreadDeviceAndPair and then sends bind_thread_ble_notification as a matter_command.
     * Both paths go through sendMatterCommand with gatewayId as the target device.
     */
    public void bindThreadDeviceToGw(int vendorId, String shortDiscriminator,
                                     long relateId,
                                     String gatewayId, long nodeId, String uuid, long timeout) {
        // Fabric and node id of the local controller; the compressed fabric id is derived from
        // that fabric.
        long fabricId1 = ChipDeviceControllerManager.getInstance().getFabricId();
        long spaceNodeId1 = ChipDeviceControllerManager.getInstance().getNodeId();

        long compressedFabricId = ChipDeviceControllerManager.getInstance().getCompressedFabricId(fabricId1);
        // Hex without padding; for example, node id 291 gives "123". The device's matterNodeId
        // below is instead padded to 16 digits.
        String toAdminNode = Long.toString(spaceNodeId1, 16);

        L.i(TAG, "compressedFabricId is :" + compressedFabricId);
        String fabricIdHex = Long.toHexString(compressedFabricId);
        // %016x always gives 16 lowercase hex digits, so nodeId 26 becomes "000000000000001a". A
        // negative long prints as its unsigned two's-complement value.
        String matterNodeId = String.format("%016x", nodeId);

        // Checked before either request is built, so nothing is sent when no device instance is
        // available.
        if (ModuleBusiness.INSTANCE.getThingDeviceInstance() == null) {
            if (listener != null) listener.onError(MatterErrorCode.THING_DEVICE_ACTIVE_TO_CLOUD_FAILED,"IThingDeviceListManager is empty");
            return;
        }

        // Either value missing selects the parameter request. If uuid is the empty one,
        // sendMatterCommand takes the findThreadSubDevice path and learns the uuid from the
        // gateway's reply. If only shortDiscriminator is missing, the request goes through
        // sendLocalNormalControl.
        if (TextUtils.isEmpty(uuid) || TextUtils.isEmpty(shortDiscriminator)) {
            JSONObject data = new JSONObject();
            JSONObject request = new JSONObject();

            data.put("nodeId", matterNodeId);
            data.put("fabricId", fabricIdHex);
            data.put("adminNode", toAdminNode);

            request.put("reqType", "thread_network_params_req");
            request.put("data", data);

            L.i("thing_matter_pair ", "[Thread sub device ] thread_network_params_req data: " + data.toJSONString());

            sendMatterCommand(request, "thread_network_params_req", gatewayId, timeout, uuid);
            return;
        }

        // These are final because the callback below sends them after the asynchronous checks
        // finish.
        final JSONObject data = new JSONObject();
        final JSONObject request = new JSONObject();

        data.put("command","bind_thread_ble_notification");
        data.put("compressedFabricId",fabricIdHex);
        data.put("devUUID",uuid);
        data.put("matterNodeId",matterNodeId);
        // spaceNodeId is stored as a number, unlike the hex strings used for the fabric and node
        // ids.
        data.put("spaceNodeId",spaceNodeId1);
        data.put("seq",MatterCommandUtils.getSeqString(shortDiscriminator));
        data.put("vendorId",vendorId);

        request.put("reqType","matter_command");
        request.put("data", data);

        L.i(TAG , "[Thread sub device ] ---------bindThreadDeviceToGw------- ");
        // The command is sent only after both the device query and the product support check
        // succeed. Either failure goes straight to the listener.
        queryThreadDeviceAndPair(relateId, gatewayId, matterNodeId, shortDiscriminator, uuid, new IThingDataCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean result) {
                L.i("thing_matter_pair ", "[Thread sub device ] matter_command data: " + data.toJSONString());
                sendMatterCommand(request, "matter_command", gatewayId,
                        timeout, uuid);
            }

            @Override
            public void onError(String errorCode, String error) {
                L.e(TAG , "onError() called with: errorCode = [" + errorCode + "], errorMessage = [" + error + "]");
                if (listener != null) {
                    listener.onError(errorCode, error);
                }
            }
        });
    }

    /**
     * devId is the gateway. Without a cached DeviceRespBean for it, the listener gets
     * GATEWAY_NOT_EXIT_OR_NOT_ONLINE. An empty uuid hands the request to findThreadSubDevice.
     * Otherwise the request is sent by sendLocalNormalControl, and once it is accepted an
     * activator waits for the sub-device with that uuid.
     */
    public void sendMatterCommand(JSONObject request, String reqType, String devId, long timeout, String uuid) {
        DeviceRespBean deviceRespBean = ModuleBusiness.INSTANCE.getDeviceRespBean(devId);
        if (deviceRespBean != null) {
            if (TextUtils.isEmpty(uuid)) {
                L.i(TAG, "[Thread sub device ] uuid is empty , activator device.");
                findThreadSubDevice(devId, timeout, request, deviceRespBean);
                return;
            }
            // The request goes out as an extended LAN stream frame. sendLocalNormalControl falls
            // back to MQTT itself if the LAN send fails.
            sendLocalNormalControl(deviceRespBean, reqType, request, FrameTypeEnum.FRM_LAN_EXT_STREAM.getType(), new IResultCallback() {
                @Override
                public void onError(String code, String error) {
                    L.i(TAG, "[Thread sub device ] thread_network_params_req error " + error);
                    if (listener != null) {
                        listener.onError(code, error);
                    }
                }

                @Override
                public void onSuccess() {
                    L.i(TAG, "[Thread sub device ]  success start loop reqType: " + reqType);
                    // Marks the wait for the cloud-side activation result; it is reset to
                    // STATUS_NONE when a sub-device reports.
                    MatterConstants.currentStatus = MatterConstants.STATUS_CONFIG_CLOUD;
                    L.i(TAG, "[PAIR_MATTER_ ] current activator status is: " + MatterConstants.currentStatus);
                    startThreadSubDevActivator(devId, timeout, new IThingSmartActivatorListener() {
                        @Override
                        public void onActiveSuccess(DeviceBean devResp) {
                            // Reset before the uuid comparison; the mismatch branch sets it back
                            // to STATUS_CONFIG_CLOUD.
                            MatterConstants.currentStatus = MatterConstants.STATUS_NONE;
                            L.i("thing_matter_pair ", "[PAIR_MATTER_ ] activatorThreadDevice success " + devResp.getDevId() + " uuid：" + uuid + " device uuid：" + devResp.getUuid());
                            // Activations of other sub-devices under the same gateway are not
                            // reported. A new activator keeps waiting for the target, so a mismatch
                            // ends only through a match or the activator timeout.
                            if (TextUtils.equals(uuid, devResp.getUuid())) {
                                if (listener != null) {
                                    listener.onActivatorSuccess(devResp);
                                }
                            } else {
                                MatterConstants.currentStatus = MatterConstants.STATUS_CONFIG_CLOUD;
                                // Passing this reuses the same listener, so each new activator is
                                // compared against the same uuid and gets the same timeout.
                                startThreadSubDevActivator(devId, timeout, this);
                            }
                        }

                        @Override
                        public void onError(String errorCode, String errorMsg) {
                            // Activator errors, including a timeout, pass to the listener with
                            // their original code.
                            L.e("thing_matter_pair ", "[Thread sub device ] activator fail： " + errorMsg);
                            if (listener != null) {
                                listener.onError(errorCode, errorMsg);
                            }
                        }

                        @Override
                        public void onStep(String step, Object data) {
                            L.i("thing_matter_pair ", "[Thread sub device ] activator onStep： " + step);
                        }
                    });
                }
            });
            return;
        }

        if (listener != null) {
            listener.onError(MatterErrorCode.GATEWAY_NOT_EXIT_OR_NOT_ONLINE, "Gateway does not exist or LAN is not online");
        }
    }

    /**
     * Queries the device record by relateId and shortDiscriminator, then asks MatterModel whether
     * the product is supported, and passes that Boolean to callback. A query failure is replaced
     * by ERROR_CODE_QUERY_DEVICE_FAILED, while errors from the support check pass through
     * unchanged.
     */
    public void queryThreadDeviceAndPair(long relateId, String gatewayId, String nodeId, String shortDiscriminator, String uuid, final IThingDataCallback<Boolean> callback) {
        PluginManager.service(IThingDevicePlugin.class).getThingSmartDeviceInstance()
                .queryDev(relateId, shortDiscriminator, new IThingDataCallback<DeviceBean>() {
            @Override
            public void onSuccess(DeviceBean result) {
                L.i("thing_matter_pair ", "[PAIR_MATTER_ ] threadBleDeviceActiveDetail " + shortDiscriminator);

                MatterModel model = new MatterModel();
                model.checkProductSupport(shortDiscriminator, uuid, nodeId, gatewayId, new IThingDataCallback<Boolean>() {
                    @Override
                    public void onSuccess(Boolean result) {
                        callback.onSuccess(result);
                    }

                    @Override
                    public void onError(String errorCode, String errorMessage) {
                        callback.onError(errorCode, errorMessage);
                    }
                });
            }

            @Override
            public void onError(String errorCode, String errorMessage) {
                L.e("thing_matter_pair ", "threadBleDeviceActiveDetail device onError: " + shortDiscriminator);
                callback.onError(MatterErrorCode.ERROR_CODE_QUERY_DEVICE_FAILED, "Device query failed");
            }
        });


    }

    /**
     * Used when the uuid is not known yet. An activator is started first and collects reported
     * sub-devices in list, and then the request is sent as a hardware query. The uuid in the
     * gateway's reply selects the matching entry in list. If nothing has been reported yet, a new
     * activator waits for that uuid instead.
     */
    public void findThreadSubDevice(String devId, long timeout, JSONObject request, DeviceRespBean deviceRespBean) {
        // Filled by the first activator's listener and read in the query reply; entries are only
        // added.
        final List<DeviceBean> list = new ArrayList<>();
        HgwBean hgwBean = ModuleBusiness.INSTANCE.getCacheHgwBeanByDevId(devId);
        // The gateway's cached hardware bean supplies the protocol version for the query; without
        // it nothing is sent.
        if (hgwBean == null) {
            if (listener != null) {
                L.w("thing_matter_pair ", "Gateway does not exist or LAN is not online");
                listener.onError(MatterErrorCode.GATEWAY_NOT_EXIT_OR_NOT_ONLINE, "Gateway does not exist or LAN is not online");
            }
            return;
        }

        // Started before the query is sent, so sub-devices reported before the reply are already
        // in list. This listener collects them and never reports success itself.
        startThreadSubDevActivator(devId, timeout, new IThingSmartActivatorListener() {
            @Override
            public void onActiveSuccess(DeviceBean devResp) {
                L.i("thing_matter_pair ", "[PAIR_MATTER_ ] Thread subDevice found success " + devResp.getDevId());
                list.add(devResp);
            }

            @Override
            public void onError(String errorCode, String errorMsg) {
                if (listener != null) {
                    L.e("thing_matter_pair ", "[Thread sub device ] found device fail： " + errorMsg);
                    listener.onError(errorCode, errorMsg);
                }
            }

            @Override
            public void onStep(String step, Object data) {
                L.i("thing_matter_pair ", "[Thread sub device ] found device onStep： " + step);
            }
        });

        // Protocol version of the gateway, passed as lpv so the query frame matches what the
        // gateway speaks.
        String lpv = hgwBean.getVersion();

        PluginManager.service(IThingHardwarePlugin.class)
                .getHardwareBusinessInstance().getFrameTypeQueryManager()
                .newHardwareQueryInstance(new ThingQueryInfoBuilder()
                        .setMatter(true)
                        .setDeviceId(devId)
                        .setData(request)
                        .setLocalKey(deviceRespBean.getLocalKey())
                        .setLpv(lpv)
                        .setFrameType(FrameTypeEnum.FRM_LAN_EXT_STREAM.getType())
                        .setResultCallback(new IThingHardwareResultCallback() {
                            @Override
                            public void onError(String code, String error) {
                                L.i("thing_matter_pair ", "[Thread sub device ] thread_network_params_req error " + error);
                                if (listener != null) {
                                    // Query errors are reported as
                                    // THING_DEVICE_ACTIVE_TO_CLOUD_FAILED, and the original code
                                    // is dropped. The collecting activator keeps running.
                                    listener.onError(MatterErrorCode.THING_DEVICE_ACTIVE_TO_CLOUD_FAILED, error);
                                }
                            }

                            @Override
                            public void onSuccess(boolean isSaveToCloud, byte[] bytes) {
                                L.i("thing_matter_pair ", "getDeviceLocalFirmwareInfo success ");
                                // An empty reply ends here with nothing reported. The collecting
                                // activator stays active until it reports or times out.
                                if (bytes == null || bytes.length == 0) {
                                    return;
                                }
                                // Decoded with the platform default charset and parsed as a JSON
                                // object. uuid is null if the key is absent, and TextUtils.equals
                                // then matches only a device whose uuid is also null.
                                String s = new String(bytes);
                                L.i(TAG, "registerDevResponseListener data :" + s);
                                JSONObject jsonObject = JSON.parseObject(s);
                                final String uuid = jsonObject.getString("uuid");

                                // An empty list means no sub-device was reported before the reply
                                // arrived.
                                if (list.isEmpty()) {
                                    L.i(TAG, "The uuid has arrived and has not listened to the addition of sub-device");
                                    // This replaces the activator started above, because the field
                                    // holds only the newest one. The earlier instance is stopped
                                    // and destroyed first.
                                    if (activator != null) {
                                        activator.stop();
                                        activator.onDestroy();
                                    }
                                    // On a mismatch it restarts with this same listener, so
                                    // waiting continues until a match, an error or a timeout.
                                    startThreadSubDevActivator(devId, timeout, new IThingSmartActivatorListener() {
                                        @Override
                                        public void onActiveSuccess(DeviceBean devResp) {
                                            L.i("thing_matter_pair ", "[PAIR_MATTER_ ] Thread subDevice found success " + devResp.getDevId() + " device uuid：" + devResp.getUuid());
                                            if (TextUtils.equals(uuid, devResp.getUuid())) {
                                                MatterConstants.currentStatus = MatterConstants.STATUS_NONE;
                                                if (listener != null) {
                                                    listener.onActivatorSuccess(devResp);
                                                }
                                            } else {
                                                // Unlike sendMatterCommand, currentStatus is left
                                                // unchanged on a mismatch here.
                                                startThreadSubDevActivator(devId, timeout, this);
                                            }
                                        }

                                        @Override
                                        public void onError(String errorCode, String errorMsg) {
                                            if (listener != null) {
                                                L.e("thing_matter_pair ", "[Thread sub device ] found device fail： " + errorMsg);
                                                listener.onError(errorCode, errorMsg);
                                            }
                                        }

                                        @Override
                                        public void onStep(String step, Object data) {
                                            L.i("thing_matter_pair ", "[Thread sub device ] found device onStep： " + step);

                                        }
                                    });
                                } else {
                                    L.i("thing_matter_pair ", " listened to the addition of sub-device");
                                    // The collecting activator is torn down after its first
                                    // report, so list normally holds one entry. If that entry's
                                    // uuid differs from the reply, nothing is reported and no new
                                    // activator is started.
                                    for (DeviceBean resp : list) {
                                        L.i("thing_matter_pair ", "[PAIR_MATTER_ ] Thread activator success " + resp.getDevId() + " dev uuid: " + resp.getUuid() + " uuid: " + uuid);
                                        if (TextUtils.equals(uuid, resp.getUuid())) {
                                            MatterConstants.currentStatus = MatterConstants.STATUS_NONE;
                                            if (listener != null) {
                                                listener.onActivatorSuccess(resp);
                                            }
                                        }
                                    }
                                }
                            }
                        })).query();
    }

    /**
     * Creates and starts a gateway Thread sub-device activator for the gateway devId and stores it
     * in activator. The wrapper forwards every event to callback and, after each success, stops
     * and destroys the activator that reported it. A missing activator plugin is reported through
     * callback.onError, not through the manager's listener.
     */
    public void startThreadSubDevActivator(String devId, long timeout, IThingSmartActivatorListener callback) {
        IThingDeviceActivator thingDeviceActivator = getDeviceActivator();
        if (thingDeviceActivator == null) {
            callback.onError(MatterErrorCode.THING_DEVICE_ACTIVE_TO_CLOUD_FAILED, "IThingDeviceActivator is empty");
            return;
        }

        // A one-element array lets the anonymous listener reach its own activator. The activator
        // field may be replaced by a later call, but current[0] is not.
        final IThingActivator[] current = new IThingActivator[1];
        activator = thingDeviceActivator.newGwThreadSubDevActivator(
                new ThingGwSubDevActivatorBuilder()
                        .setDevId(devId)
                        .setTimeOut(timeout)
                        .setListener(new IThingSmartActivatorListener() {
                            @Override
                            public void onActiveSuccess(DeviceBean devResp) {
                                // The caller is notified before teardown. Only the activator that
                                // reported is torn down, so a caller may start a new activator
                                // from inside the callback.
                                callback.onActiveSuccess(devResp);
                                if (current[0] != null) {
                                    current[0].stop();
                                    current[0].onDestroy();
                                }
                            }

                            @Override
                            public void onError(String errorCode, String errorMsg) {
                                callback.onError(errorCode, errorMsg);
                            }

                            @Override
                            public void onStep(String step, Object data) {
                                callback.onStep(step, data);

                            }
                        })
        );
        // Set before start(), so a success reported after start finds current[0]. If it were still
        // null, the null check would skip teardown.
        current[0] = activator;
        activator.start();
    }

    /**
     * Stops and destroys the current activator and status poller and drops the listener. The
     * activator and activeTimer fields keep their references, and accessControlGranted is not
     * reset.
     */
    public void release() {
        if (activator != null) {
            activator.stop();
            activator.onDestroy();
        }
        if (activeTimer != null) {
            activeTimer.stop();
            activeTimer.onDestroy();
        }
        if (listener != null) {
            listener = null;
        }
    }

    /**
     * Queries the device, then waits for a BLE connection with a 15 * 1000 = 15000 timeout. The
     * listener receives the queried bean as success whatever Boolean the wait returns.
     */
    public void activateBleDevice(long gwId,String devId) {
        PluginManager.service(IThingDevicePlugin.class).getThingSmartDeviceInstance().queryDev(gwId, devId, new IThingDataCallback<DeviceBean>() {
            @Override
            public void onSuccess(DeviceBean deviceBean) {
                L.i("thing_matter_pair ", "[PAIR_MATTER_ ] threadBleDeviceActiveDetail " + devId);
                ThingMatterSupportImpl.getInstance().connectAndWait(devId, 15 * 1000L,
                        new ValueCallback<Boolean>() {
                            @Override
                            public void accept(Boolean result) {
                                L.i("thing_matter_pair ", "onCall: ble status : " + result);
                                if (listener != null) {
                                    listener.onActivatorSuccess(deviceBean);
                                }
                            }
                        });
            }

            @Override
            public void onError(String errorCode, String errorMessage) {
                if (listener != null) {
                    L.e("thing_matter_pair ", "threadBleDeviceActiveDetail device onError: " + devId);
                    listener.onError(MatterErrorCode.ERROR_CODE_QUERY_DEVICE_FAILED, "Device query failed");
                }
            }
        });
    }

    /**
     * On cloud activation success the device is marked controllable, added to the fabric
     * connections and announced to gateways before the full device bean is queried. On failure the
     * fabric of devicePointer is removed.
     */
    public void activateThirdMatterDevice(long relateId,int protocolMode,MatterClustersOperate.PartsBasicInfo partsBasicInfo,
                                          int activeType,String matterPid,String vendorId,
                                          int discriminator,
                                          ThingMatterDeviceBean thingMatterDeviceBean
                                          ,long devicePointer,String gwId , String options) {
        L.i("thing_matter_pair ", "third matter device active start");
        MatterModel model = new MatterModel();
        // Product id and node id come from thingMatterDeviceBean; the part name and version come
        // from partsBasicInfo.
        model.activateThirdMatterDevice(relateId, protocolMode, partsBasicInfo.name, partsBasicInfo.version,
                activeType, thingMatterDeviceBean.getThingProductId(),
                vendorId, matterPid, discriminator, thingMatterDeviceBean.getNodeId(), options, new IThingDataCallback<ThirdMatterActiveBean>() {
                    @Override
                    public void onSuccess(ThirdMatterActiveBean result) {
                        CertifiedUtil.logDebug(TAG , "thirdDevice active success");
                        String devId = result.devId;
                        CertifiedUtil.logCommissionTime();
                        L.i(TAG ,"third matter device active success " + devId);
                        // The cloud devId is written into the bean before the bean is added to the
                        // fabric connections and passed to notifyGatewayBindDevice, which logs it.
                        thingMatterDeviceBean.setDevId(devId);
                        thingMatterDeviceBean.setControl(true);
                        FabricInfoManager.getInstance().addMatterDeviceConnection(thingMatterDeviceBean);
                        // Not awaited. Its outcome is only logged and does not change what the
                        // listener receives.
                        notifyGatewayBindDevice(thingMatterDeviceBean, partsBasicInfo.powerSourceFeatureMap, activeType ,gwId,protocolMode);
                        IThingDevicePlugin plugin = PluginManager.service(IThingDevicePlugin.class);
                        // Covers the wait for the device query; it is reset to STATUS_NONE only
                        // when the query succeeds.
                        MatterConstants.currentStatus = MatterConstants.STATUS_CONFIG_CLOUD;
                        L.i("thing_matter_pair ", "[PAIR_MATTER_ ] current activator status is: " + MatterConstants.currentStatus);
                        plugin.getThingSmartDeviceInstance().queryDev(relateId, devId, new IThingDataCallback<DeviceBean>() {
                            @Override
                            public void onSuccess(DeviceBean result) {
                                L.i("thing_matter_pair ", "[PAIR_MATTER_ ] third matter device query device success: " + devId);
                                MatterConstants.currentStatus = MatterConstants.STATUS_NONE;
                                if (listener != null) {
                                    listener.onActivatorSuccess(result);
                                }
                            }

                            @Override
                            public void onError(String errorCode, String errorMessage) {
                                if (listener != null) {
                                    L.i("thing_matter_pair ", "third matter device query device onError: " + devId);
                                    listener.onError(MatterErrorCode.ERROR_CODE_QUERY_DEVICE_FAILED, "Device query failed");
                                }
                            }
                        });
            }

            @Override
            public void onError(String s, String s1) {
                // Fabric removal and the error report both sit inside the listener check, so after
                // release() the fabric of devicePointer is kept.
                if (listener != null) {
                    L.e(TAG ,"third matter device active fail errorCode:" + s + ",msg:" + s1);
                    MatterClustersOperate.removeMatterFabric(devicePointer);
                    listener.onError(MatterErrorCode.ERROR_CODE_THIRD_MATTER_DEVICE_ACTIVE_FAILED, "Device active failed");
                }
            }
        });
    }

    /**
     * Notifies the gateways that a device was bound; the access control list is written first
     * when access has not been granted yet.
     */
    public void notifyGatewayBindDevice(ThingMatterDeviceBean matterDeviceBean,
                                         Long featureMap, int activeType, String gwId,int protocolMode) {
        // Without a controller no notification is sent, and the caller is not told.
        ChipDeviceController mainDeviceController = ChipDeviceControllerManager.getInstance().getController();
        if (mainDeviceController == null) {
            L.d(TAG, "notifyGatewayBindDevice mainDeviceController is null");
            return;
        }

        Set<String> gatewayDeviceIds;
        // With no gwId, every gateway of the device's fabric is notified; otherwise only gwId is.
        // A single given gwId therefore always yields only_you = 1.
        if (TextUtils.isEmpty(gwId)) {
            gatewayDeviceIds = DatasetManagerInstance.INSTANCE.getGatewayDeviceIds(matterDeviceBean.getFabricId());
        } else {
            gatewayDeviceIds = new HashSet<>();
            L.i(TAG, "notifyGatewayBindDevice gwId: " + gwId);
            gatewayDeviceIds.add(gwId);
        }


        if (gatewayDeviceIds.isEmpty()) {
            L.i(TAG, "notifyGatewayBindDevice gatewayDeviceIds is empty");
            return;
        }
        L.i(TAG, "notifyGatewayBindDevice devId: " + matterDeviceBean.getDevId() + " gatewayDeviceIds: " + gatewayDeviceIds);

        // Formatted with MatterCommonUtil.formatHex16, the same helper sendBindNotification uses
        // for matterNodeId.
        String compressedFabricId = MatterCommonUtil.formatHex16(mainDeviceController.getCompressedFabricId());

        L.i(TAG, "notifyGatewayBindDevice compressedFabricId: " + compressedFabricId);

        long matterNodeId = matterDeviceBean.getNodeId();
        // LAN address of the device on its fabric, sent to the gateways as ip and port. Without it
        // nothing is sent.
        Pair<String, Integer> ipAndPort = ThingMatterController.INSTANCE.getIpAndPort(matterDeviceBean.getFabricId(), matterNodeId);

        if (ipAndPort == null) {
            L.w(TAG, "notifyGatewayBindDevice ipAndPort is null");
            return;
        }

        // accessControlGranted belongs to the manager, not to a device. Until one ACL write
        // succeeds, each notification first connects to the device and writes the ACL through
        // BindNotificationCallback and AccessControlListCallback; after that, notifications for
        // every device are sent directly.
        if (accessControlGranted) {
            sendBindNotification(ipAndPort, compressedFabricId, featureMap, matterNodeId, gatewayDeviceIds, activeType, protocolMode);
        } else {
            ThingMatterDeviceConnectManager.INSTANCE.getConnectedDevicePointer(matterDeviceBean.getFabricId(),matterNodeId, new BindNotificationCallback(this,
                    gatewayDeviceIds, ipAndPort, compressedFabricId, featureMap, matterNodeId, activeType, protocolMode));
        }
    }

    /**
     * Builds one thing_bind_notification command and publishes it as a matter_command to each
     * gateway that is Matter or LAN online. Gateways that are offline are skipped, and publish
     * results are only logged.
     */
    public static void sendBindNotification(Pair<String, Integer> ipAndPort, String compressedFabricId, long featureMap, long matterNodeId, Set<String> gatewayDeviceIds, int activeType, int protocolMode) {
        JSONObject params = new JSONObject();
        params.put("command", "thing_bind_notification");
        params.put("compressedFabricId", compressedFabricId);
        params.put("matterNodeId", MatterCommonUtil.formatHex16(matterNodeId));
        params.put("powerSourceFeature", featureMap);
        params.put("protocolType",protocolMode);
        params.put("ip", ipAndPort.first);
        params.put("port", ipAndPort.second);
        params.put("source", activeType);//激活方式
        // only_you counts every id passed in, including offline gateways. For example, {gw1} gives
        // 1 and {gw1, gw2} gives 0.
        params.put("only_you", gatewayDeviceIds.size() == 1 ? 1 : 0);

        // One session list and one params object are shared by every gateway's publish, with LAN
        // listed before MQTT.
        List<DeviceRespBean.CommunicationModuleT> session = new ArrayList<>();
        DeviceRespBean.CommunicationModuleT communicationModuleT = new DeviceRespBean.CommunicationModuleT();
        communicationModuleT.setType(CommunicationEnum.LAN.getType());
        session.add(communicationModuleT);
        DeviceRespBean.CommunicationModuleT communicationModuleT1 = new DeviceRespBean.CommunicationModuleT();
        communicationModuleT1.setType(CommunicationEnum.MQTT.getType());
        session.add(communicationModuleT1);
        for (String gatewayDeviceId : gatewayDeviceIds) {
            L.d(TAG, "sendBindNotification data: " + params + " gatewayDeviceId: " + gatewayDeviceId);
            ModuleBusiness instance = ModuleBusiness.INSTANCE;
            // Either Matter or LAN reachability is enough to publish.
            boolean localOrMatterOnline = instance.isMatterOnline(gatewayDeviceId) || instance.isLocalOnline(gatewayDeviceId);

            if (localOrMatterOnline) {
                L.i(TAG, gatewayDeviceId + " is online, can send command.");
                new ThingMatterMultipleFabricDevice(gatewayDeviceId)
                        .publishCommand("matter_command", params, session, new IThingDataCallback<String>() {
                            @Override
                            public void onSuccess(String s) {
                                L.i(TAG, "sendBindNotification onSuccess: " + s);
                            }

                            @Override
                            public void onError(String errorCode, String errorMsg) {
                                L.w(TAG, "sendBindNotification onError code: " + errorCode + " error: " + errorMsg);
                            }
                        });
            } else {
                L.i(TAG, gatewayDeviceId + " is not local online or matter online");
            }
        }
    }

    /**
     * Set to true only through setAccessControlGranted by AccessControlListCallback; nothing in
     * this class sets it back to false.
     */
    public boolean accessControlGranted = false;


    public static final class SingletonHolder {
        public static final ThingMatterActivatorManager INSTANCE = new ThingMatterActivatorManager();
    }

    public void setAccessControlGranted(boolean accessControlGranted) {
        this.accessControlGranted = accessControlGranted;
    }

    /**
     * Sends data to the gateway over LAN. If the LAN send fails, it republishes the nested data
     * object over MQTT under reqType. resultCallback gets one outcome, but a missing hardware
     * plugin returns without calling it at all.
     */
    public static void sendLocalNormalControl(DeviceRespBean deviceRespBean, String reqType, JSONObject data, int frameType, IResultCallback resultCallback) {
        IThingHardwarePlugin plugin = PluginManager.service(IThingHardwarePlugin.class);
        if (plugin != null) {
            HgwBean cacheHgwBeanByDevId = plugin.getHardwareInstance().getDevId(deviceRespBean.getDevId());
            // A null bean means the gateway is not known locally; the call ends with
            // GATEWAY_NOT_EXIT_OR_NOT_THREAD_NETWORK.
            if (cacheHgwBeanByDevId == null) {
                L.e(TAG, "hgwbean == null");
                if (resultCallback != null) {
                    resultCallback.onError(MatterErrorCode.GATEWAY_NOT_EXIT_OR_NOT_THREAD_NETWORK,"device is not local online");
                }
                return;
            }
            String version = cacheHgwBeanByDevId.getVersion();
            // Bit 0 of proAbility gates LAN control. Without it the method reports an error through
            // resultCallback and returns.
            if (!((cacheHgwBeanByDevId.proAbility & 1) != 0)) {
                // For example, proAbility 6 (binary 110) has bit 0 clear and reaches this branch,
                // while 5 (binary 101) continues.
                if (resultCallback != null) {
                    resultCallback.onError(MatterErrorCode.GATEWAY_NOT_EXIT_OR_NOT_THREAD_NETWORK, "device does not support local control");
                }
                return;
            }

            ThingLocalNormalControlBean localNormalControlBean = new ThingLocalNormalControlBean();
            localNormalControlBean.setDevId(deviceRespBean.getDevId())
                    .setData(data)
                    .setLpv(version)
                    .setLocalKey(deviceRespBean.getLocalKey())
                    .setFrameTypeEnum(frameType);

            plugin.getHardwareInstance().normalControl(localNormalControlBean, new IResultCallback() {
                @Override
                public void onError(String s, String s1) {
                    List<DeviceRespBean.CommunicationModuleT> session = new ArrayList<>();
                    DeviceRespBean.CommunicationModuleT communicationMQTT = new DeviceRespBean.CommunicationModuleT();
                    communicationMQTT.setType(CommunicationEnum.MQTT.getType());
                    session.add(communicationMQTT);

                    // The fallback reads the nested data object that the requests from
                    // bindThreadDeviceToGw carry. It modifies that object in place, so the
                    // caller's request gains command, gwId and seq.
                    JSONObject object = data.getJSONObject("data");
                    // The parameter request from bindThreadDeviceToGw has no command and is
                    // therefore sent as thread_dataset, while bind_thread_ble_notification keeps
                    // its own command.
                    if (!object.containsKey("command")) {
                        object.put("command", "thread_dataset");
                    }
                    object.put("gwId", deviceRespBean.getDevId());

                    // When the request carries no seq, seq is set to the gateway's own device id
                    // in the MQTT fallback.
                    if (!object.containsKey("seq")) {
                        object.put("seq", deviceRespBean.getDevId());
                    }
                    ThingMatterMultipleFabricDevice fabricDevice = new ThingMatterMultipleFabricDevice(deviceRespBean.getDevId());
                    // Published under the original reqType with only an MQTT session. An MQTT
                    // error gets a # appended to its message, so "timeout" becomes "timeout#".
                    fabricDevice.publishCommand(reqType, object, session, new IThingDataCallback<String>() {
                                @Override
                                public void onSuccess(String s) {
                                    L.i(TAG, "[MQTT] send notification onSuccess : " + s);
                                    if (resultCallback != null) {
                                        resultCallback.onSuccess();
                                    }
                                }

                                @Override
                                public void onError(String errorCode, String errorMsg) {
                                    L.w(TAG, "[MQTT] send notification onError code: " + errorCode + " error: " + errorMsg);
                                    if (resultCallback != null) {
                                        resultCallback.onError(MatterErrorCode.GATEWAY_NOT_EXIT_OR_NOT_THREAD_NETWORK,errorMsg + "#");
                                    }
                                }
                            }
                    );
                }

                @Override
                public void onSuccess() {
                    // A LAN success reaches resultCallback directly, with no MQTT publish.
                    if (resultCallback != null) {

                        resultCallback.onSuccess();
                    }
                }
            });
        }
    }
}
