/*
 * Multi-fabric operations for one Matter device: reading fabric counts, the fabric list, ACL
 * subjects, the Wi-Fi SSID and basic attributes; removing a fabric; and opening or revoking a
 * commissioning window. Each public request stores its caller's callback in its own field. It then
 * either uses a cluster from ClusterManager for the cached fabric and node IDs, or publishes a
 * JSON command through publishCommandInPipeline. Most terminal branches call the stored callback
 * once and set the field to null. A new request of the same kind overwrites the field, and the
 * static accessors let the package's callback classes reach these fields.
 */
package com.calverex.sdk.matter.presenter;

import android.text.TextUtils;

import chip.devicecontroller.ChipClusters;
import chip.devicecontroller.ChipClusters.AccessControlCluster;
import chip.devicecontroller.ChipClusters.AdministratorCommissioningCluster;
import chip.devicecontroller.ChipClusters.IntegerAttributeCallback;
import chip.devicecontroller.ChipClusters.NetworkCommissioningCluster;
import chip.devicecontroller.ChipClusters.NetworkCommissioningCluster.NetworksAttributeCallback;
import chip.devicecontroller.ChipClusters.OperationalCredentialsCluster;
import chip.devicecontroller.ChipStructs.AccessControlClusterAccessControlEntryStruct;
import chip.devicecontroller.ChipStructs.NetworkCommissioningClusterNetworkInfoStruct;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.calverex.sdk.matter.config.MatterErrorCode;
import com.calverex.sdk.matter.model.bean.VendorInfo;
import com.calverex.sdk.matter.presenter.pipeline.MatterCommandUtils;
import com.calverex.sdk.matter.presenter.pipeline.bean.MatterFabricAttributeBean;
import com.calverex.sdk.matterlib.MatterDeviceCacheManager;
import com.calverex.sdk.matterlib.MatterModel;
import com.calverex.sdk.matterlib.MatterRequestBusiness;
import com.calverex.sdk.matterlib.OnboardingPayload;
import com.calverex.sdk.matterlib.OptionalQrInfo;
import com.calverex.sdk.matterlib.PayloadCodec;
import com.calverex.smart.android.common.utils.L;
import com.calverex.smart.android.network.Business;
import com.calverex.smart.android.network.http.BusinessResponse;
import com.calverex.smart.sdk.api.IThingDataCallback;
import com.calverex.smart.sdk.api.IThingMatterMultipleFabricDevice;
import com.calverex.smart.sdk.api.IThingMultipleFabricCallback;
import com.calverex.smart.sdk.bean.OperationalFabricInfo;
import com.calverex.smart.sdk.bean.ThingMatterAttributeBasicInfo;
import com.calverex.smart.sdk.bean.ThingMatterDeviceBean;
import com.calverex.smart.sdk.enums.DPEventSrcEnum;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;

import matter.onboardingpayload.DiscoveryCapability;
import matter.onboardingpayload.OptionalQRCodeInfoType;

public class ThingMatterMultipleFabricDevice extends ThingSmartMatterDevice
        implements IThingMatterMultipleFabricDevice {
    private static final String TAG = "ThingMatterMultipleFabricDevice";
    /**
     * Command name passed to publishCommandInPipeline by every JSON command this class sends.
     */
    public static final String MATTER_COMMAND = "matter_command";
    /**
     * Callback for the multi-step flow started by sendEnhancedCommissioningCommand(boolean, ...).
     * The close-window, passcode, fabric-read and open-window steps all finish through this field.
     */
    private IThingMultipleFabricCallback mMultipleFabricCallback;
    /**
     * Set by getMultipleFabricPasscode. It is read and cleared by FabricPasscodeCallback and by
     * the basic-info, vendor and product read callbacks.
     */
    private IThingDataCallback<MultipleFabricPasscode> mPasscodeDataCallback;
    private IThingDataCallback<Integer> mReadCommissionedFabricsDataCallback;
    private IThingDataCallback<List<OperationalFabricInfo>> mReadFabricsDataCallback;
    private IThingDataCallback<List<Long>> mReadACLDataCallback;
    /**
     * Set by the passcode-based sendEnhancedCommissioningCommand and finished through
     * ControllerConnectCallback.
     */
    private IThingDataCallback<SetupCodePayload> mEnhancedCommissioningDataCallback;
    private IThingDataCallback<Integer> mReadSupportedFabricsDataCallback;
    private IThingDataCallback<Integer> mRemoveFabricDataCallback;
    private IThingDataCallback<Void> mRevokeCommissioningDataCallback;
    /**
     * Set by getWifiDeviceSsid. Only some of that method's branches read it back; the others use
     * the captured parameter.
     */
    private IThingDataCallback<String> mDeviceSsidCallback;
    /**
     * Accumulates the attribute entries from every batch of queryAttributeBasicInfo. It is
     * cleared at the start of each query, so a second query does not append to the first's.
     */
    private final JSONArray attributesJsonArray = new JSONArray();
    /**
     * Callback of the running attribute query. processResult delivers to it once and clears it.
     */
    private IThingDataCallback<ThingMatterAttributeBasicInfo> mQueryBaseAttributes;
    /**
     * Index of the next group to send in publishNextCommandInPipeline. queryAttributeBasicInfo
     * resets it to 0.
     */
    private int currentIndex = 0;
    /**
     * Overwritten on each sendEnhancedCommissioningCommand(boolean, ...) call. It is read back
     * when the passcode is fetched again for the QR flow, so it holds the latest call's value.
     */
    private boolean mForceRefresh;

    public ThingMatterMultipleFabricDevice(String devId) {
        super(devId);
    }

    // Static accessors used by the callback classes in this package.
    public static JSONArray getAttributesJsonArray(ThingMatterMultipleFabricDevice device) {
        return device.attributesJsonArray;
    }

    /**
     * The getters are raw-typed, so callers assign them to the IThingDataCallback type they
     * expect. A null return means no request of that kind is waiting.
     */
    public static IThingDataCallback getDeviceSsidCallback(ThingMatterMultipleFabricDevice device) {
        return device.mDeviceSsidCallback;
    }

    public static IThingDataCallback getEnhancedCommissioningDataCallback(ThingMatterMultipleFabricDevice device) {
        return device.mEnhancedCommissioningDataCallback;
    }

    public static boolean isForceRefresh(ThingMatterMultipleFabricDevice device) {
        return device.mForceRefresh;
    }

    public static IThingMultipleFabricCallback getMultipleFabricCallback(ThingMatterMultipleFabricDevice device) {
        return device.mMultipleFabricCallback;
    }

    public static IThingDataCallback getPasscodeDataCallback(ThingMatterMultipleFabricDevice device) {
        return device.mPasscodeDataCallback;
    }

    public static IThingDataCallback getReadACLDataCallback(ThingMatterMultipleFabricDevice device) {
        return device.mReadACLDataCallback;
    }

    public static IThingDataCallback getReadCommissionedFabricsDataCallback(ThingMatterMultipleFabricDevice device) {
        return device.mReadCommissionedFabricsDataCallback;
    }

    public static IThingDataCallback getReadFabricsDataCallback(ThingMatterMultipleFabricDevice device) {
        return device.mReadFabricsDataCallback;
    }

    public static IThingDataCallback getReadSupportedFabricsDataCallback(ThingMatterMultipleFabricDevice device) {
        return device.mReadSupportedFabricsDataCallback;
    }

    public static IThingDataCallback getRemoveFabricDataCallback(ThingMatterMultipleFabricDevice device) {
        return device.mRemoveFabricDataCallback;
    }

    public static IThingDataCallback getRevokeCommissioningDataCallback(ThingMatterMultipleFabricDevice device) {
        return device.mRevokeCommissioningDataCallback;
    }

    /**
     * The callback classes call these setters with null after delivering, which marks the request
     * as finished.
     */
    public static void setDeviceSsidCallback(ThingMatterMultipleFabricDevice device, IThingDataCallback callback) {
        device.mDeviceSsidCallback = callback;
    }

    public static void setEnhancedCommissioningDataCallback(ThingMatterMultipleFabricDevice device, IThingDataCallback callback) {
        device.mEnhancedCommissioningDataCallback = callback;
    }

    public static void setMultipleFabricCallback(ThingMatterMultipleFabricDevice device, IThingMultipleFabricCallback callback) {
        device.mMultipleFabricCallback = callback;
    }

    public static void setPasscodeDataCallback(ThingMatterMultipleFabricDevice device, IThingDataCallback callback) {
        device.mPasscodeDataCallback = callback;
    }

    public static void setReadACLDataCallback(ThingMatterMultipleFabricDevice device, IThingDataCallback callback) {
        device.mReadACLDataCallback = callback;
    }

    public static void setReadCommissionedFabricsDataCallback(ThingMatterMultipleFabricDevice device, IThingDataCallback callback) {
        device.mReadCommissionedFabricsDataCallback = callback;
    }

    public static void setReadFabricsDataCallback(ThingMatterMultipleFabricDevice device, IThingDataCallback callback) {
        device.mReadFabricsDataCallback = callback;
    }

    public static void setReadSupportedFabricsDataCallback(ThingMatterMultipleFabricDevice device, IThingDataCallback callback) {
        device.mReadSupportedFabricsDataCallback = callback;
    }

    public static void setRemoveFabricDataCallback(ThingMatterMultipleFabricDevice device, IThingDataCallback callback) {
        device.mRemoveFabricDataCallback = callback;
    }

    public static void setRevokeCommissioningDataCallback(ThingMatterMultipleFabricDevice device, IThingDataCallback callback) {
        device.mRevokeCommissioningDataCallback = callback;
    }

    /**
     * Starts the QR flow from outside the instance. The flow ends in openCommissioningWindow and
     * reports through mMultipleFabricCallback.
     */
    public static void refreshQrCode(ThingMatterMultipleFabricDevice device, boolean isRefresh) {
        device.generateQrCode(isRefresh);
    }

    public static void callOpenCommissioningWindow(ThingMatterMultipleFabricDevice device,
            IThingMatterMultipleFabricDevice.MultipleFabricPasscode passcode, int vendorId, int fabricIndex) {
        device.openCommissioningWindow(passcode, vendorId, fabricIndex);
    }

    /**
     * Continues an attribute group run. The list must be the one the run started with, because
     * currentIndex indexes into it.
     */
    public static void callPublishNextCommandInPipeline(ThingMatterMultipleFabricDevice device, List jsonArrayList) {
        device.publishNextCommandInPipeline(jsonArrayList);
    }

    /**
     * Overridden with an empty body, so DP publish events for this device record nothing.
     */
    @Override
    public void recordPublishDpEvent(DPEventSrcEnum src, String data) {
    }

    /**
     * Encodes the passcode into an onboarding payload string. Vendor, product, version, PIN and
     * discriminator come from the passcode; the commissioning flow is 0; discovery is on-network
     * only; and devId is attached as an optional string entry under tag 233. Any exception during
     * building or encoding is printed, and the empty string set at the start is returned, so
     * callers should treat an empty result as failure.
     */
    @Override
    public String generateQrCodeStr(MultipleFabricPasscode passcode) {
        String qrCode = "";
        try {
            OnboardingPayload onboardingPayload = new OnboardingPayload();
            onboardingPayload.setVendorId(passcode.vendorId);
            onboardingPayload.setProductId(passcode.pid);
            onboardingPayload.setVersion(passcode.version);
            onboardingPayload.setCommissioningFlow(0);
            HashSet<DiscoveryCapability> discoveryCapabilities = new HashSet<>();
            discoveryCapabilities.add(DiscoveryCapability.ON_NETWORK);
            onboardingPayload.setDiscoveryCapabilities(discoveryCapabilities);
            onboardingPayload.setSetupPinCode(passcode.passcode);
            onboardingPayload.setDiscriminator(passcode.discriminator);
            OptionalQrInfo optionalQrInfo = new OptionalQrInfo();
            optionalQrInfo.setTag(233);
            optionalQrInfo.setStringValue(devId);
            optionalQrInfo.setInfoType(OptionalQRCodeInfoType.TYPE_STRING);
            onboardingPayload.setOptionalQrInfo(optionalQrInfo);
            PayloadCodec payloadCodec = new PayloadCodec();
            qrCode = payloadCodec.encode(onboardingPayload);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return qrCode;
    }

    /**
     * Fetches the passcode with isRefresh false. The ForceRefresh variant below passes true
     * through to MatterModel.
     */
    @Override
    public void getMultipleFabricPasscode(IThingDataCallback<MultipleFabricPasscode> callback) {
        getMultipleFabricPasscode(false, callback);
    }

    @Override
    public void getMultipleFabricPasscodeForceRefresh(IThingDataCallback<MultipleFabricPasscode> callback) {
        getMultipleFabricPasscode(true, callback);
    }

    /**
     * Reads the first network ID from the device's Network Commissioning cluster. The feature map
     * is read first, and the networks list is read only when the feature map equals exactly 1.
     */
    @Override
    public void getWifiDeviceSsid(IThingDataCallback<String> ssidCallback) {
        mDeviceSsidCallback = ssidCallback;
        // Not discovered gives ERROR_CODE_DEVICE_OFFLINE. Discovered without a cached bean gives
        // ERROR_CODE_DEVICE_CONTROLLER_UNINITIALIZED. Each cluster-based request in this class
        // checks in this order.
        if (ThingMatterDeviceConnectManager.INSTANCE.isDiscovered(this.devId)) {
            ThingMatterDeviceBean matterDeviceBean = MatterDeviceCacheManager.getInstance().getMatterDeviceBean(this.devId);
            if (null != matterDeviceBean) {
                ClusterManager.INSTANCE.getNetworkCommissioningCluster(matterDeviceBean.getFabricId(),
                        matterDeviceBean.getNodeId(), new ClusterManager.ClusterCallback<NetworkCommissioningCluster>() {
                            @Override
                            public void onResult(long fabricId, NetworkCommissioningCluster cluster) {
                                if (null != cluster) {
                                    cluster.readFeatureMapAttribute(new ChipClusters.LongAttributeCallback() {
                                        @Override
                                        public void onError(Exception error) {
                                            L.e(TAG, "getWifiDeviceSsid readFeatureMapAttribute onError: ", error);
                                            // This branch and the networks success branch call the
                                            // ssidCallback captured at call time. The remaining
                                            // branches go through the mDeviceSsidCallback field.
                                            if (null != ssidCallback) {
                                                ssidCallback.onError(MatterErrorCode.ERROR_CODE_READ_ATTRIBUTE_FAILED, "read featureMap attribute attribute failed." + error);
                                            }
                                        }

                                        @Override
                                        public void onSuccess(long featureMap) {
                                            // For example, featureMap 1 goes on to
                                            // readNetworksAttribute, while 0 or 3 takes the else
                                            // branch and ends with CONNECT_DEVICE_FAILED.
                                            if (featureMap == 1) {
                                                cluster.readNetworksAttribute(new NetworksAttributeCallback() {
                                                    @Override
                                                    public void onError(Exception error) {
                                                        L.e(TAG, "getWifiDeviceSsid readNetworksAttribute onError: ", error);
                                                        if (null != mDeviceSsidCallback) {
                                                            mDeviceSsidCallback.onError(MatterErrorCode.ERROR_CODE_READ_ATTRIBUTE_FAILED, "read networks attribute failed." + error);
                                                            mDeviceSsidCallback = null;
                                                        }
                                                    }

                                                    @Override
                                                    public void onSuccess(List<NetworkCommissioningClusterNetworkInfoStruct> networkList) {
                                                        L.i(TAG, "getWifiDeviceSsid readNetworksAttribute onSuccess: " + networkList);
                                                        // Only the first entry's networkID is used, converted
                                                        // from raw bytes with the platform default charset.
                                                        if (null != networkList && !networkList.isEmpty()) {
                                                            ssidCallback.onSuccess(new String(networkList.get(0).networkID));
                                                        } else {
                                                            ssidCallback.onError(MatterErrorCode.ERROR_CODE_READ_ATTRIBUTE_FAILED, "networks list is empty.");
                                                        }
                                                    }
                                                });
                                            } else {
                                                L.e(TAG, "getWifiDeviceSsid onConnectionFailure");
                                                if (null != mDeviceSsidCallback) {
                                                    mDeviceSsidCallback.onError(MatterErrorCode.CONNECT_DEVICE_FAILED, "Connect failed.");
                                                    mDeviceSsidCallback = null;
                                                }
                                            }
                                        }
                                    });
                                } else {
                                    // A null Network Commissioning cluster is reported as
                                    // uninitialized here. The other cluster reads report a null
                                    // cluster as CONNECT_DEVICE_FAILED.
                                    if (null != mDeviceSsidCallback) {
                                        mDeviceSsidCallback.onError(MatterErrorCode.ERROR_CODE_DEVICE_CONTROLLER_UNINITIALIZED, "Matter device uninitialized or be removed");
                                        mDeviceSsidCallback = null;
                                    }
                                }
                            }
                        });
            } else {
                if (null != mDeviceSsidCallback) {
                    mDeviceSsidCallback.onError(MatterErrorCode.ERROR_CODE_DEVICE_CONTROLLER_UNINITIALIZED, "Matter device uninitialized or be removed");
                    mDeviceSsidCallback = null;
                }
            }
        } else {
            if (null != mDeviceSsidCallback) {
                mDeviceSsidCallback.onError(MatterErrorCode.ERROR_CODE_DEVICE_OFFLINE, "The device is not connected to the matter network.");
                mDeviceSsidCallback = null;
            }
        }
    }

    /**
     * Reads the basic attribute set in groups. getBasicInfoData is split by groupJSONArray with 5
     * as the group size, and the groups are sent one request at a time. Results accumulate in
     * attributesJsonArray, and processResult delivers them after the last group.
     */
    @Override
    public void queryAttributeBasicInfo(IThingDataCallback<ThingMatterAttributeBasicInfo> callback) {
        mQueryBaseAttributes = callback;
        MatterCommandUtils matterCommandUtils = MatterCommandUtils.INSTANCE;
        List<JSONArray> jsonArrayList = matterCommandUtils.groupJSONArray(
                matterCommandUtils.getBasicInfoData(), 5
        );
        // Both resets must happen before the first publish. A stale currentIndex would skip
        // groups, and stale entries would be merged into the new result.
        this.currentIndex = 0;
        attributesJsonArray.clear();
        publishNextCommandInPipeline(jsonArrayList);
    }

    /**
     * Returns every subject from every ACL entry as one flat list of node IDs, in entry order.
     * Repeats across entries are kept.
     */
    @Override
    public void readAccessControlSubjects(IThingDataCallback<List<Long>> callback) {
        this.mReadACLDataCallback = callback;
        if (ThingMatterDeviceConnectManager.INSTANCE.isDiscovered(this.devId)) {
            ThingMatterDeviceBean matterDeviceBean = MatterDeviceCacheManager.getInstance().getMatterDeviceBean(this.devId);
            if (null != matterDeviceBean) {
                ClusterManager.INSTANCE.getAccessControlCluster(matterDeviceBean.getFabricId(), matterDeviceBean.getNodeId(), new ClusterManager.ClusterCallback<AccessControlCluster>() {

                    @Override
                    public void onResult(long fabricId, AccessControlCluster cluster) {
                        if (null != cluster) {
                            cluster.readAclAttribute(new AccessControlCluster.AclAttributeCallback() {
                                @Override
                                public void onError(Exception error) {
                                    L.e(TAG, "readAccessControlSubjects onError: ", error);
                                    if (null != mReadACLDataCallback) {
                                        mReadACLDataCallback.onError(MatterErrorCode.ERROR_CODE_READ_ATTRIBUTE_FAILED, error.toString());
                                        mReadACLDataCallback = null;
                                    }
                                }

                                // Only defers to the interface default; no subscription is started
                                // by this read.
                                @Override
                                public void onSubscriptionEstablished(long subscriptionId) {
                                    AccessControlCluster.AclAttributeCallback.super.onSubscriptionEstablished(subscriptionId);
                                }

                                @Override
                                public void onSuccess(List<AccessControlClusterAccessControlEntryStruct> entryList) {
                                    L.i(TAG, "readAccessControlSubjects : " + entryList);
                                    if (null != mReadACLDataCallback) {
                                        List<Long> adminNodeIdList = new ArrayList<>();
                                        // A null or empty entry list still succeeds, with an empty
                                        // list.
                                        if (null != entryList && !entryList.isEmpty()) {
                                            for (AccessControlClusterAccessControlEntryStruct entryStruct : entryList) {
                                                ArrayList<Long> subjects = entryStruct.subjects;
                                                if (null != subjects) {
                                                    for (Object suObj : subjects) {
                                                        // Only Long or Integer subjects are kept, converted
                                                        // to Long through their string form; other types are
                                                        // skipped. For example, subjects [5, 7L] become [5L,
                                                        // 7L].
                                                        if (suObj instanceof Long || suObj instanceof Integer) {
                                                            adminNodeIdList.add(Long.parseLong(String.valueOf(suObj)));
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                        mReadACLDataCallback.onSuccess(adminNodeIdList);
                                        mReadACLDataCallback = null;
                                    }
                                    L.i(TAG, "readAccessControlSubjects : " + entryList);
                                    if (null != mReadACLDataCallback) {
                                        List<Long> adminNodeIdList = new ArrayList<>();
                                        if (null != entryList && !entryList.isEmpty()) {
                                            for (AccessControlClusterAccessControlEntryStruct entryStruct : entryList) {
                                                ArrayList<Long> subjects = entryStruct.subjects;
                                                if (null != subjects) {
                                                    for (Object suObj : subjects) {
                                                        if (suObj instanceof Long || suObj instanceof Integer) {
                                                            adminNodeIdList.add(Long.parseLong(String.valueOf(suObj)));
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                        if (null != mReadACLDataCallback) {
                                            mReadACLDataCallback.onSuccess(adminNodeIdList);
                                            mReadACLDataCallback = null;
                                        }
                                    }
                                }
                            });
                        } else {
                            L.e(TAG, "readAccessControlSubjects onConnectionFailure");
                            if (null != mReadACLDataCallback) {
                                mReadACLDataCallback.onError(MatterErrorCode.CONNECT_DEVICE_FAILED, "Connect failed.");
                                mReadACLDataCallback = null;
                            }
                        }
                    }
                });
            } else {
                if (null != mReadACLDataCallback) {
                    mReadACLDataCallback.onError(MatterErrorCode.ERROR_CODE_DEVICE_CONTROLLER_UNINITIALIZED, "Matter device uninitialized or be removed");
                    mReadACLDataCallback = null;
                }
            }
        } else {
            if (null != mReadACLDataCallback) {
                mReadACLDataCallback.onError(MatterErrorCode.ERROR_CODE_DEVICE_OFFLINE, "The device is not connected to the matter network.");
                mReadACLDataCallback = null;
            }
        }
    }

    /**
     * Reads how many fabrics the device is commissioned into, from the Operational Credentials
     * cluster, and passes the integer through unchanged.
     */
    @Override
    public void readCommissionedFabrics(IThingDataCallback<Integer> callback) {
        this.mReadCommissionedFabricsDataCallback = callback;
        if (ThingMatterDeviceConnectManager.INSTANCE.isDiscovered(this.devId)) {
            ThingMatterDeviceBean matterDeviceBean = MatterDeviceCacheManager.getInstance().getMatterDeviceBean(this.devId);
            if (null != matterDeviceBean) {
                ClusterManager.INSTANCE.getOperationalCredentialsCluster(matterDeviceBean.getFabricId(),
                        matterDeviceBean.getNodeId(), new ClusterManager.ClusterCallback<OperationalCredentialsCluster>() {
                            @Override
                            public void onResult(long fabricId, OperationalCredentialsCluster cluster) {
                                if (null != cluster) {
                                    cluster.readCommissionedFabricsAttribute(new IntegerAttributeCallback() {
                                        @Override
                                        public void onError(Exception error) {
                                            L.e(TAG, "readCommissionedFabrics onError: ", error);
                                            if (null != mReadCommissionedFabricsDataCallback) {
                                                // Read errors carry the exception's toString as the
                                                // message.
                                                mReadCommissionedFabricsDataCallback.onError(MatterErrorCode.ERROR_CODE_READ_ATTRIBUTE_FAILED, error.toString());
                                                mReadCommissionedFabricsDataCallback = null;
                                            }
                                        }

                                        @Override
                                        public void onSuccess(int commissionedFabrics) {
                                            L.i(TAG, "readCommissionedFabrics: " + commissionedFabrics);
                                            if (null != mReadCommissionedFabricsDataCallback) {
                                                mReadCommissionedFabricsDataCallback.onSuccess(commissionedFabrics);
                                                mReadCommissionedFabricsDataCallback = null;
                                            }
                                        }
                                    });
                                } else {
                                    L.e(TAG, "readCommissionedFabrics onConnectionFailure");
                                    if (null != mReadCommissionedFabricsDataCallback) {
                                        mReadCommissionedFabricsDataCallback.onError(MatterErrorCode.CONNECT_DEVICE_FAILED, "Connect failed.");
                                        mReadCommissionedFabricsDataCallback = null;
                                    }
                                }
                            }
                        });
            } else {
                if (null != mReadCommissionedFabricsDataCallback) {
                    mReadCommissionedFabricsDataCallback.onError(MatterErrorCode.ERROR_CODE_DEVICE_CONTROLLER_UNINITIALIZED, "Matter device uninitialized or be removed");
                    mReadCommissionedFabricsDataCallback = null;
                }
            }
        } else {
            if (null != mReadCommissionedFabricsDataCallback) {
                mReadCommissionedFabricsDataCallback.onError(MatterErrorCode.ERROR_CODE_DEVICE_OFFLINE, "The device is not connected to the matter network.");
                mReadCommissionedFabricsDataCallback = null;
            }
        }
    }

    /**
     * Reads the fabric list with a pipeline command, then asks the server for vendor names for the
     * fabrics' vendor IDs and uses those names as labels. Both stages must succeed: a vendor
     * lookup failure fails the whole call, even though the fabric list was read.
     */
    @Override
    public void readFabrics(IThingDataCallback<List<OperationalFabricInfo>> callback) {
        this.mReadFabricsDataCallback = callback;
        publishCommandInPipeline(MATTER_COMMAND, MatterCommandUtils.INSTANCE.readFabricInfo(false), new IThingDataCallback<String>() {
            @Override
            public void onSuccess(String result) {
                L.i(TAG, "read_fabric list");
                // An empty result returns without calling mReadFabricsDataCallback, which then
                // stays set.
                if (TextUtils.isEmpty(result)) {
                    return;
                }
                MatterFabricAttributeBean fabricAttributeBean = MatterCommandUtils.INSTANCE.parseAttributesCommand(result, devId);
                List<OperationalFabricInfo> fabricInfoList = fabricAttributeBean.getFabricInfoList();
                // The ID list follows fabric order and keeps repeats when several fabrics share a
                // vendor.
                ArrayList<Integer> vendorIdList = new ArrayList<>();
                for (OperationalFabricInfo operationalFabricInfo : fabricInfoList) {
                    vendorIdList.add(operationalFabricInfo.vendorId);
                }
                new MatterRequestBusiness().getVendorInfo(vendorIdList, new Business.ResultListener<ArrayList<VendorInfo>>() {
                    @Override
                    public void onFailure(BusinessResponse businessResponse, ArrayList<VendorInfo> vendorInfos, String errorCode) {
                        L.e(TAG, "vendorInfoGet failed " + businessResponse.getErrorCode() + " , " + businessResponse.getErrorMsg());
                        if (null != mReadFabricsDataCallback) {
                            mReadFabricsDataCallback.onError(MatterErrorCode.ERROR_CODE_READ_ATTRIBUTE_FAILED, "vendor info get failed: " + businessResponse.getErrorMsg());
                            mReadFabricsDataCallback = null;
                        }
                    }

                    @Override
                    public void onSuccess(BusinessResponse businessResponse, ArrayList<VendorInfo> vendorInfos, String errorCode) {
                        L.i(TAG, "vendorInfoGet success: " + vendorInfos);
                        // Each fabric takes the name of any vendor with an equal ID, and the last
                        // match wins. A fabric with vendor ID 4701 keeps the label it was parsed
                        // with. For example, with fabrics 100 and 4701 and vendor infos for both,
                        // only fabric 100 is relabelled.
                        for (OperationalFabricInfo operationalFabricInfo : fabricInfoList) {
                            for (VendorInfo vendorInfo : vendorInfos) {
                                if (operationalFabricInfo.vendorId == 4701) continue;
                                if (operationalFabricInfo.vendorId == vendorInfo.vendorId) {
                                    operationalFabricInfo.label = vendorInfo.name;
                                }
                            }
                        }
                        if (null != mReadFabricsDataCallback) {
                            mReadFabricsDataCallback.onSuccess(fabricInfoList);
                            mReadFabricsDataCallback = null;
                        }
                    }
                });
            }

            @Override
            public void onError(String code, String error) {
                L.e(TAG, "read fabrics list fail " + code + " , " + error);
                if (null != mReadFabricsDataCallback) {
                    mReadFabricsDataCallback.onError(MatterErrorCode.ERROR_CODE_READ_ATTRIBUTE_FAILED, "read fabrics list fail : " + error);
                    mReadFabricsDataCallback = null;
                }
            }
        });
    }

    /**
     * Opens a pairing window through the device controller rather than the command pipeline. After
     * the offline and cache checks, it asks the connect manager for a connected device pointer,
     * and ControllerConnectCallback carries on from there.
     */
    @Override
    public void sendEnhancedCommissioningCommand(MultipleFabricPasscode passcode, IThingDataCallback<SetupCodePayload> callback) {
        this.mEnhancedCommissioningDataCallback = callback;
        if (ThingMatterDeviceConnectManager.INSTANCE.isDiscovered(devId)) {
            ThingMatterDeviceBean deviceBean = MatterDeviceCacheManager.getInstance().getMatterDeviceBean(devId);
            // A device that is discovered but not cached is reported as uninitialized, like the
            // other paths.
            if (null == deviceBean) {
                if (null != mEnhancedCommissioningDataCallback) {
                    mEnhancedCommissioningDataCallback.onError(MatterErrorCode.ERROR_CODE_DEVICE_CONTROLLER_UNINITIALIZED, "Matter device uninitialized or be removed");
                    mEnhancedCommissioningDataCallback = null;
                }
                return;
            }
            // The fabric ID is used twice: here to find the device connection, and inside the
            // callback to find the controller for the same fabric.
            long fabricId = deviceBean.getFabricId();
            long nodeId = deviceBean.getNodeId();
            ThingMatterDeviceConnectManager.INSTANCE.getConnectedDevicePointer(fabricId, nodeId, new ControllerConnectCallback(this, fabricId, deviceBean, passcode));
        } else {
            if (null != mEnhancedCommissioningDataCallback) {
                mEnhancedCommissioningDataCallback.onError(MatterErrorCode.ERROR_CODE_DEVICE_OFFLINE, "The device is not connected to the matter network.");
                mEnhancedCommissioningDataCallback = null;
            }
        }
    }

    /**
     * Same shape as readCommissionedFabrics, but reads the SupportedFabrics attribute and passes
     * that integer through unchanged.
     */
    @Override
    public void readSupportedFabrics(IThingDataCallback<Integer> callback) {
        this.mReadSupportedFabricsDataCallback = callback;
        if (ThingMatterDeviceConnectManager.INSTANCE.isDiscovered(devId)) {
            ThingMatterDeviceBean matterDeviceBean = MatterDeviceCacheManager.getInstance().getMatterDeviceBean(this.devId);
            if (null != matterDeviceBean) {
                ClusterManager.INSTANCE.getOperationalCredentialsCluster(matterDeviceBean.getFabricId(),
                        matterDeviceBean.getNodeId(), new ClusterManager.ClusterCallback<OperationalCredentialsCluster>() {
                            @Override
                            public void onResult(long fabricId, OperationalCredentialsCluster cluster) {
                                if (null != cluster) {
                                    cluster.readSupportedFabricsAttribute(new IntegerAttributeCallback() {
                                        @Override
                                        public void onError(Exception error) {
                                            L.e(TAG, "readSupportedFabrics onError: ", error);
                                            if (null != mReadSupportedFabricsDataCallback) {
                                                mReadSupportedFabricsDataCallback.onError(MatterErrorCode.ERROR_CODE_READ_ATTRIBUTE_FAILED, error.toString());
                                                mReadSupportedFabricsDataCallback = null;
                                            }
                                        }

                                        @Override
                                        public void onSuccess(int supportedFabrics) {
                                            L.i(TAG, "readSupportedFabrics: " + supportedFabrics);
                                            if (null != mReadSupportedFabricsDataCallback) {
                                                mReadSupportedFabricsDataCallback.onSuccess(supportedFabrics);
                                                mReadSupportedFabricsDataCallback = null;
                                            }
                                        }
                                    });
                                } else {
                                    L.e(TAG, "readSupportedFabrics onConnectionFailure");
                                    if (null != mReadSupportedFabricsDataCallback) {
                                        mReadSupportedFabricsDataCallback.onError(MatterErrorCode.CONNECT_DEVICE_FAILED, "Connect failed.");
                                        mReadSupportedFabricsDataCallback = null;
                                    }
                                }
                            }
                        });
            } else {
                if (null != mReadSupportedFabricsDataCallback) {
                    mReadSupportedFabricsDataCallback.onError(MatterErrorCode.ERROR_CODE_DEVICE_CONTROLLER_UNINITIALIZED, "Matter device uninitialized or be removed");
                    mReadSupportedFabricsDataCallback = null;
                }
            }
        } else {
            if (null != mReadSupportedFabricsDataCallback) {
                mReadSupportedFabricsDataCallback.onError(MatterErrorCode.ERROR_CODE_DEVICE_OFFLINE, "The device is not connected to the matter network.");
                mReadSupportedFabricsDataCallback = null;
            }
        }
    }

    /**
     * Removes a fabric only if it is not the one the current connection uses. The current fabric
     * index is read first, and a request for that index fails with REMOVE_FABRIC_FAILED without
     * sending anything. For example, with current index 2, a request for 3 sends the remove
     * command, while a request for 2 is refused.
     */
    @Override
    public void removeFabric(Integer fabricIndex, IThingDataCallback<Integer> callback) {
        this.mRemoveFabricDataCallback = callback;
        publishCommandInPipeline(MATTER_COMMAND, MatterCommandUtils.INSTANCE.readCurrentFabricIndex(), new IThingDataCallback<String>() {
            @Override
            public void onSuccess(String result) {
                L.i(TAG, "remove_fabric read dev fabricIndex: " + result);
                MatterFabricAttributeBean fabricAttributeBean = MatterCommandUtils.INSTANCE.parseAttributesCommand(result, devId);
                // Objects.equals is null-tolerant, so a null fabricIndex matches only when the
                // parsed current index is also null.
                boolean removeCondition = Objects.equals(fabricAttributeBean.getCurrentFabricIndex(), fabricIndex);
                if (!removeCondition) {
                    publishCommandInPipeline(MATTER_COMMAND, MatterCommandUtils.INSTANCE.removeFabricIndex(fabricIndex), new IThingDataCallback<String>() {
                        @Override
                        public void onSuccess(String result) {
                            L.i(TAG, "remove_fabric");
                            if (null != mRemoveFabricDataCallback) {
                                // Success always reports 0, not the removed index.
                                mRemoveFabricDataCallback.onSuccess(0);
                                mRemoveFabricDataCallback = null;
                            }
                        }

                        @Override
                        public void onError(String code, String error) {
                            L.e(TAG, "remove_fabric " + code + " , " + error);
                            if (null != mRemoveFabricDataCallback) {
                                mRemoveFabricDataCallback.onError(MatterErrorCode.REMOVE_FABRIC_FAILED, "remove_fabric: " + error);
                                mRemoveFabricDataCallback = null;
                            }
                        }
                    });
                } else {
                    L.e(TAG, "It is not allowed to remove the fabric of the current family");
                    if (null != mRemoveFabricDataCallback) {
                        mRemoveFabricDataCallback.onError(MatterErrorCode.REMOVE_FABRIC_FAILED, "not allowed to remove the fabric of the current family");
                        mRemoveFabricDataCallback = null;
                    }
                }
            }

            @Override
            public void onError(String code, String error) {
                L.e(TAG, "read current fabric index " + code + " , " + error);
                if (null != mRemoveFabricDataCallback) {
                    mRemoveFabricDataCallback.onError(MatterErrorCode.REMOVE_FABRIC_FAILED, "read current fabric index: " + error);
                    mRemoveFabricDataCallback = null;
                }
            }
        });
    }


    /**
     * Multi-step flow that ends with a setup payload for adding another fabric. It reads the
     * enhanced-commissioning attributes, reports the SSID for multi-mode devices, and checks for a
     * free fabric slot. It may then publish the close-window command, and refreshQrCode fetches
     * the passcode, reads fabric info and opens a commissioning window. Each stage's failure ends
     * at mMultipleFabricCallback with its own MatterErrorCode.
     */
    @Override
    public void sendEnhancedCommissioningCommand(boolean forceRefresh, IThingMultipleFabricCallback callback) {
        this.mMultipleFabricCallback = callback;
        this.mForceRefresh = forceRefresh;
        IThingDataCallback<String> dataCallback = new IThingDataCallback<String>() {
            @Override
            public void onSuccess(String result) {
                // An empty result only logs, and mMultipleFabricCallback is not called on this
                // path.
                if (TextUtils.isEmpty(result)) {
                    L.w(TAG, "sendEnhancedCommissioningCommand result is empty");
                    return;
                }
                L.w(TAG, "publishCommand result: " + result);
                MatterFabricAttributeBean mMultipleFabricBean = MatterCommandUtils.INSTANCE.parseAttributesCommand(result, devId);
                // A null parse result also ends without a callback.
                if(null != mMultipleFabricBean){
                    // onNetworkInfo is a side report. The flow continues below whether or not it
                    // fires.
                    if(mMultipleFabricBean.isMultiModeDev()){
                        if(null != mMultipleFabricCallback){
                            mMultipleFabricCallback.onNetworkInfo(mMultipleFabricBean.getSsidName());
                        }
                    }
                    // A slot is free only while supported exceeds used. For example, 5 supported
                    // with 3 used continues, while 5 with 5 ends with MULTIPLE_FABRIC_NO_FABRIC.
                    if(mMultipleFabricBean.getSupportedFabrics() > mMultipleFabricBean.getSupportedFabricsUsed()){
                        // When isWindowStatus() is false, the close-window command is sent first,
                        // and the QR flow starts only after it succeeds. When true, the QR flow
                        // starts straight away.
                        if(!mMultipleFabricBean.isWindowStatus()){
                            publishCommandInPipeline(MATTER_COMMAND,
                                    MatterCommandUtils.INSTANCE.closePairWindowCommand(), new IThingDataCallback<String>() {
                                        @Override
                                        public void onSuccess(String result) {
                                            L.i(TAG, "revoke_commissioning success " + result);
                                            // The refresh flag is read back from mForceRefresh
                                            // rather than captured, so it holds the value of the
                                            // latest call.
                                            refreshQrCode(ThingMatterMultipleFabricDevice.this,isForceRefresh(ThingMatterMultipleFabricDevice.this));
                                        }

                                        @Override
                                        public void onError(String code, String error) {
                                            L.e(TAG, "revoke_commissioning errpr " + code + " , " + error);
                                            if (null != mMultipleFabricCallback) {
                                                mMultipleFabricCallback.onError(MatterErrorCode.MULTIPLE_FABRIC_CLOSE_WINDOW_FAILED, error);
                                                mMultipleFabricCallback = null;
                                            }
                                        }
                                    });
                        }else{
                            refreshQrCode(ThingMatterMultipleFabricDevice.this,isForceRefresh(ThingMatterMultipleFabricDevice.this));
                        }
                    }else{
                        L.w(TAG, "No fabric quantity available");
                        if (null != mMultipleFabricCallback) {
                            mMultipleFabricCallback.onError(MatterErrorCode.MULTIPLE_FABRIC_NO_FABRIC, "No fabric quantity available");
                            mMultipleFabricCallback = null;
                        }
                    }
                }

            }

            @Override
            public void onError(String error, String message) {
                L.w(TAG, "sendEnhancedCommissioningCommand read attribute fail " + message);
                if (null != mMultipleFabricCallback) {
                    mMultipleFabricCallback.onError(MatterErrorCode.ERROR_CODE_READ_ATTRIBUTE_FAILED, message);
                    mMultipleFabricCallback = null;
                }
            }
        };
        //获取是否开启配网窗口
        publishCommandInPipeline(MATTER_COMMAND,
                MatterCommandUtils.INSTANCE.getEnhancedData(), dataCallback);
    }


    /**
     * Sends the groups one after another, each send triggered by the previous reply. A failed
     * group is skipped, not retried, and its attributes are simply missing from the result. For
     * example, with three groups currentIndex moves from 0 to 3 over three sends, and the fourth
     * call sees 3 >= 3 and calls processResult.
     */
    private void publishNextCommandInPipeline(List<JSONArray> jsonArrayList) {
        if (this.currentIndex >= jsonArrayList.size()) {
            processResult();
            return;
        }
        JSONArray jsonArray = jsonArrayList.get(this.currentIndex);
        // Incremented before publishing, so the recursive call made from the reply picks the
        // following group.
        this.currentIndex++;
        MatterCommandUtils matterCommandUtils = MatterCommandUtils.INSTANCE;
        publishCommandInPipeline(MATTER_COMMAND,
                matterCommandUtils.createReadCommand(jsonArray), new IThingDataCallback<String>() {
                    @Override
                    public void onSuccess(String result) {
                        // The finally block continues the run even if parsing throws or the reply
                        // has no data, so a bad reply drops only its own group.
                        try {
                            L.w(TAG, "base_attributes result: " + result);
                            JSONObject jsonObject = JSON.parseObject(result).getJSONObject("data");
                            L.w(TAG, "base_attributes: " + jsonObject);
                            JSONArray mJsonArray = jsonObject.getJSONArray("attributes");
                            attributesJsonArray.addAll(mJsonArray);
                        } finally {
                            publishNextCommandInPipeline(jsonArrayList);
                        }
                    }

                    @Override
                    public void onError(String code, String error) {
                        publishNextCommandInPipeline(jsonArrayList);
                    }
                });
    }

    /**
     * Builds the result from all collected entries. A null from warpBaseAttributes becomes
     * ERROR_CODE_READ_ATTRIBUTE_FAILED. With no stored callback, the built value is dropped.
     */
    private void processResult() {
        ThingMatterAttributeBasicInfo attributeBasicInfo = MatterCommandUtils.INSTANCE.warpBaseAttributes(attributesJsonArray);
        if (null != mQueryBaseAttributes) {
            if (null == attributeBasicInfo) {
                L.w(TAG, "The read basic info fail.");
                mQueryBaseAttributes.onError(MatterErrorCode.ERROR_CODE_READ_ATTRIBUTE_FAILED, "The read basic info fail.");
                mQueryBaseAttributes = null;
                return;
            }
            L.d(TAG, "attributeBasicInfo: " + attributeBasicInfo.toString());
            mQueryBaseAttributes.onSuccess(attributeBasicInfo);
            mQueryBaseAttributes = null;
        }
    }

    /**
     * Subscribes to the Commissioned Fabrics attribute, passing 1 and 300 as the subscription's
     * interval arguments. Reports only log the count, and a null cluster is ignored.
     */
    private void registerCommissionedFabricListener(long fabricId, long nodeId, final long commissionedFabrics) {
        ClusterManager.INSTANCE.getOperationalCredentialsCluster(fabricId, nodeId, new ClusterManager.ClusterCallback<OperationalCredentialsCluster>() {
            @Override
            public void onResult(long fabricId, OperationalCredentialsCluster cluster) {
                if (null != cluster) {
                    cluster.subscribeCommissionedFabricsAttribute(new IntegerAttributeCallback() {
                        @Override
                        public void onSuccess(int commissioned_fabric_count) {
                            L.i(TAG, "Commissioned fabric count: " + commissioned_fabric_count);

                        }

                        @Override
                        public void onError(Exception error) {
                            L.i(TAG, "Commissioned fabric onError: ", error);
                        }
                    }, 1, 300);
                }
            }
        });
    }

    /**
     * The callback is stored before the request starts, because FabricPasscodeCallback and the
     * steps after it read it back from this device rather than from a parameter.
     */
    private void getMultipleFabricPasscode(boolean isRefresh, IThingDataCallback<MultipleFabricPasscode> callback) {
        this.mPasscodeDataCallback = callback;
        L.i(TAG, "getMultipleFabricPasscode start: forceRefresh： " + isRefresh);
        new MatterModel().getMultipleFabricPasscode(this.devId, isRefresh, new FabricPasscodeCallback(this));
    }

    /**
     * Publishes the open-window command, built from the passcode and the current fabric's vendor
     * ID and index. The reply's data.payload is used when present; otherwise a payload is
     * generated from the passcode. Either way, its duration is set to passcode.duration before
     * mMultipleFabricCallback receives it.
     */
    private void openCommissioningWindow(MultipleFabricPasscode passcode, int vendorId, int fabricIndex) {
        publishCommandInPipeline(MATTER_COMMAND, MatterCommandUtils.INSTANCE.getOpenParingWindowCommand(devId,
                passcode, vendorId, fabricIndex), new IThingDataCallback<String>() {
            @Override
            public void onSuccess(String result) {
                L.w(TAG, "openCommissioningWindow result: " + result);
                JSONObject jsonObject = JSON.parseObject(result).getJSONObject("data");
                SetupCodePayload payload;
                if (!jsonObject.containsKey("payload")) {
                    // With no payload in the reply and no passcode, null is delivered as the
                    // payload.
                    payload = passcode != null ? MatterCommandUtils.INSTANCE.generateSetupCodePayload(passcode) : null;
                } else {
                    payload = jsonObject.getObject("payload", SetupCodePayload.class);
                }
                if (null != payload) {
                    payload.duration = passcode.duration;
                }
                if (null != mMultipleFabricCallback) {
                    mMultipleFabricCallback.onSuccess(payload);
                    mMultipleFabricCallback = null;
                }
            }

            @Override
            public void onError(String code, String error) {
                L.e(TAG, "open_commissioning_window " + code + " , " + error);
                if (null != mMultipleFabricCallback) {
                    mMultipleFabricCallback.onError(MatterErrorCode.OPEN_PAIRING_WINDOW_FAILED, error);
                    mMultipleFabricCallback = null;
                }
            }
        });
    }

    /**
     * Closes the commissioning window only when one is open. Window status 0 succeeds at once
     * without sending a command, and any other status sends revokeCommissioning.
     */
    @Override
    public void revokeCommissioningCommand(IThingDataCallback<Void> callback) {
        this.mRevokeCommissioningDataCallback = callback;
        if (ThingMatterDeviceConnectManager.INSTANCE.isDiscovered(devId)) {
            ThingMatterDeviceBean deviceBean = MatterDeviceCacheManager.getInstance().getMatterDeviceBean(devId);
            if (null != deviceBean) {
                ClusterManager.INSTANCE.getAdministratorCommissioningCluster(deviceBean.getFabricId(),
                        deviceBean.getNodeId(), new ClusterManager.ClusterCallback<AdministratorCommissioningCluster>() {
                            @Override
                            public void onResult(long fabricId, AdministratorCommissioningCluster cluster) {
                                if (null != cluster) {
                                    cluster.readWindowStatusAttribute(new IntegerAttributeCallback() {
                                        @Override
                                        public void onError(Exception error) {
                                            L.e(TAG, "revokeCommissioningCommand readWindowStatusAttribute onError: ", error);
                                            if (null != mRevokeCommissioningDataCallback) {
                                                mRevokeCommissioningDataCallback.onError(MatterErrorCode.ERROR_CODE_READ_ATTRIBUTE_FAILED, "readWindowStatusAttribute: " + error);
                                                mRevokeCommissioningDataCallback = null;
                                            }
                                        }

                                        @Override
                                        public void onSuccess(int status) {
                                            L.i(TAG, "revokeCommissioningCommand readWindowStatusAttribute: status=" + status);
                                            if (status != 0) {
                                                // 10 * 1000 = 10000 is passed as the command's
                                                // timed-invoke timeout in milliseconds.
                                                cluster.revokeCommissioning(new ChipClusters.DefaultClusterCallback() {
                                                    @Override
                                                    public void onSuccess() {
                                                        L.i(TAG, "revokeCommissioningCommand onSuccess");
                                                        if (null != mRevokeCommissioningDataCallback) {
                                                            mRevokeCommissioningDataCallback.onSuccess(null);
                                                            mRevokeCommissioningDataCallback = null;
                                                        }
                                                    }

                                                    @Override
                                                    public void onError(Exception error) {
                                                        L.e(TAG, "revokeCommissioningCommand onError: ", error);
                                                        if (null != mRevokeCommissioningDataCallback) {
                                                            mRevokeCommissioningDataCallback.onError(MatterErrorCode.ERROR_CODE_SEND_COMMAND_FAILED, "revokeCommissioning: " + error);
                                                            mRevokeCommissioningDataCallback = null;
                                                        }
                                                    }
                                                }, 10 * 1000);
                                            } else {
                                                if (null != mRevokeCommissioningDataCallback) {
                                                    mRevokeCommissioningDataCallback.onSuccess(null);
                                                    mRevokeCommissioningDataCallback = null;
                                                }
                                            }
                                        }
                                    });
                                } else {
                                    L.e(TAG, "revokeCommissioningCommand onConnectionFailure");
                                    if (null != mRevokeCommissioningDataCallback) {
                                        mRevokeCommissioningDataCallback.onError(MatterErrorCode.CONNECT_DEVICE_FAILED, "Connect failed.");
                                        mRevokeCommissioningDataCallback = null;
                                    }
                                }
                            }
                        });
            } else {
                if (null != mRevokeCommissioningDataCallback) {
                    mRevokeCommissioningDataCallback.onError(MatterErrorCode.ERROR_CODE_DEVICE_CONTROLLER_UNINITIALIZED, "Matter device uninitialized or be removed");
                    mRevokeCommissioningDataCallback = null;
                }
            }
        } else {
            if (null != mRevokeCommissioningDataCallback) {
                mRevokeCommissioningDataCallback.onError(MatterErrorCode.ERROR_CODE_DEVICE_OFFLINE, "The device is not connected to the matter network.");
                mRevokeCommissioningDataCallback = null;
            }
        }
    }

    /**
     * Fetches the passcode from MatterModel with the given refresh flag, replaces its pid and
     * vendorId with the values parsed from the device's fabric info, and opens a commissioning
     * window for the current fabric. A missing current fabric or a failed read ends at
     * mMultipleFabricCallback with its own error code.
     */
    private void generateQrCode(boolean isRefresh) {
        L.i(TAG, "getMultipleFabricPasscode start: forceRefresh： false");
        new MatterModel().getMultipleFabricPasscode(this.devId, isRefresh, new IThingDataCallback<IThingMatterMultipleFabricDevice.MultipleFabricPasscode>() {
            @Override
            public void onSuccess(IThingMatterMultipleFabricDevice.MultipleFabricPasscode multipleFabricPasscode) {
                publishCommandInPipeline(MATTER_COMMAND,
                        MatterCommandUtils.INSTANCE.readFabricInfo(false), new IThingDataCallback<String>() {
                            @Override
                            public void onSuccess(String result) {
                                L.i(TAG, "read_fabric list");
                                // An empty fabric-info result returns without calling
                                // mMultipleFabricCallback.
                                if (TextUtils.isEmpty(result)) {
                                    L.w(TAG, "readFabricInfo result is empty");
                                    return;
                                }
                                L.w(TAG, "read_fabric result: " + result);
                                MatterFabricAttributeBean fabricAttributeBean = MatterCommandUtils.INSTANCE.parseAttributesCommand(result, devId);
                                // The server-supplied pid and vendorId are replaced with the
                                // values the device reports.
                                multipleFabricPasscode.pid = fabricAttributeBean.getCurrentProductId();
                                multipleFabricPasscode.vendorId = fabricAttributeBean.getCurrentDevVendorId();
                                OperationalFabricInfo operationalFabricInfo = fabricAttributeBean.getOperationalFabricInfo();
                                if (null != operationalFabricInfo) {
                                    // The window uses the current fabric's vendor ID and index.
                                    // These are separate from the device vendor ID set just above.
                                    int vendorId = operationalFabricInfo.vendorId;
                                    int fabricIndex = operationalFabricInfo.fabricIndex;
                                    //open_commissioning_window
                                    openCommissioningWindow(multipleFabricPasscode, vendorId, fabricIndex);
                                } else {
                                    if (null != mMultipleFabricCallback) {
                                        mMultipleFabricCallback.onError(MatterErrorCode.ERROR_CODE_READ_ATTRIBUTE_FAILED, "read current home fabrics list fail . ");
                                        mMultipleFabricCallback = null;
                                    }
                                }
                            }

                            @Override
                            public void onError(String code, String error) {
                                L.e(TAG, "read fabrics list fail " + code + " , " + error);
                                if (null != mMultipleFabricCallback) {
                                    mMultipleFabricCallback.onError(MatterErrorCode.ERROR_CODE_READ_ATTRIBUTE_FAILED, "read fabrics list fail : " + error);
                                    mMultipleFabricCallback = null;
                                }
                            }
                        });
            }

            @Override
            public void onError(String errorCode, String errorMessage) {
                // A passcode fetch failure is reported as MULTIPLE_FABRIC_API_FAILED with the
                // fetch's message.
                L.e(TAG, "getMultipleFabricPasscode onError： " + errorMessage);
                if (null != mMultipleFabricCallback) {
                    mMultipleFabricCallback.onError(MatterErrorCode.MULTIPLE_FABRIC_API_FAILED, errorMessage);
                    mMultipleFabricCallback = null;
                }
            }
        });
    }
}
