package com.calverex.sdk.matterlib;

import android.text.TextUtils;

import chip.devicecontroller.ChipClusters;
import chip.devicecontroller.ChipDeviceController;
import chip.devicecontroller.ChipStructs;
import chip.devicecontroller.GetConnectedDeviceCallbackJni;
import chip.devicecontroller.model.AttributeState;
import chip.devicecontroller.model.ChipAttributePath;
import chip.devicecontroller.model.ClusterState;
import chip.devicecontroller.model.EndpointState;
import chip.devicecontroller.model.NodeState;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.calverex.sdk.matter.activator.ProductChecker;
import com.calverex.sdk.matter.activator.SetupPayload;
import com.calverex.sdk.matter.api.ConnectedDeviceCallback;
import com.calverex.sdk.matter.api.ICompletionListener;
import com.calverex.sdk.matter.api.IMatterActivatorListener;
import com.calverex.sdk.matter.bean.FabricInfo;
import com.calverex.sdk.matter.business.DatasetManagerInstance;
import com.calverex.sdk.matter.business.ModuleBusiness;
import com.calverex.sdk.matter.clusters.Endpoint;
import com.calverex.sdk.matter.clusters.EndpointRelation;
import com.calverex.sdk.matter.clusters.MatterClustersOperate;
import com.calverex.sdk.matter.config.MatterErrorCode;
import com.calverex.sdk.matter.control.ThingMatterController;
import com.calverex.sdk.matter.discover.BluetoothHelper;
import com.calverex.sdk.matter.discover.ble.BleServiceConnectManager;
import com.calverex.sdk.matter.model.bean.ThreadPairConditions;
import com.calverex.sdk.matter.presenter.FabricInfoManager;
import com.calverex.sdk.matter.presenter.MatterNocChainIssuer;
import com.calverex.sdk.matter.presenter.ThingMatterDeviceConnectManager;
import com.calverex.sdk.matter.presenter.pipeline.MatterCommandUtils;
import com.calverex.sdk.matter.util.CertifiedUtil;
import com.calverex.sdk.matter.util.CountdownUtil;
import com.calverex.sdk.matter.util.RecordPairLog;
import com.calverex.smart.android.common.utils.L;
import com.calverex.smart.android.hardware.bean.HgwBean;
import com.calverex.smart.home.sdk.callback.IThingResultCallback;
import com.calverex.smart.interior.device.bean.DeviceRespBean;
import com.calverex.smart.sdk.api.IResultCallback;
import com.calverex.smart.sdk.api.IThingDataCallback;
import com.calverex.smart.sdk.api.MatterActivatorCallback;
import com.calverex.smart.sdk.api.MatterActivatorExtCallback;
import com.calverex.smart.sdk.api.MatterOnlineListener;
import com.calverex.smart.sdk.bean.CommissioningParameters;
import com.calverex.smart.sdk.bean.ConnectResult;
import com.calverex.smart.sdk.bean.DeviceBean;
import com.calverex.smart.sdk.bean.DeviceNodeBean;
import com.calverex.smart.sdk.bean.MatterProductInfoBean;
import com.calverex.smart.sdk.bean.ThingMatterDeviceBean;
import com.calverex.smart.sdk.bean.ThreadBleActiveBean;
import com.calverex.smart.sdk.bean.ThreadNetworkInfoBean;
import com.calverex.smart.sdk.enums.MatterDeviceTypeEnum;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Holds the state of a single attempt: the fields below are filled step by step as asynchronous
 * callbacks arrive, and many methods read connectResult, params or matterDevice, so they assume
 * commissionDevice has already run. The object registers itself as activator listener, as the
 * commissioner of MatterNocChainIssuer and as a ThingMatterSupportImpl listener, and its
 * overridden listener methods are where external results re-enter the flow.
 */
public class ThingCommissionMatterDevice implements IMatterActivatorListener,
        DeviceConnectionListener {

    public static final String LOG_TAG = "thing_matter ThingCommissionMatterDevice";

    /**
     * Receives the outcome. failWithError and onActivatorSuccess null it right after their report
     * and release nulls it too, so after the first terminal report later reports through these
     * paths reach nobody; the progress calls to onCommissioningStatusUpdate only happen while it
     * is still a MatterActivatorExtCallback.
     */
    public MatterActivatorCallback callback;

    /**
     * Input for the attempt; release sets it to null, and fetchPairConditions checks for that null
     * to drop results that arrive after teardown.
     */
    public CommissioningParameters params;

    /**
     * Taken from params in commissionDevice. Its gwId may be filled later by commissionDevice or
     * findLocalGateway, and checkVidForOldDevice may set thingActive; cloudActiveDevice reads
     * these changed values to choose its branch.
     */
    public ConnectResult connectResult;

    /**
     * Vendor and product id read from the device in onReadCommissioningInfo; both stay 0 until
     * that callback fires, and later feed third-party activation and gateway binding.
     */
    public int vendorId;

    public int productId;

    /**
     * Its discriminator and setup pin code are used for mDNS pairing, and the discriminator is
     * passed on again to third-party activation and the pair log.
     */
    public SetupPayload setupPayload;

    /**
     * Local record of the device being paired; commissionDevice creates it and later steps add the
     * cloud devId and product id. Its access type is 0 when the connect result is flagged
     * isThingMatter and 1 otherwise, and 1 sends cloudActiveDevice and checkProductAndActivate
     * down the third-party path.
     */
    public ThingMatterDeviceBean matterDevice;

    /**
     * Outcome of the Thread pre-checks. commissionDevice resets it to null and fetchPairConditions
     * assigns it; until then getCloudDevId and getBindGwDeviceId return null and setCloudDevId
     * does nothing.
     */
    public ThreadPairConditions pairConditions;

    /**
     * Lets the endpoint list handler in checkProductAndActivate act on its first success only; it
     * is reset to false each time checkProductAndActivate starts.
     */
    public boolean endpointsReported = false;

    /**
     * With null params the listener is kept only long enough for failWithError to report
     * ILLEGAL_ARGUMENT and clear it, and params stays null. With a null listener as well, nothing
     * is reported.
     */
    public ThingCommissionMatterDevice(
            CommissioningParameters params,
            MatterActivatorCallback listener) {
        if (params == null) {
            L.e(LOG_TAG, "CommissioningParameters is empty!");
            if (listener != null) {
                this.callback = listener;
                failWithError(MatterErrorCode.ERROR_CODE_ILLEGAL_ARGUMENT,
                        "CommissioningParameters is empty");
            }
            return;
        }
        this.params = params;
        this.callback = listener;
    }


    /**
     * Starts the attempt. Input is checked in order, connect result, setup payload, then a
     * non-zero node id, and each failure ends the attempt with ILLEGAL_ARGUMENT before the bean,
     * pair log or countdown are set up. After that it registers the pending node id, starts the
     * pair log and the countdown, fills in a missing gateway id and hands control to
     * syncDeviceCache, whose callbacks carry the flow on.
     */
    public void commissionDevice() {
        ConnectResult connectResult = params.getConnectResult();
        if (connectResult == null) {
            L.w("thing_matter_pair ", "The discoveryResult is empty");
            failWithError(MatterErrorCode.ERROR_CODE_ILLEGAL_ARGUMENT, "discoveryResult is empty");
            return;
        }

        this.connectResult = connectResult;
        L.i(LOG_TAG, "commissionDevice: gwId : " + connectResult.gwId + ", param.gwId ：" + params
                .getGwId());

        SetupPayload setupPayload = params.getSetupPayload();
        if (setupPayload == null) {
            L.w(LOG_TAG, "The SetupPayload is empty");
            failWithError(MatterErrorCode.ERROR_CODE_ILLEGAL_ARGUMENT, "SetupPayload is empty");
            return;
        }
        this.setupPayload = setupPayload;

        // Cleared so conditions from an earlier run on this object are not reused; getCloudDevId
        // now returns null until fetchPairConditions stores new conditions.
        this.pairConditions = null;

        String matterDeviceUuid = connectResult.uuid;
        long matterDeviceNodeId = connectResult.nodeId;

        L.i("thing_matter_pair ",
                "[commissionDevice] matter device node id is: " + matterDeviceNodeId);
        // A node id of 0 is rejected, so later pairing calls, proxy lookups and cluster reads
        // always work with a non-zero node id.
        if (matterDeviceNodeId == 0) {
            L.e(LOG_TAG, "invalid nodeId");
            failWithError(MatterErrorCode.ERROR_CODE_ILLEGAL_ARGUMENT, "invalid nodeId");
            return;
        }

        matterDevice = new ThingMatterDeviceBean();
        matterDevice.setMatterDevUuid(matterDeviceUuid);
        matterDevice.setNodeId(matterDeviceNodeId);
        matterDevice.setThingProductId(connectResult.thingProductId);
        // Example: isThingMatter true gives access type 0 and false gives 1; the value 1 later
        // selects direct Wi-Fi pairing and the third-party activation paths.
        matterDevice.setAccessType(connectResult.isThingMatter ? 0 : 1);
        // The fabric id is set only when the controller manager has fabric info; otherwise the
        // bean keeps its default.
        FabricInfo fabricInfo = ChipDeviceControllerManager.getInstance().getFabricInfo();
        if (fabricInfo != null) {
            matterDevice.setFabricId(fabricInfo.fabricId);
        }
        matterDevice.setDeviceTypeEnum(connectResult.typeEnum);

        // Tells the controller manager which node is being commissioned before any pairing call
        // uses that node id.
        ChipDeviceControllerManager.getInstance().setPendingNodeId(matterDeviceNodeId);

        // The pair log is a shared singleton: token and stat type are set before configStatStart,
        // and later steps add vendor id, product id, discriminator and device uuid to the same
        // record.
        RecordPairLog pairMatterLog = RecordPairLog.INSTANCE;
        pairMatterLog.token = params.getToken();
        pairMatterLog.updateStatType(connectResult.isThingMatter);
        pairMatterLog.configStatStart();

        // The countdown runs for params.getTimeOut(); when it fires the attempt fails with
        // COMMISSION_DEVICE_TIMEOUT, and onActivatorSuccess and onError then return early because
        // isTimeout is true.
        CountdownUtil.INSTANCE.startCountdown(params.getTimeOut());
        CountdownUtil.INSTANCE.setCountdownListener(new CountdownUtil.CountdownListener() {
            @Override
            public void onTimeout() {
                failWithError(MatterErrorCode.COMMISSION_DEVICE_TIMEOUT,
                        "Activator out of time");
            }
        });

        String gwId = params.getGwId();
        // The connect result's gateway id wins and params supplies one only when the connect
        // result has none. Example: connect result gwId empty and params gwId g1 gives g1; when
        // both are set the connect result keeps its own value.
        if (TextUtils.isEmpty(connectResult.gwId) && !TextUtils.isEmpty(gwId)) {
            connectResult.gwId = params.getGwId();
        }

        syncDeviceCache();
        MatterNocChainIssuer.INSTANCE.setCommissioner(this);
        ThingMatterSupportImpl.getInstance().addListener(this);
    }

    /**
     * Only for Thread devices found over mDNS, collects the ids of Matter devices in the module's
     * device list that MatterDeviceCacheManager does not know yet and asks FabricInfoManager for
     * their fabric nodes before going on. Success and error both lead to dispatchByDeviceType, so
     * a failed lookup never stops pairing, and an empty set continues at once. Example: A (Matter,
     * cached), B (Matter, not cached), C (not Matter) gives the set {B}.
     */
    public final void syncDeviceCache() {
        Set<String> set = new HashSet<>();
        if (connectResult.discoveryType == ConnectResult.DiscoveryType.MDNS
                && connectResult.typeEnum == MatterDeviceTypeEnum.THREAD) {
            List<DeviceRespBean> devResps = ModuleBusiness.INSTANCE.getDeviceRespBeanList();
            if (devResps != null) {
                for (DeviceRespBean devResp : devResps) {
                    String devId = devResp.getDevId();
                    if (devResp.isMatter() && !TextUtils.isEmpty(devId)
                            && MatterDeviceCacheManager.getInstance()
                            .getMatterDeviceBean(devId) == null) {
                        set.add(devId);
                    }
                }
            }
        }
        L.i("thing_matter_pair ", "[compatWithCacheSync] refresh devList : " + set);
        if (!set.isEmpty()) {
            FabricInfoManager.getInstance().queryDeviceFabricNodes(set,
                    new IThingDataCallback<ArrayList<DeviceNodeBean>>() {
                        @Override
                        public void onSuccess(ArrayList<DeviceNodeBean> result) {
                            dispatchByDeviceType();
                        }

                        @Override
                        public void onError(String errorCode, String errorMessage) {
                            dispatchByDeviceType();
                        }
                    });
        } else {
            dispatchByDeviceType();
        }
    }

    /**
     * Non-Thread devices go straight to commissioning with no dataset; Thread devices first need
     * the gateway and BLE checks of fetchPairConditions.
     */
    public final void dispatchByDeviceType() {
        if (connectResult.typeEnum != MatterDeviceTypeEnum.THREAD) {
            commissionWithDataset(null);
        } else {
            fetchPairConditions();
        }
    }


    /**
     * Starts the actual pairing. STATUS_PAIR_CASE makes a later release close the controller and
     * BLE resources. The listener installed on the shared CommissioningSession drives the rest:
     * onReadCommissioningInfo stores ids, onSendNOC writes access control, onCommissioningComplete
     * moves on to cloud activation and onError ends the attempt. dataSet is used only by the
     * Thread pairing call and may be null.
     */
    public final void commissionWithDataset(String dataSet) {
        MatterConstants.currentStatus = MatterConstants.STATUS_PAIR_CASE;
        if (callback instanceof MatterActivatorExtCallback) {
            ((MatterActivatorExtCallback) callback).onCommissioningStatusUpdate(2);
        }
        L.i("thing_matter_pair ", "[PAIR_MATTER_ ] current status is: " + MatterConstants.STATUS_PAIR_CASE);

        CommissioningSession commissioningSession = CommissioningSession.getInstance();
        // Registers this object for activation results before pairing starts, so
        // onActivatorSuccess and onError of the activator manager are delivered here.
        ThingMatterActivatorManager.getInstance().setActivatorListener(this);

        commissioningSession.setListener(new ICompletionListener() {
            @Override
            public void onCommissioningComplete(long nodeId, int errorCode) {
                L.i("thing_matter_pair ", "The commissioning complete " + nodeId);
                CertifiedUtil.logDebug(LOG_TAG, "onCommissioningComplete");
                BluetoothHelper.INSTANCE.onNotifyChipConnectionClosed(0);

                checkVidForOldDevice(nodeId, new ValueCallback<String>() {
                    @Override
                    public void accept(String msg) {
                        L.i(LOG_TAG,
                                "checkVidForOldDeviceCompat msg:" + msg);
                        cloudActiveDevice(nodeId);
                    }
                });
            }

            @Override
            public void onDeviceAttestationFailed(long nodeId, long errorCode, int errorDetail) {
                if (callback != null) {
                    callback.onDeviceAttestationFailed(nodeId, errorCode, errorDetail);
                }
            }

            @Override
            public void onError(String code, String error) {
                recordPairFailure(code, error);
                failWithError(code, error);
            }

            @Override
            public void onReadCommissioningInfo(int vendorId, int productId, int wifiEndpointId,
                    int threadEndpointId) {
                L.i(LOG_TAG,
                        "onReadCommissioningInfo() called with: " + "vendorId = [" + vendorId + "], productId = ["
                                + productId + "], wifiEndpointId = [" + wifiEndpointId
                                + "], threadEndpointId = [" + threadEndpointId + "]");
                ThingCommissionMatterDevice.this.vendorId = vendorId;
                ThingCommissionMatterDevice.this.productId = productId;

                String vidStr = Integer.toString(vendorId);
                String pidStr = Integer.toString(ThingCommissionMatterDevice.this.productId);
                RecordPairLog pairMatterLog = RecordPairLog.INSTANCE;
                pairMatterLog.vendorId = vidStr;
                pairMatterLog.productId = pidStr;
                if (ThingCommissionMatterDevice.this.setupPayload != null) {
                    if (ThingCommissionMatterDevice.this.setupPayload.discriminator
                            != null) {
                        pairMatterLog.discriminator =
                                ThingCommissionMatterDevice.this.setupPayload.discriminator.value;
                    }
                }
            }

            @Override
            public void onSendNOC(long nodeId) {
                ChipDeviceController deviceController =
                        ChipDeviceControllerManager.getInstance().getController();
                if (deviceController == null) {
                    failWithError(MatterErrorCode.COMMISSION_FAILED,
                            "DeviceController is illegal");
                    return;
                }

                if (callback instanceof MatterActivatorExtCallback) {
                    ((MatterActivatorExtCallback) callback).onCommissioningStatusUpdate(3);
                }

                // This pointer refers to the device still being commissioned and is the proxy the
                // ACL write in grantAclToGateway goes through.
                long deviceProxy = deviceController.getDeviceBeingCommissionedPointer(nodeId);
                String gwId = connectResult.gwId;
                if (ThingCommissionMatterDevice.this.params.getConnectResult().isThingMatter) {
                    grantAclToGateway(deviceProxy, gwId);
                } else {
                    ThingMatterActivatorManager.getInstance().setAccessControlGranted(false);
                }
            }
        });

        long nodeId = matterDevice.getNodeId();
        // Devices found over mDNS are already on the network, so whatever their type they are
        // paired over IP with the discriminator and pin code of the setup payload, and dataSet is
        // not used.
        if (connectResult.discoveryType == ConnectResult.DiscoveryType.MDNS) {
            commissioningSession.pairWithAttestation(nodeId,
                    connectResult.ipAddress,
                    connectResult.port,
                    setupPayload.discriminator.value,
                    setupPayload.setupPinCode);
            return;
        }

        switch (connectResult.typeEnum) {
            case WIFI:
                // Wi-Fi over BLE: devices with access type 1 that are not flagged isThingMatter
                // get the network credentials at once; the others first get an activation token
                // written, and credentials follow only if that write returns 0.
                if (matterDevice.getAccessType() == 1 && !connectResult.isThingMatter) {
                    commissioningSession.pairWifi(params.getSsid(),
                            params.getPassword(),
                            nodeId);
                } else {
                    L.i("thing_matter_pair ", "start write wifi token to device");
                    String token = params.getToken();
                    long deviceProxy = ChipDeviceControllerManager.getInstance().getController()
                            .getDeviceBeingCommissionedPointer(nodeId);
                    // Builds the token payload by string concatenation. Example: token abc with
                    // node id 255 gives {"t":"abc","n":"ff"}, the node id in lower-case hex
                    // without padding.
                    String parseTokenJson = "{\"t\":" + "\"" + token + "\"" + ","
                            + "\"n\":" + "\"" + Long.toHexString(nodeId) + "\"" + "}";
                    L.i("thing_matter_pair ", "write active token attribute for node: " + Long.toHexString(nodeId));
                    int writeActiveToken =
                            ThingMatterController.INSTANCE.writeActiveToken(deviceProxy, parseTokenJson);
                    // A non-zero result from writeActiveToken ends the attempt with code 10001,
                    // and the Wi-Fi credentials are never sent.
                    if (writeActiveToken == 0) {
                        L.i("thing_matter_pair ", "writeActiveToken onSuccess ");
                        commissioningSession.pairWifi(params.getSsid(),
                                params.getPassword(),
                                nodeId);
                    } else {
                        L.w("thing_matter_pair ", "writeActiveToken error: " + writeActiveToken);
                        failWithError("10001",
                                "write token error");
                    }
                }
                break;
            case THREAD:
                // Thread pairing takes the dataset chosen by checkThreadDataset, which for a
                // device found over BLE comes from the gateway's network info.
                commissioningSession.pairThread(dataSet, nodeId);
                break;
            default:
                break;
        }
    }

    /**
     * Ends the attempt with an error. The callback hears it once and is cleared. If the BLE active
     * flow already created a cloud device, which a non-empty getCloudDevId shows, that device is
     * removed and the id cleared. The failure is also recorded in MatterCacheWrapper and broadcast
     * through ThingMatterSupportImpl, and release runs last, so the controller is closed too
     * whenever the shared status shows a step in progress.
     */
    public void failWithError(String errorCode, String errorMessage) {
        if (callback != null) {
            callback.onError(errorCode, errorMessage);
            callback = null;
        }

        if (!TextUtils.isEmpty(getCloudDevId())) {
            if (connectResult != null) {
                // BLE auth is removed from the node only when a connect result exists; removing
                // the cloud device does not depend on it.
                MatterClustersOperate.removeBleAuthFromDevice(connectResult.nodeId, null);
            }
            ThingMatterActivatorManager.getInstance().removeDeviceAfterCommissionFail(getCloudDevId());
            setCloudDevId(null);
        }
        MatterCacheWrapper.getInstance().recordCommissionFail();

        ThingMatterSupportImpl.getInstance().sendCommissioningError(errorCode);
        release();
    }

    /**
     * Frees what belongs to this attempt. Callback, params, countdown, cloud devId and the support
     * listener are always reset. The controller is closed and BLE resources released only when the
     * shared status shows a step in progress, and the activator manager is released only for
     * STATUS_CONFIG_CLOUD. The status is set to STATUS_NONE before closing, so a second call skips
     * that part. Example: STATUS_PAIR_CASE closes the controller but keeps the activator manager.
     */
    public final void release() {
        if (callback != null) {
            callback = null;
        }
        if (params != null) {
            params = null;
        }
        CountdownUtil.INSTANCE.stopCountdown();
        setCloudDevId(null);
        ThingMatterSupportImpl.getInstance().removeListener(this);

        L.i("thing_matter_pair ", "[release ] current status is: " + MatterConstants.currentStatus);
        if (!TextUtils.isEmpty(MatterConstants.currentStatus) && !TextUtils.equals(MatterConstants.currentStatus,
                MatterConstants.STATUS_NONE)) {
            boolean configuringCloud = TextUtils.equals(MatterConstants.currentStatus, MatterConstants.STATUS_CONFIG_CLOUD);
            MatterConstants.currentStatus = MatterConstants.STATUS_NONE;
            ChipDeviceController controller = ChipDeviceControllerManager.getInstance().getController();
            // With no controller it returns here, leaving BLE resources and the activator manager
            // untouched even though the status has already been reset.
            if (controller == null) {
                L.e(LOG_TAG, "ChipDeviceController is empty");
                return;
            }
            controller.close();
            BleServiceConnectManager.INSTANCE.releaseConnectResource();
            if (configuringCloud) {
                ThingMatterActivatorManager.getInstance().release();
            }
        }
    }

    @Override
    public void onActivatorSuccess(DeviceBean deviceBean) {
        L.i("thing_matter_pair ", "---activator success--- " + deviceBean.getDevId());
        if (CountdownUtil.INSTANCE.isTimeout()) {
            return;
        }
        matterDevice.setDevId(deviceBean.getDevId());

        saveActiveDevice(deviceBean, matterDevice);

        if (callback != null) {
            L.i("thing_matter_pair ", "---commission finish--- " + deviceBean.getDevId());
            callback.onActivatorSuccess(deviceBean);
            callback = null;
        }

        // The node id is sent as a decimal string; example: node id 4660 goes out as 4660, not in
        // hex.
        ThingMatterSupportImpl.getInstance().sendCommissioningComplete(String.valueOf(connectResult.nodeId));

        RecordPairLog.INSTANCE.deviceUuid = deviceBean.getUuid();
        recordPairSuccess();
        release();
    }

    @Override
    public void onError(String errorCode, String errorMessage) {
        L.i("thing_matter_pair ", "activator fail " + errorMessage);
        if (CountdownUtil.INSTANCE.isTimeout()) {
            return;
        }

        CountdownUtil.INSTANCE.stopCountdown();
        failWithError(errorCode, errorMessage);
        recordPairFailure(errorCode, errorMessage);
    }

    @Override
    public void onConnectionsFinished() {
        L.i(LOG_TAG, "onMatterSupportFinish: ");
    }

    @Override
    public void onDeviceFailed(String code, String msg) {
        L.e(LOG_TAG, "onMatterSupportFail() called with: code = [" + code + "], msg = [" + msg + "]");
        failWithError(code, msg);
    }

    /**
     * Collects what the Thread decision tree in fetchPairConditions needs and hands it to the
     * callback parameter, which here shadows the callback field. For BLE discovery, Thread BLE
     * support and BLE activation come from feature flags 3 and 7 of the advertised feature info,
     * and activation counts only when Thread BLE is supported; for other discovery the device
     * itself is asked. When a gateway id is known its network info is fetched before the callback
     * runs; otherwise the conditions are delivered as they are.
     */
    public final void buildPairConditions(IThingResultCallback<ThreadPairConditions> callback) {
        ThreadPairConditions conditions = new ThreadPairConditions();
        conditions.gwId = this.connectResult.gwId;
        conditions.isFoundByBle = this.connectResult.discoveryType
                == ConnectResult.DiscoveryType.BLE;
        conditions.isThingCloudActivated = this.connectResult.thingActive;
        // Non-null only when a device with this uuid is known and belongs to the space being
        // paired into.
        conditions.sameSpaceDeviceDevId = findDevIdByUuid(this.connectResult.uuid);

        if (this.connectResult.discoveryType == ConnectResult.DiscoveryType.BLE) {
            boolean isThreadDev = this.connectResult.typeEnum == MatterDeviceTypeEnum.THREAD
                    && this.connectResult.featureInfo.isFlagValueEnable(3);
            conditions.isThreadBle = isThreadDev;
            conditions.isBleActivated = isThreadDev
                    && this.connectResult.featureInfo.isFlagValueEnable(7);
            if (TextUtils.isEmpty(conditions.gwId)) {
                callback.onSuccess(conditions);
            } else {
                fetchNetworkInfo(conditions, callback);
            }
        } else {
            // The status read from the device maps 1 to Thread BLE support without activation and
            // 2 to both; any other value gives neither. Example: 2 sets isThreadBle and
            // isBleActivated, 0 leaves both false.
            MatterClustersOperate.fetchThreadBleActiveStatus(this.connectResult.nodeId,
                    new ValueCallback<Integer>() {
                        @Override
                        public void accept(Integer result) {
                            conditions.isThreadBle = result.intValue() == 1
                                    || result.intValue() == 2;
                            conditions.isBleActivated = result.intValue() == 2;
                            if (TextUtils.isEmpty(conditions.gwId)) {
                                callback.onSuccess(conditions);
                            } else {
                                fetchNetworkInfo(conditions, callback);
                            }
                        }
                    });
        }
    }

    /**
     * Looks up the device with this uuid and returns its devId only if its owner id equals the
     * target space id written as a decimal string. Example: space id 42 matches owner 42, while
     * owner 420 or no device gives null. Reads params, so it must run before release.
     */
    public final String findDevIdByUuid(String uuid) {
        if (TextUtils.isEmpty(uuid)) {
            return null;
        }
        DeviceRespBean devResp = ModuleBusiness.INSTANCE.getDeviceRespBeanByUuid(uuid);
        if (devResp != null
                && TextUtils.equals(String.valueOf(params.getSpaceId()), devResp.getOwnerId())) {
            return devResp.getDevId();
        }
        return null;
    }

    /**
     * Adds gateway network info to the conditions. isGwSupportThread comes from the bean's
     * cloud-bind flag and the bean is kept so checkThreadDataset can use its dataset; a query
     * error fails the whole build with the query's code.
     */
    public final void fetchNetworkInfo(ThreadPairConditions conditions,
            IThingResultCallback<ThreadPairConditions> callback) {
        queryDataset(this.connectResult.gwId, new IThingDataCallback<ThreadNetworkInfoBean>() {
            @Override
            public void onSuccess(ThreadNetworkInfoBean result) {
                conditions.isGwSupportThread = result.isCloudBind();
                conditions.networkInfoBean = result;
                callback.onSuccess(conditions);
            }

            @Override
            public void onError(String errorCode, String errorMessage) {
                callback.onError(errorCode, errorMessage);
            }
        });
    }

    /**
     * Thread entry point. findLocalGateway runs first so a suitable gateway can fill
     * connectResult.gwId before the conditions are built. The success handler walks a decision
     * tree over BLE support, BLE activation, discovery channel, cloud activation, space and
     * gateway support; apart from the early return after release, each leaf either fails through
     * clearAclAndFail, continues with checkThreadDataset or starts the BLE active flow. Any error
     * while building the conditions fails through clearAclAndFail.
     */
    public final void fetchPairConditions() {
        findLocalGateway();
        buildPairConditions(new IThingResultCallback<ThreadPairConditions>() {
            @Override
            public void onSuccess(ThreadPairConditions conditions) {
                L.i(LOG_TAG, "fetchThreadPairConditions success : " + conditions);
                // A null params means release already ran, for example after the countdown fired,
                // so the late result is dropped.
                if (ThingCommissionMatterDevice.this.params == null) {
                    return;
                }
                ThingCommissionMatterDevice.this.pairConditions = conditions;
                conditions.isAttachToMatter = ThingCommissionMatterDevice.this.params.isAttachToMatter();
                if (conditions.isThreadBle) {
                    if (conditions.isBleActivated) {
                        // Already BLE-activated and found over BLE: the device can continue only
                        // in the attach-to-Matter flow, and only when the gateway supports Thread
                        // and the BLE activation is in the same space, in which case useATM is
                        // set. The error code tells a missing gateway apart from one that cannot
                        // take the device.
                        if (conditions.isFoundByBle) {
                            L.i(LOG_TAG, " ble channel, thread ble already " +
                                    "bind, isAttachToMatter: " + conditions.isAttachToMatter + ",forGwSupportThread:" +
                                    conditions.isGwSupportThread + ",gwId: " + conditions.gwId);
                            if (!conditions.isAttachToMatter) {
                                clearAclAndFail(MatterErrorCode.THREAD_BLE_ACTIVE_ALREADY_BIND,
                                        "The device is already bind, and not attachToMatter flow");
                            } else {
                                if (!conditions.isGwSupportThread || !conditions.isSameSpaceBleActivated()) {
                                    String code = TextUtils.isEmpty(conditions.gwId) ? MatterErrorCode.THREAD_BLE_ACTIVE_ALREADY_BIND : MatterErrorCode.THREAD_BLE_BIND_GW_NOT_SUPPORT;
                                    clearAclAndFail(code,
                                            "The device is already bind,start attachToMatter,but gw not available ，devId = " + conditions.sameSpaceDeviceDevId);
                                } else {
                                    conditions.useATM = true;
                                    checkThreadDataset(conditions);
                                }
                            }
                        } else {
                            // BLE-activated but found over mDNS. A cloud-activated device
                            // continues only if its BLE activation is not in this space. A device
                            // that is not cloud-activated continues in the same space only with a
                            // Thread-capable gateway, setting useATM, and outside the space only
                            // when there is no gateway at all.
                            if (conditions.isThingCloudActivated) {
                                if (conditions.isSameSpaceBleActivated()) {
                                    clearAclAndFail(MatterErrorCode.THREAD_BLE_ACTIVE_ALREADY_BIND,
                                            "Same space,The device ble & thread is already bind:");
                                } else {
                                    checkThreadDataset(conditions);
                                }
                            } else {
                                if (conditions.isSameSpaceBleActivated()) {
                                    if (conditions.isGwSupportThread) {
                                        conditions.useATM = true;
                                        checkThreadDataset(conditions);
                                    } else {
                                        clearAclAndFail(
                                                MatterErrorCode.THREAD_BLE_ACTIVE_ALREADY_BIND,
                                                "Same space,The device ble cloud is already bind:");
                                    }
                                } else {
                                    if (TextUtils.isEmpty(conditions.gwId)) {
                                        checkThreadDataset(conditions);
                                    } else {
                                        clearAclAndFail(
                                                MatterErrorCode.THREAD_BLE_ACTIVE_ALREADY_BIND,
                                                "The device ble cloud is already bind:");
                                    }
                                }
                            }
                        }
                    } else {
                        // BLE support without activation. The cloud BLE activation flow applies
                        // when found over BLE with no gateway or a Thread-capable one, or when
                        // found over mDNS with a Thread-capable gateway, its network info and no
                        // cloud activation. Example: BLE with empty gwId gives bleChannelNewFlow
                        // true; mDNS with a Thread-capable gateway but cloud activation gives
                        // false for both, so plain checkThreadDataset follows.
                        boolean bleChannelNewFlow = conditions.isFoundByBle
                                && (TextUtils.isEmpty(conditions.gwId)
                                || conditions.isGwSupportThread);
                        boolean mdnsChannelNewFlow = !conditions.isFoundByBle
                                && conditions.isGwSupportThread
                                && !conditions.isThingCloudActivated
                                && conditions.networkInfoBean != null;
                        L.i(LOG_TAG, "prepareForThreadCommissioning: bleChannelNewFlow: " + bleChannelNewFlow
                                + ", mdnsChannelNewFlow: " + mdnsChannelNewFlow);
                        if (bleChannelNewFlow || mdnsChannelNewFlow) {
                            long spaceId = ThingCommissionMatterDevice.this.params.getSpaceId();
                            startBleActiveCommissioning(spaceId, new IResultCallback() {
                                @Override
                                public void onError(String code, String error) {
                                    clearAclAndFail(code, error);
                                }

                                @Override
                                public void onSuccess() {
                                    // Without a gateway or its network info Thread pairing cannot
                                    // go on, so the device's commissioning flow is stopped, BLE
                                    // resources are released and the device is activated over BLE
                                    // with the cloud devId from startBleActiveCommissioning. Both
                                    // results of the stop call lead to that same activation, with
                                    // this object set again as the activator listener first.
                                    if (TextUtils.isEmpty(conditions.gwId) || conditions.networkInfoBean == null) {
                                        MatterClustersOperate.stopCommissioningFlow(connectResult.nodeId,
                                                new IThingResultCallback<Boolean>() {
                                                    @Override
                                                    public void onSuccess(Boolean result) {
                                                        BleServiceConnectManager.INSTANCE.releaseConnectResource();
                                                        ThingMatterActivatorManager.getInstance().setActivatorListener(ThingCommissionMatterDevice.this);
                                                        ThingMatterActivatorManager.getInstance().activateBleDevice(spaceId, getCloudDevId());
                                                    }

                                                    @Override
                                                    public void onError(String code, String error) {
                                                        BleServiceConnectManager.INSTANCE.releaseConnectResource();
                                                        ThingMatterActivatorManager.getInstance().setActivatorListener(ThingCommissionMatterDevice.this);
                                                        ThingMatterActivatorManager.getInstance().activateBleDevice(spaceId, getCloudDevId());
                                                    }
                                                });
                                    } else {
                                        checkThreadDataset(conditions);
                                    }
                                }
                            });
                        } else {
                            checkThreadDataset(conditions);
                        }
                    }
                } else {
                    checkThreadDataset(conditions);
                }
            }

            @Override
            public void onError(String errorCode, String errorMessage) {
                L.e(LOG_TAG, "fetchThreadPairConditions onError: " + errorCode + " : " + errorMessage);
                clearAclAndFail(errorCode, errorMessage);
            }
        });
    }

    /**
     * Delegates to the stored pair conditions and so is null until fetchPairConditions has stored
     * them; its value is the device id used when binding a Thread device to the gateway.
     */
    public final String getBindGwDeviceId() {
        if (this.pairConditions != null) {
            return this.pairConditions.getDeviceIdForBindGw();
        }
        return null;
    }

    /**
     * The cloud devId created by startBleActiveCommissioning; failWithError uses its presence to
     * decide whether a cloud device must be removed.
     */
    public final String getCloudDevId() {
        if (this.pairConditions != null) {
            return this.pairConditions.cloudNewDeviceDevId;
        }
        return null;
    }

    /**
     * Has no effect while pairConditions is null, so an id set before fetchPairConditions stores
     * the conditions is not kept.
     */
    public void setCloudDevId(String value) {
        if (this.pairConditions != null) {
            this.pairConditions.cloudNewDeviceDevId = value;
        }
    }

    /**
     * Before failing, asks the device at the current node id to stop its commissioning flow,
     * passing no callback, so the result is not awaited; without a connect result only the failure
     * is reported.
     */
    public final void clearAclAndFail(String errorCode, String errorMessage) {
        if (connectResult != null) {
            MatterClustersOperate.stopCommissioningFlow(connectResult.nodeId, null);
        }
        failWithError(errorCode, errorMessage);
    }

    /**
     * Writes an access control list through the device proxy, naming the gateway's node id when
     * the gateway is in MatterDeviceCacheManager; if it is not, the list is written empty. The
     * granted flag is set false first and true only when the write succeeds. A write error is
     * logged and ends the attempt with ACL_FAILED.
     */
    public final void grantAclToGateway(long deviceProxy, String gwId) {
        ThingMatterActivatorManager.getInstance().setAccessControlGranted(false);
        ThingMatterDeviceBean bean = MatterDeviceCacheManager.getInstance()
                .getMatterDeviceBean(gwId);
        ArrayList<Long> nodeIds = new ArrayList<>();
        if (bean != null) {
            nodeIds.add(bean.getNodeId());
        }
        MatterClustersOperate.writeAccessControlList(deviceProxy, nodeIds,
                new ChipClusters.DefaultClusterCallback() {
                    @Override
                    public void onError(Exception error) {
                        L.i("thing_matter_pair ",
                                "Access control ACL error：" + error.getMessage());
                        recordPairFailure(MatterErrorCode.ACL_FAILED,
                                error.getMessage());
                        failWithError(MatterErrorCode.ACL_FAILED, error.getMessage());
                    }

                    @Override
                    public void onSuccess() {
                        ThingMatterActivatorManager.getInstance().setAccessControlGranted(true);
                        L.i("thing_matter_pair ", "Access control ACL success");
                    }
                });
    }

    /**
     * Decides how the activated device is kept. Thread devices under an available gateway and
     * low-power products are not kept as direct Matter devices: the local connection is dropped
     * and the ACL refreshed. All others are added to the Matter device set and get fabric name and
     * ACL written, now or once online. A device that is itself a gateway also saves its dataset,
     * whichever branch ran.
     */
    public final void saveActiveDevice(DeviceBean bean, ThingMatterDeviceBean matter) {
        long matterDeviceNodeId = matter.getNodeId();
        String productId = bean.getProductId();
        String devId = bean.getDevId();
        boolean isThreadUnderGw = ModuleBusiness.INSTANCE.isThreadUnderAvailableGw(bean);
        boolean isLowPower = ModuleBusiness.INSTANCE.isLowPower(productId);
        if (isThreadUnderGw || isLowPower) {
            L.i("thing_matter_pair ", "low power device or thread under gw, " +
                    "do not save active device info isThreadUnderGw： " + isThreadUnderGw +
                    " isLowPower: " + isLowPower);
            ThingMatterDeviceConnectManager.INSTANCE.disconnect(devId);
            FabricInfoManager.getInstance().refreshDeviceAcl(devId);
        } else {
            L.i("thing_matter_pair ", "save active device info, and write fabric name and acl");
            FabricInfoManager.getInstance().addDeviceToMatter(bean, matter);
            writeFabricNameAndAcl(bean, matterDeviceNodeId);
        }
        if (ModuleBusiness.INSTANCE.isThingGateway(bean)) {
            DatasetManagerInstance.INSTANCE.saveDataset(devId);
        }
    }


    /**
     * Moves to the cloud step; STATUS_CONFIG_CLOUD makes release also release the activator
     * manager. activationType is 2 for mDNS discovery of anything but ON_NETWORK and 1 otherwise.
     * Example: mDNS Wi-Fi gives 2, BLE Thread gives 1, mDNS ON_NETWORK gives 1. The branches are
     * checked in order, so access type 1 always takes third-party activation, even for Thread
     * devices.
     */
    public final void cloudActiveDevice(long nodeId) {
        int activationType;
        MatterConstants.currentStatus = MatterConstants.STATUS_CONFIG_CLOUD;
        if (callback instanceof MatterActivatorExtCallback) {
            ((MatterActivatorExtCallback) callback).onCommissioningStatusUpdate(4);
        }
        L.i("thing_matter_pair ",
                "[PAIR_MATTER_ ] current status is: " + MatterConstants.STATUS_CONFIG_CLOUD);
        if (connectResult.discoveryType == ConnectResult.DiscoveryType.MDNS
                && connectResult.typeEnum != MatterDeviceTypeEnum.ON_NETWORK) {
            activationType = 2;
        } else {
            activationType = 1;
        }

        String gwId = connectResult.gwId;
        L.i(LOG_TAG, "cloudActiveDevice discoveryType:" + connectResult.discoveryType
                + " , thingActive: " + connectResult.thingActive + ",vid:" + vendorId + ",tcas: " +
                connectResult.containTCAS + ",access:" + matterDevice.getAccessType() + ",type:" +
                matterDevice.getDeviceTypeEnum() + ",thirdPid:" + matterDevice.getThingProductId() + ", " +
                "gwId :" + gwId);
        if (matterDevice.getAccessType() == 1) {
            activateThirdDevice(connectResult.typeEnum, activationType, gwId);
        } else if (connectResult.discoveryType == ConnectResult.DiscoveryType.MDNS
                && connectResult.thingActive) {
            // An mDNS device marked thingActive, which checkVidForOldDevice may have set just
            // before, is also activated as a third-party device.
            activateThirdDevice(connectResult.typeEnum, activationType, gwId);
        } else if (matterDevice.getDeviceTypeEnum() == MatterDeviceTypeEnum.THREAD) {
            L.i("thing_matter_pair ", "Thread device onCommissioningComplete");
            // A Thread device without a gateway is activated as a third-party device; with one it
            // is bound through the gateway.
            if (TextUtils.isEmpty(gwId)) {
                activateThirdDevice(connectResult.typeEnum, activationType, gwId);
            } else {
                activateThreadViaGateway(gwId, params.getSpaceId(), nodeId, connectResult.uuid);
            }
        } else {
            // Wi-Fi devices paired over BLE reach here with access type 0, so their token was
            // written before the credentials were sent and only the activation status is checked
            // by token. Other devices get the token written now, with this object passed to
            // MatterDeviceActivatorImpl.
            if (matterDevice.getDeviceTypeEnum() == MatterDeviceTypeEnum.WIFI && connectResult.discoveryType != ConnectResult.DiscoveryType.MDNS) {
                String token = params.getToken();
                ThingMatterActivatorManager.getInstance().checkDeviceActiveStatus(token);
            } else {
                L.i("thing_matter_pair ", "start write token to device");
                String token = params.getToken();
                MatterClustersOperate.writeActiveToken(token, nodeId,
                        new MatterDeviceActivatorImpl(token, this));
            }
        }
    }

    /**
     * Binds a Thread device to its gateway in the cloud, passing vendorId from
     * onReadCommissioningInfo, the bind device id from the pair conditions and the timeout. A
     * cached gateway bean is enough to bind at once. Otherwise the gateway's fabric node is
     * queried first, an empty result fails with FETCH_GATEWAY_NODE_ID_ERROR, and the returned
     * nodes serve only as that check.
     */
    public final void activateThreadViaGateway(String gwId, long spaceId, long nodeId, String uuid) {
        L.i("thing_matter_pair ", "start thread matter device active. gwId is: " + gwId);
        ThingMatterDeviceBean gwDev = MatterDeviceCacheManager.getInstance()
                .getMatterDeviceBean(gwId);

        if (gwDev != null) {
            L.i("thing_matter_pair ", "get device parent id success node id is: " + gwDev.getNodeId());
            ThingMatterActivatorManager.getInstance().bindThreadDeviceToGw(vendorId, getBindGwDeviceId(),
                    spaceId, gwId, nodeId, uuid, params.getTimeOut());
        } else {
            Set<String> gwIdFilter = new HashSet<>();
            gwIdFilter.add(gwId);
            FabricInfoManager.getInstance().queryDeviceFabricNodes(gwIdFilter,
                    new IThingDataCallback<ArrayList<DeviceNodeBean>>() {
                        @Override
                        public void onSuccess(ArrayList<DeviceNodeBean> result) {
                            if (result.size() == 0) {
                                L.i("thing_matter_pair ", "get gateway device node id fail ");
                                failWithError(MatterErrorCode.FETCH_GATEWAY_NODE_ID_ERROR,
                                        "fetch gateway nodeId failed");
                            } else {
                                ThingMatterActivatorManager activatorManager =
                                        ThingMatterActivatorManager.getInstance();
                                activatorManager.bindThreadDeviceToGw(vendorId,
                                        getBindGwDeviceId(),
                                        spaceId,
                                        gwId,
                                        nodeId,
                                        uuid,
                                        params.getTimeOut());
                            }
                        }

                        @Override
                        public void onError(String errorCode, String errorMessage) {
                            L.i("thing_matter_pair ", "get device parent id fail " + errorMessage);
                            recordPairFailure(errorCode, errorMessage);
                            failWithError(errorCode, errorMessage);
                        }
                    });
        }
    }

    /**
     * Third-party activation. STATUS_TRIPARTITE_CONFIG_CLOUD counts as in progress for release but
     * does not trigger the activator manager release. Ids, space id and discriminator are captured
     * before the asynchronous connect. Once a connected pointer exists, basic info with empty
     * version and name and a zero power source feature map goes to checkProductAndActivate; a
     * connection failure ends the attempt with COMMISSION_FAILED.
     */
    public final void activateThirdDevice(MatterDeviceTypeEnum typeEnum, int activationType, String gwId) {
        CertifiedUtil.logDebug(LOG_TAG, "thirdDevice activation start");
        MatterConstants.currentStatus = MatterConstants.STATUS_TRIPARTITE_CONFIG_CLOUD;
        L.i(LOG_TAG, "[PAIR_MATTER_ ] current status is: " + MatterConstants.STATUS_TRIPARTITE_CONFIG_CLOUD);
        String vidStr = Integer.toString(vendorId);
        String pidStr = Integer.toString(productId);
        long spaceId = this.params.getSpaceId();
        int discriminator = this.setupPayload.discriminator.value;

        ThingMatterDeviceConnectManager.INSTANCE.getConnectedDevicePointer(
                matterDevice.getFabricId(), matterDevice.getNodeId(),
                new ConnectedDeviceCallback() {

                    @Override
                    public void onConnectionFailure(long nodeId, String error) {
                        L.e("thing_matter_pair ", "getConnectedDevicePointer error: " + error);
                        failWithError(MatterErrorCode.COMMISSION_FAILED, error);
                    }

                    @Override
                    public void onDeviceConnected(long devicePointer) {
                        MatterClustersOperate.PartsBasicInfo basicInfo = new MatterClustersOperate.PartsBasicInfo();
                        basicInfo.version = "";
                        basicInfo.name = "";
                        basicInfo.powerSourceFeatureMap = 0L;

                        checkProductAndActivate(basicInfo, typeEnum, devicePointer, vidStr, pidStr,
                                spaceId, activationType, discriminator, gwId,
                                matterDevice.getNodeId());

                    }
                });
    }

    /**
     * Finds the cloud product for the device and activates it. Devices with access type 1 have
     * their endpoint tree read and sent to checkProductInfo; others use the product id already
     * known or look it up by uuid. Each failure after the connection removes the controller's
     * fabric from the device through devicePointer and then ends the attempt. threadTypeCode is
     * derived from typeEnum once, up front.
     */
    public final void checkProductAndActivate(MatterClustersOperate.PartsBasicInfo partsBasicInfo,
            MatterDeviceTypeEnum typeEnum,
            long devicePointer, String vidStr,
            String pidStr,
            long spaceId, int activationType, int discriminator, String gwId,
            long deviceNodeId) {
        int threadTypeCode = MatterClustersOperate.getNetworkTypeCode(typeEnum);
        endpointsReported = false;
        if (matterDevice.getAccessType() == 1) {
            MatterClustersOperate.readEndpointList(deviceNodeId, devicePointer,
                    new IThingResultCallback<List<Endpoint>>() {
                        @Override
                        public void onSuccess(List<Endpoint> result) {
                            if (endpointsReported) {
                                L.i(LOG_TAG, "alreadyReported, return");
                                return;
                            }
                            endpointsReported = true;
                            // Each endpoint is sorted by the first flag that holds, root node,
                            // then aggregator, then bridged node, keyed by its id as a string with
                            // its parts list, and every endpoint also goes into the id map.
                            // Example: 0 root with parts [1,2], 1 aggregator with [2], 2 bridged
                            // gives root {0:[1,2]}, aggregators {1:[2]}, a bridged entry for 2 and
                            // a map with keys 0, 1 and 2.
                            if (result != null && !result.isEmpty()) {
                                EndpointRelation relations = new EndpointRelation();
                                Map<String, Endpoint> endpointMap = new HashMap<>();
                                for (Endpoint endpoint : result) {
                                    if (endpoint.getRootNode()) {
                                        relations.getRoot().put(String.valueOf(endpoint.getId()),
                                                endpoint.getPartsList());
                                    } else if (endpoint.getAggregator()) {
                                        relations.getAggregators().put(String.valueOf(endpoint.getId()),
                                                endpoint.getPartsList());
                                    } else if (endpoint.getBridgedNode()) {
                                        relations.getBridgedNodes().put(String.valueOf(endpoint.getId()),
                                                endpoint.getPartsList());
                                    }
                                    endpointMap.put(String.valueOf(endpoint.getId()), endpoint);
                                }

                                relations.setEndpointMap(endpointMap);
                                String relationsStr = JSON.toJSONString(relations);
                                L.i(LOG_TAG, "relations: " + relationsStr);

                                MatterModel matterModel = new MatterModel();
                                matterModel.checkProductInfo(vidStr, pidStr, relationsStr, "",
                                        new IThingResultCallback<MatterProductInfoBean>() {
                                            @Override
                                            public void onSuccess(MatterProductInfoBean bean) {
                                                // An empty product id in the check result removes
                                                // the fabric and fails with PID_NOT_EXIST.
                                                if (TextUtils.isEmpty(bean.getProductId())) {
                                                    L.w("thing_matter_pair ",
                                                            "The productId is empty third " +
                                                                    "device activation error.");
                                                    MatterClustersOperate.removeMatterFabric(
                                                            devicePointer);
                                                    failWithError(
                                                            MatterErrorCode.PID_NOT_EXIST,
                                                            "The productId is empty third device " +
                                                                    "activation " + "error.");
                                                    return;
                                                }
                                                matterDevice.setThingProductId(bean.getProductId());

                                                // The task id is wrapped as {"taskId":...} and
                                                // passed to both the retried product check and
                                                // activation.
                                                Map checkTaskData = new HashMap();
                                                checkTaskData.put("taskId", bean.getTaskId());
                                                String checkTaskDataJson =
                                                        JSON.toJSONString(checkTaskData);
                                                // A product already created is activated at once;
                                                // otherwise ProductChecker retries the check and
                                                // activation follows only its success.
                                                if (bean.isProductCreateSuccess()) {
                                                    L.i("thing_matter_pair ",
                                                            "this product already creates " +
                                                                    "success, go to active");
                                                    ThingMatterActivatorManager.getInstance()
                                                            .activateThirdMatterDevice(spaceId,
                                                                    threadTypeCode,
                                                                    partsBasicInfo,
                                                                    activationType,
                                                                    pidStr,
                                                                    vidStr,
                                                                    discriminator,
                                                                    matterDevice,
                                                                    devicePointer,
                                                                    gwId,
                                                                    checkTaskDataJson);
                                                } else {
                                                    ProductChecker checker = new ProductChecker();
                                                    checker.checkProductWithRetry(
                                                            bean.getProductId(),
                                                            checkTaskDataJson,
                                                            new IThingDataCallback<Boolean>() {
                                                                @Override
                                                                public void onSuccess(
                                                                        Boolean result) {
                                                                    L.i("thing_matter_pair ",
                                                                            "checkProduct success");
                                                                    ThingMatterActivatorManager.getInstance()
                                                                            .activateThirdMatterDevice(spaceId,
                                                                                    threadTypeCode,
                                                                                    partsBasicInfo,
                                                                                    activationType,
                                                                                    pidStr,
                                                                                    vidStr,
                                                                                    discriminator,
                                                                                    matterDevice,
                                                                                    devicePointer,
                                                                                    gwId,
                                                                                    checkTaskDataJson);
                                                                }

                                                                @Override
                                                                public void onError(
                                                                        String errorCode,
                                                                        String errorMessage) {
                                                                    L.e("thing_matter_pair ",
                                                                            "checkProductWithRetry " +
                                                                                    "code: " + errorCode + " error: " + errorMessage);
                                                                    MatterClustersOperate.removeMatterFabric(
                                                                            devicePointer);
                                                                    failWithError(errorCode,
                                                                            errorMessage);
                                                                }
                                                            });
                                                }
                                            }

                                            @Override
                                            public void onError(String errorCode,
                                                    String errorMessage) {
                                                L.e("thing_matter_pair ",
                                                        "readEndpoint error: " + errorCode + " " +
                                                                errorMessage);
                                                MatterClustersOperate.removeMatterFabric(
                                                        devicePointer);
                                                failWithError(errorCode, errorMessage);
                                            }
                                        });
                            }
                        }

                        @Override
                        public void onError(String errorCode, String errorMessage) {
                            L.e(LOG_TAG, "readDeviceInfo onError: " + errorMessage);
                            MatterClustersOperate.removeMatterFabric(devicePointer);
                            failWithError(errorCode, errorMessage);
                        }
                    });
        } else {
            // Path for access type 0: if the connect result gave no product id, it is looked up by
            // the device uuid. An empty result and a lookup error both fail with PID_NOT_EXIST,
            // the error case passing the lookup's code as the message. Task data is empty on this
            // path.
            if (TextUtils.isEmpty(matterDevice.getThingProductId())) {
                new MatterModel().getProductId(matterDevice.getMatterDevUuid(),
                        new IThingDataCallback<String>() {
                            @Override
                            public void onSuccess(String result) {
                                L.d("thing_matter_pair ", "getThingThirdProductInfo thirdPid: " + result);
                                if (TextUtils.isEmpty(result)) {
                                    MatterClustersOperate.removeMatterFabric(devicePointer);
                                    failWithError(MatterErrorCode.PID_NOT_EXIST,
                                            "getThingThirdProductInfo thirdPid is null ");
                                    return;
                                }
                                matterDevice.setThingProductId(result);

                                ThingMatterActivatorManager.getInstance().activateThirdMatterDevice(
                                        spaceId, threadTypeCode, partsBasicInfo, activationType,
                                        pidStr, vidStr, discriminator, matterDevice, devicePointer, gwId, "");
                            }

                            @Override
                            public void onError(String errorCode, String errorMessage) {
                                L.e("thing_matter_pair ",
                                        "getThingThirdProductInfo error: " + errorCode + " " + errorMessage);
                                MatterClustersOperate.removeMatterFabric(devicePointer);
                                failWithError(MatterErrorCode.PID_NOT_EXIST, errorCode);
                            }
                        });
            } else {
                ThingMatterActivatorManager.getInstance().activateThirdMatterDevice(spaceId,
                        threadTypeCode, partsBasicInfo, activationType, pidStr, vidStr,
                        discriminator, matterDevice, devicePointer, gwId, "");
            }
        }
    }

    /**
     * Only for isThingMatter devices found over mDNS that are not Thread and do not contain TCAS,
     * reads the device's fabric list and may set connectResult.thingActive, which sends
     * cloudActiveDevice down the third-party path. Every path, including a missing controller, a
     * failed connection and a failed read, ends with callback.accept, so the caller always
     * continues; the message is only for logging.
     */
    public final void checkVidForOldDevice(long nodeId, ValueCallback<String> callback) {
        if (connectResult.discoveryType == ConnectResult.DiscoveryType.MDNS
                && connectResult.typeEnum != MatterDeviceTypeEnum.THREAD && connectResult.isThingMatter && !connectResult.containTCAS) {
            ChipDeviceController deviceController =
                    ChipDeviceControllerManager.getInstance().getController();
            if (deviceController == null) {
                callback.accept("getMainDeviceController is null");
                return;
            }
            L.i(LOG_TAG, "checkVidForOldDeviceCompat: readFabricsAttribute");
            deviceController.getConnectedDevicePointer(nodeId,
                    new GetConnectedDeviceCallbackJni.GetConnectedDeviceCallback() {
                        @Override
                        public void onDeviceConnected(long devicePointer) {
                            // The attribute path comes from the endpointId, clusterId and
                            // attributeId entries of readFabricInfoAttr, each parsed through its
                            // string form; if that throws, the read still goes ahead with an empty
                            // path list.
                            ArrayList<ChipAttributePath> paths = new ArrayList<>();
                            try {
                                Map<String, Object> readFabricInfo =
                                        MatterCommandUtils.INSTANCE.readFabricInfoAttr();
                                ChipAttributePath attributePath = ChipAttributePath.newInstance(
                                        Integer.parseInt(
                                                String.valueOf(readFabricInfo.get("endpointId"))),
                                        Long.parseLong(
                                                String.valueOf(readFabricInfo.get("clusterId"))),
                                        Long.parseLong(
                                                String.valueOf(readFabricInfo.get("attributeId"))));
                                paths.add(attributePath);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            MatterClustersOperate.readAttributes(devicePointer, paths, false,
                                    new IThingDataCallback<NodeState>() {
                                        @Override
                                        public void onSuccess(NodeState nodeState) {
                                            L.d(LOG_TAG, "readFabricsAttribute onSuccess: " + "result :" + nodeState);
                                            // allVid is replaced for each attribute visited, so
                                            // the count uses the last attribute's list, and only
                                            // one path is requested. An exception while walking
                                            // the result keeps whatever was collected so far.
                                            List<Integer> allVid = null;
                                            try {
                                                if (nodeState != null
                                                        && nodeState.getEndpointStates() != null) {
                                                    Map<Integer, EndpointState> endpointStates = nodeState.getEndpointStates();
                                                    for (Integer endpointId : endpointStates.keySet()) {
                                                        Map<Long, ClusterState> clusterStates = endpointStates.get(endpointId).getClusterStates();
                                                        for (Long clusterId : clusterStates.keySet()) {
                                                            Map<Long, AttributeState> attributeStates = clusterStates.get(clusterId).getAttributeStates();
                                                            for (Long attributeId : attributeStates.keySet()) {
                                                                AttributeState attributeState = attributeStates.get(attributeId);
                                                                allVid = collectVendorIds(attributeState.getValue());
                                                            }
                                                        }

                                                    }
                                                }
                                            } catch (Exception e) {
                                                L.e(LOG_TAG,
                                                        "readFabricsAttribute exception: " + e.getMessage());
                                            }
                                            // Example: vendor ids [4701, 4701, 100] give sum 2 and
                                            // set thingActive; [4701, 100] give 1 and leave it
                                            // unchanged; a failed read of the structure gives an
                                            // empty list and 0.
                                            int sum = 0;
                                            if (allVid == null) {
                                                allVid = new ArrayList<>();
                                            }
                                            for (Integer vid : allVid) {
                                                if (vid.intValue() == 4701) {
                                                    sum++;
                                                }
                                            }
                                            L.i(LOG_TAG, "readFabricsAttribute vendorId count: " + sum);
                                            // two or more fabrics with vendor id 4701 mark the device as already activated
                                            if (sum >= 2) {
                                                connectResult.thingActive = true;
                                            }
                                            callback.accept("");
                                        }

                                        @Override
                                        public void onError(String errorCode,
                                                String errorMessage) {
                                            callback.accept(
                                                    "readFabricsAttribute onConnectionFailure() " +
                                                            "called with: errorCode = [" + errorCode + "], error = [" + errorMessage + "]");
                                        }
                                    });
                        }

                        @Override
                        public void onConnectionFailure(long nodeId, Exception error) {
                            callback.accept(
                                    "readFabricsAttribute onConnectionFailure() called with: nodeId = ["
                                            + nodeId + "], error = [" + error + "]");
                        }
                    });
        } else {
            callback.accept("");
        }
    }

    /**
     * Returns the vendor ids of the fabric descriptor structs in an attribute value. A value that
     * is not an ArrayList gives an empty list and elements of other types are skipped, so the
     * result is never null.
     */
    public final List<Integer> collectVendorIds(Object value) {
        List<Integer> vidList = new ArrayList<>();
        if (value instanceof ArrayList) {
            for (Object o : (ArrayList<?>) value) {
                if (o instanceof ChipStructs.OperationalCredentialsClusterFabricDescriptorStruct) {
                    ChipStructs.OperationalCredentialsClusterFabricDescriptorStruct op =
                            (ChipStructs.OperationalCredentialsClusterFabricDescriptorStruct) o;
                    vidList.add(op.vendorID);
                }
            }
        }
        return vidList;
    }

    /**
     * Last Thread check before pairing. A device found over BLE needs a gateway and its network
     * info, whose dataset is passed to commissionWithDataset; without them the attempt fails. A
     * device found over mDNS goes on with no dataset, since mDNS pairing in commissionWithDataset
     * uses none.
     */
    public final void checkThreadDataset(ThreadPairConditions conditions) {
        if (conditions.isFoundByBle) {
            if (!TextUtils.isEmpty(conditions.gwId) && conditions.networkInfoBean != null) {
                commissionWithDataset(conditions.networkInfoBean.getDataSet());
            } else {
                clearAclAndFail(MatterErrorCode.GATEWAY_NOT_EXIT_OR_NOT_THREAD_NETWORK, "gwId is empty");
            }
        } else {
            commissionWithDataset(null);
        }
    }

    /**
     * Cloud-activates a Thread BLE device before Matter pairing: reads the firmware version,
     * activates with uuid, product id, space id and that version, stores the returned devId as the
     * cloud devId, then sends the returned local and security keys with the compressed fabric id
     * to the node. Every failure reaches the callback as THREAD_BLE_ACTIVE_FAILED with the
     * original code and text joined by a colon.
     */
    public final void startBleActiveCommissioning(long spaceId, IResultCallback callback) {
        L.i(LOG_TAG, "startCommissioningForBleActive: ");
        readThreadFirmware(new IThingResultCallback<String>() {
            @Override
            public void onError(String code, String error) {
                L.e(LOG_TAG,
                        "onError() called with: code = [" + code + "], error = [" + error + "]");
                callback.onError(MatterErrorCode.THREAD_BLE_ACTIVE_FAILED,
                        code + " : " + error);
            }

            @Override
            public void onSuccess(String result) {
                MatterModel matterModel = new MatterModel();
                matterModel.activateThreadBleDevice(connectResult.uuid, connectResult.thingProductId,
                        String.valueOf(spaceId), result, new IThingDataCallback<ThreadBleActiveBean>() {
                            @Override
                            public void onSuccess(ThreadBleActiveBean bleActiveBean) {
                                // Stored in pairConditions, which fetchPairConditions assigned
                                // before this flow started, so a later failWithError removes this
                                // cloud device.
                                setCloudDevId(bleActiveBean.devId);
                                L.i(LOG_TAG, "startThreadBleCommissioning: cloud active success");
                                // The fabric id is turned into a string and parsed back to a long
                                // for the lookup; the compressed fabric id is then written as 16
                                // zero-padded lower-case hex digits. Example: 0x1A2B gives
                                // 0000000000001a2b.
                                String fabricIndex = ChipDeviceControllerManager.getInstance().getFabricId() + "";
                                String compressedFabricId = String.format("%016x", ChipDeviceControllerManager.getInstance()
                                        .getCompressedFabricId(Long.parseLong(fabricIndex)));
                                MatterClustersOperate.sendBleAuthToDevice2(connectResult.nodeId,
                                        bleActiveBean.localKey, bleActiveBean.secKey,
                                        compressedFabricId, new IThingResultCallback<Boolean>() {
                                            @Override
                                            public void onSuccess(Boolean result) {
                                                callback.onSuccess();
                                            }

                                            @Override
                                            public void onError(String code, String error) {
                                                L.e(LOG_TAG,
                                                        "sendBleAuthToDevice onError() called " + "with: errorCode = [" + code + "], errorMessage = [" + error + "]");
                                                callback.onError(
                                                        MatterErrorCode.THREAD_BLE_ACTIVE_FAILED,
                                                        code + " : " + error);
                                            }
                                        });
                            }

                            @Override
                            public void onError(String errorCode, String errorMessage) {
                                L.e(LOG_TAG, "onError() called with: errorCode = ["
                                        + errorCode + "], errorMessage = [" + errorMessage + "]");
                                callback.onError(MatterErrorCode.THREAD_BLE_ACTIVE_FAILED,
                                        errorCode + " : " + errorMessage);
                            }
                        });
            }
        });
    }


    /**
     * Loads a gateway's Thread network info. An empty gwId fails the whole attempt directly and
     * never calls the given callback; fetchNetworkInfo only calls it with a non-empty gwId. Every
     * other problem reaches the callback as GATEWAY_NOT_EXIT_OR_NOT_THREAD_NETWORK, with messages
     * numbered by where it stopped, and the underlying query's own code and text are dropped.
     */
    public final void queryDataset(String gwId, IThingDataCallback<ThreadNetworkInfoBean> callback) {
        L.i(LOG_TAG, "queryDatasetAndCommissioningThreadDevice: gwId : " + gwId);
        if (TextUtils.isEmpty(gwId)) {
            failWithError(MatterErrorCode.GATEWAY_NOT_EXIT_OR_NOT_THREAD_NETWORK, "gwId is empty");
            return;
        }

        DatasetManagerInstance.INSTANCE.queryDataset(gwId, new IThingDataCallback<String>() {
            @Override
            public void onSuccess(String result) {
                // JSON.parseObject returns null for a null or empty result, which is treated as
                // missing data. The three checks reject missing data, an unparsable bean and an
                // empty dataset, each with code 3054.
                JSONObject root = JSON.parseObject(result);
                JSONObject jsonObject = root == null ? null : root.getJSONObject("data");
                if (jsonObject == null) {
                    L.e(LOG_TAG, "【queryDataset】 data is empty");
                    callback.onError(MatterErrorCode.GATEWAY_NOT_EXIT_OR_NOT_THREAD_NETWORK,
                            "The dataSet does not exist1");
                    return;
                }
                // The data object is turned back into JSON text and parsed into
                // ThreadNetworkInfoBean.
                ThreadNetworkInfoBean dataSet = JSON.parseObject(jsonObject.toJSONString(),
                        ThreadNetworkInfoBean.class);
                if (dataSet == null) {
                    L.e(LOG_TAG, "【queryDataset】 dataSet is empty");
                    callback.onError(MatterErrorCode.GATEWAY_NOT_EXIT_OR_NOT_THREAD_NETWORK,
                            "The dataSet does not exist2");
                    return;
                }

                L.d(LOG_TAG, " threadNetworkInfo received, devId is： " + gwId);
                // A bean whose dataset string is empty is refused too, because Thread pairing in
                // commissionWithDataset needs it.
                if (TextUtils.isEmpty(dataSet.getDataSet())) {
                    L.e(LOG_TAG, " dataSet is empty");
                    callback.onError(MatterErrorCode.GATEWAY_NOT_EXIT_OR_NOT_THREAD_NETWORK,
                            "The dataSet does not exist3");
                    return;
                }

                callback.onSuccess(dataSet);
            }

            @Override
            public void onError(String code, String error) {
                L.e("thing_matter_pair ", "gateway dataSet does not exist:" + gwId);
                callback.onError(MatterErrorCode.GATEWAY_NOT_EXIT_OR_NOT_THREAD_NETWORK,
                        "The dataSet does not exist");
            }
        });
    }

    /**
     * Adds the device kind and the isThingMatter flag to the shared pair log and records success;
     * does nothing before commissionDevice has built matterDevice.
     */
    public final void recordPairSuccess() {
        if (this.matterDevice == null) {
            return;
        }
        RecordPairLog pairMatterLog = RecordPairLog.INSTANCE;
        pairMatterLog.deviceKind = this.matterDevice.getDeviceTypeEnum().name();
        pairMatterLog.isThingDevice = this.matterDevice.isThingMatter();
        pairMatterLog.recordPairSuccessLog();
    }

    /**
     * Records a failure with the given code and message in the same way, skipped when matterDevice
     * is null, as for errors raised before commissionDevice built it.
     */
    public final void recordPairFailure(String errorCode, String message) {
        if (this.matterDevice == null) {
            return;
        }
        RecordPairLog pairMatterLog = RecordPairLog.INSTANCE;
        pairMatterLog.deviceKind = this.matterDevice.getDeviceTypeEnum().name();
        pairMatterLog.isThingDevice = this.matterDevice.isThingMatter();
        pairMatterLog.recordPairFailLog(errorCode, message);
    }


    /**
     * Writes the fabric name for the node and, for tripartite devices, the ACL once the device is
     * online. An online device is handled at once; otherwise a listener waits for the first online
     * event for this devId, acts once and unregisters itself. Offline events and events for other
     * devices are ignored.
     */
    public static void writeFabricNameAndAcl(DeviceBean deviceBean, long nodeId) {
        L.i(LOG_TAG, "writeFabricNameAndACL");
        if (ThingMatterDeviceConnectManager.INSTANCE.isOnline(deviceBean.devId)) {
            CommissioningSession.getInstance().setFabricName(nodeId);
            if (deviceBean.isTripartiteMatter()) {
                FabricInfoManager.getInstance().writeAccessControlList(deviceBean.devId, null);
            }
            return;
        }
        ThingMatterDeviceConnectManager.INSTANCE.registerMatterOnlineListener(new MatterOnlineListener() {
            @Override
            public void onChange(String devId, boolean isOnline) {
                if (isOnline && TextUtils.equals(devId, deviceBean.devId)) {
                    CommissioningSession.getInstance().setFabricName(nodeId);
                    if (deviceBean.isTripartiteMatter()) {
                        FabricInfoManager.getInstance().writeAccessControlList(deviceBean.devId, null);
                    }
                    ThingMatterDeviceConnectManager.INSTANCE.unregisterMatterOnlineListener(this);
                }
            }
        });
    }

    /**
     * Reads the firmware version from the current node and passes the value or error through
     * unchanged, adding only logging.
     */
    public final void readThreadFirmware(IThingResultCallback<String> callback) {
        MatterClustersOperate.readFirmwareVersion(connectResult.nodeId, new IThingResultCallback<String>() {
            @Override
            public void onSuccess(String result) {
                L.i(LOG_TAG, "readThreadBleFirmwareVersion onSuccess: " + result);
                callback.onSuccess(result);
            }

            @Override
            public void onError(String code, String error) {
                L.e(LOG_TAG,
                        "readThreadBleFirmwareVersion onError: " + code + " : " + error);
                callback.onError(code, error);
            }
        });
    }

    /**
     * Only for Thread devices with no gateway id, picks a gateway: the first Matter device in the
     * module list whose cached gateway bean has bit 0 of proAbility set, that has a cached Matter
     * bean, shares the controller's fabric and is locally online. Example: proAbility 3 passes the
     * bit test and 2 does not. If none matches, gwId stays empty.
     */
    public final void findLocalGateway() {
        if (TextUtils.isEmpty(connectResult.gwId) && connectResult.typeEnum == MatterDeviceTypeEnum.THREAD) {
            List<DeviceRespBean> deviceRespBeans = ModuleBusiness.INSTANCE.getDeviceRespBeanList();
            if (deviceRespBeans != null && deviceRespBeans.size() > 0) {
                for (DeviceRespBean deviceRespBean : deviceRespBeans) {
                    boolean matter = deviceRespBean.isMatter();
                    if (matter) {
                        String gwId = deviceRespBean.getDevId();
                        if (!TextUtils.isEmpty(gwId)) {
                            HgwBean hgwBean = ModuleBusiness.INSTANCE.getCacheHgwBeanByDevId(gwId);
                            if (hgwBean != null) {
                                int proAbility = hgwBean.proAbility;
                                if ((proAbility & 1) > 0) {
                                    boolean localOnline = ModuleBusiness.INSTANCE.isLocalOnline(gwId);
                                    L.i("thing_matter_pair ", "[-share ] gateway is local online: " + localOnline);

                                    ThingMatterDeviceBean gatewayMatterBean =
                                            MatterDeviceCacheManager.getInstance()
                                                    .getMatterDeviceBean(gwId);
                                    if (gatewayMatterBean == null) {
                                        L.e("thing_matter_pair ", "gateway matterDevBean is null  ");
                                        continue;
                                    } else {
                                        long fabricId = gatewayMatterBean.getFabricId();
                                        long localFabId = ChipDeviceControllerManager.getInstance().getFabricId();
                                        // Same fabric and local reachability are both required; a
                                        // gateway on another fabric is skipped even when online.
                                        if (fabricId == localFabId && localOnline) {
                                            connectResult.gwId = gwId;
                                            break;
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Cancels by teardown alone: unlike failWithError, no error reaches the callback, nothing is
     * broadcast and no cloud device is removed.
     */
    public void cancel() {
        release();
    }
}
