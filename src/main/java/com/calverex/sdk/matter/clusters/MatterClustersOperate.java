/*
 * Wraps the CHIP Java device controller to read, write, subscribe to and invoke on Matter nodes,
 * and passes each asynchronous ChipDeviceController result on to the SDK's own callback types.
 * Most reads take the controller from ChipDeviceControllerManager, build ChipAttributePath lists
 * on endpoint 0 and call readPath. The report is then walked as NodeState, EndpointState,
 * ClusterState and AttributeState, and the read*Attribute helpers pull out values that may come as
 * a typed value or only as JSON. Commands to the BLE status cluster are TLV payloads built with
 * CommandPayloadBuilder and sent through invokeCommand. Two static fields are shared:
 * subscriptionId, written by readEndpointList, and attributeReadErrorCount, reset by
 * readAttributes and counted by onAttributeReadError.
 */
package com.calverex.sdk.matter.clusters;

import android.text.TextUtils;
import android.util.Pair;

import chip.devicecontroller.ChipClusters;
import chip.devicecontroller.ChipDeviceController;
import chip.devicecontroller.ChipStructs;
import chip.devicecontroller.InvokeCallback;
import chip.devicecontroller.ReportCallback;
import chip.devicecontroller.ResubscriptionAttemptCallback;
import chip.devicecontroller.SubscriptionEstablishedCallback;
import chip.devicecontroller.WriteAttributesCallback;
import chip.devicecontroller.model.AttributeState;
import chip.devicecontroller.model.AttributeWriteRequest;
import chip.devicecontroller.model.ChipAttributePath;
import chip.devicecontroller.model.ChipEventPath;
import chip.devicecontroller.model.ClusterState;
import chip.devicecontroller.model.EndpointState;
import chip.devicecontroller.model.InvokeElement;
import chip.devicecontroller.model.NodeState;
import chip.devicecontroller.model.Status;

import com.calverex.sdk.matter.api.ConnectedDeviceCallback;
import com.calverex.sdk.matter.config.MatterErrorCode;
import com.calverex.sdk.matter.control.ThingMatterController;
import com.calverex.sdk.matter.presenter.MatterNocChainIssuer;
import com.calverex.sdk.matter.presenter.ThingMatterCredentials;
import com.calverex.sdk.matter.presenter.ThingMatterDeviceConnectManager;
import com.calverex.sdk.matter.util.CertifiedUtil;
import com.calverex.sdk.matterlib.MatterCommonUtil;
import com.calverex.sdk.matterlib.ChipDeviceControllerManager;
import com.calverex.sdk.matterlib.CommandIds;
import com.calverex.sdk.matterlib.CommandPayloadBuilder;
import com.calverex.sdk.matterlib.TlvContextTag;
import com.calverex.sdk.matterlib.ValueCallback;
import com.calverex.smart.android.common.task.ThingExecutor;
import com.calverex.smart.android.common.utils.L;
import com.calverex.smart.home.sdk.callback.IThingResultCallback;
import com.calverex.smart.sdk.api.IMatterAttributeCallback;
import com.calverex.smart.sdk.api.IThingDataCallback;
import com.calverex.smart.sdk.enums.MatterDeviceTypeEnum;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import org.json.JSONObject;

public class MatterClustersOperate {

    public static final String TAG = "thing_matter MatterClustersOperate";
    /**
     * Timeout in milliseconds for readPath and write calls; 10 * 1000 gives 10000, the same value
     * invokeCommand and readEndpointList pass as a literal.
     */
    public static final int DEFAULT_TIMEOUT_MS = 10*1000;

    /**
     * Endpoint used by every fixed path in this class: UUID, PID, vendor id, BLE status, firmware
     * version, ACL and fabric removal.
     */
    public static final int ROOT_ENDPOINT_ID = 0;
    /**
     * Device type ids compared with the descriptor cluster's device type list in readEndpointList
     * to set the aggregator, bridged node, root node and power source flags on an Endpoint.
     */
    public static final long AGGREGATOR_DEVICE_TYPE = 14L;
    public static final long ROOT_NODE_DEVICE_TYPE = 22L;
    public static final long BRIDGED_NODE_DEVICE_TYPE = 19L;
    public static final long POWER_SOURCE_DEVICE_TYPE = 17L;

    /**
     * Root-node endpoints read their node info from this cluster, and bridged endpoints read it
     * from the bridged variant below; readEndpointList keeps neither as a generic Cluster.
     */
    public static final long BASIC_INFORMATION_CLUSTER_ID = 0x28;
    public static final long BRIDGED_DEVICE_BASIC_INFORMATION_CLUSTER_ID = 0x39;

    public static final long VENDOR_NAME_ATTR_ID = 0x00000001;

    public static final long VENDOR_ID_ATTR_ID = 0x00000002;

    public static final long PRODUCT_NAME_ATTR_ID = 0x00000003;

    public static final long PRODUCT_ID_ATTR_ID = 0x00000004;

    public static final long NODE_LABEL_ATTR_ID = 0x00000005;

    public static final long LOCATION_ATTR_ID = 0x00000006;

    public static final long HARDWARE_VERSION_ATTR_ID = 0x00000007;

    public static final long SOFTWARE_VERSION_ATTR_ID = 0x00000009;

    public static final long EVENT_LIST_ATTR_ID = 0x0000FFFA;
    public static final long ATTRIBUTE_LIST_ATTR_ID = 0x0000FFFB;
    public static final long ACCEPTED_COMMAND_LIST_ATTR_ID = 0x0000FFF9;

    public static final long GENERATED_COMMAND_LIST_ATTR_ID = 0x0000FFF8;

    public static final long ATTRIBUTE_FEATURE_MAP_ID = 0x0000FFFC;

    /**
     * Cluster on endpoint 0 that holds the UUID, PID and firmware version attributes read by
     * readThingUuidAndPid and readFirmwareVersion.
     */
    public static final long THING_INFO_CLUSTER_ID = 308149248L;
    /**
     * BLE status cluster; readBleActiveStatus reads it as an attribute, and the three BLE command
     * methods invoke on it.
     */
    public static final long BLE_STATUS_CLUSTER_ID = 308149329L;

    /**
     * Serves both as the attribute read by readBleActiveStatus and as the command id in the
     * InvokeElement built by stopCommissioningFlow, removeBleAuthFromDevice and
     * sendBleAuthToDevice2.
     */
    public static final long BLE_STATUS_ATTR_ID = 308084736L;
    public static final long NETWORK_COMMISSIONING_CLUSTER_ID = 0x31;


    public static final long FIRMWARE_VERSION_ATTR_ID = 308084744L;

    public static final long PID_ATTR_ID = 308084741L;

    public static final long UUID_ATTR_ID = 308084742L;

    public static final int TRAIT_ID_8 = 8;


    public static final long PRODUCT_URL_ATTR_ID = 0x000000D;
    public static final int PRODUCT_APPEARANCE_ATTR_ID = 0x000000a;

    public static final long UNIQUE_ID_ATTR_ID = 0x000000012;

    /**
     * Same value as BLE_STATUS_ATTR_ID.
     */
    public static final long BLE_ACTIVE_TOKEN_ATTR_ID = 308084736L;
    /**
     * Same value as THING_INFO_CLUSTER_ID.
     */
    public static final long THING_INFO_CLUSTER_ID_ALT = 308149248L;
    public static final long POWER_SOURCE_CLUSTER_ID = 0x002F;
    public static final long MANUFACTURING_DATE_ATTR_ID = 0x0000000B;

    public static final long PART_NUMBER_ATTR_ID = 0x0000000C;
    public static final long HARDWARE_VERSION_STRING_ATTR_ID = 0x0000008;
    public static final long SOFTWARE_VERSION_STRING_ATTR_ID = 0x0000000A;
    public static final long GENERIC_SWITCH_DEVICE_TYPE = 15L;
    public static final long CLUSTER_REVISION_ATTR_ID = 0x0000FFFD;
    /**
     * Same value as ATTRIBUTE_FEATURE_MAP_ID; readEndpointList uses this name both for the network
     * commissioning feature map and for each cluster's feature map.
     */
    public static final long FEATURE_MAP_ATTR_ID = 0x0000FFFC;
    /**
     * 0x0e is 14, the same value as AGGREGATOR_DEVICE_TYPE.
     */
    public static final long AGGREGATOR_DEVICE_TYPE_ID = 0x0e;
    /**
     * Declared as int, but when it is compared with the Long cluster keys in readEndpointList the
     * key is unboxed and widened, so the match is numeric.
     */
    public static final int DESCRIPTOR_CLUSTER_ID = 0x1d;
    public static final int DEFAULT_CHANNEL_ID = 1;
    public static final int ADMINISTER_PRIVILEGE = 5;
    /**
     * Upper bound on the ACL entries writeAccessControlList builds; each entry takes at most 4
     * subjects, so at most 12 subjects are written.
     */
    public static final int MAX_ACL_ENTRY_COUNT = 3;
    /**
     * Set to 0 when readEndpointList starts a subscription, then set to the id passed to
     * onSubscriptionEstablished; every call overwrites the same static field.
     */
    public static long subscriptionId;

    public static final int RETRY_COUNT = 9;
    /**
     * Counts failed paths for the latest readAttributes call. It is reset there and incremented
     * under the class lock in onAttributeReadError, and volatile lets the reset be seen by
     * callback threads.
     */
    public static volatile int attributeReadErrorCount;

    public static final int ENDPOINT_LOCATION_ATTR_ID = 0x6;
    public static final int STATUS_ATTR_ID = 0x7;


    /**
     * Reads the feature map of the NetworkCommissioning cluster on the given endpoint and maps it
     * to a MatterDeviceTypeEnum. The callback is used without a null check, so it must be
     * non-null.
     */
    public static void readMatterDeviceType(long nodeId, int endpointId, IMatterAttributeCallback<MatterDeviceTypeEnum> callback) {
        // nodeId is passed where the cluster constructor takes its device handle.
        ChipClusters.NetworkCommissioningCluster networkCommissioning = new ChipClusters.NetworkCommissioningCluster(nodeId, endpointId);
        networkCommissioning.readFeatureMapAttribute(new ChipClusters.LongAttributeCallback() {
            @Override
            public void onError(Exception e) {
                L.i(TAG, "readFeatureMapAttribute Exception message" + e.getMessage());
                callback.onError(MatterErrorCode.ERROR_CODE_READ_ATTRIBUTE_FAILED, e.getMessage());
            }

            @Override
            public void onSuccess(long value) {
                // The long feature map is narrowed to int before MatterDeviceTypeEnum.to maps it.
                callback.onSuccess(MatterDeviceTypeEnum.to((int) value));
            }
        });
    }

    /**
     * Reads the UUID and PID attributes from the THING_INFO cluster in one readPath call and
     * returns them as a Pair of (uuid, pid). Success is reported only when both attribute states
     * exist; any missing level of the report leads to the "Thing uuid or pid is empty." error.
     */
    public static void readThingUuidAndPid (long nodeId, IThingResultCallback<Pair<String, String>> resultCallback) {
        // Uses the main controller, not a fabric-specific one, unlike readVid.
        ChipDeviceController controller = ChipDeviceControllerManager.getInstance().getController();
        if (controller != null) {
            List<ChipAttributePath> chipAttributePaths = new ArrayList<>();
            // Both paths go into one request, so one report normally carries both attributes.
            chipAttributePaths.add(ChipAttributePath.newInstance(ROOT_ENDPOINT_ID, THING_INFO_CLUSTER_ID, UUID_ATTR_ID));
            chipAttributePaths.add(ChipAttributePath.newInstance(ROOT_ENDPOINT_ID, THING_INFO_CLUSTER_ID, PID_ATTR_ID));
            try {
                controller.readPath(new ReportCallback() {
                    @Override
                    public void onError(ChipAttributePath attributePath, ChipEventPath eventPath, Exception e) {
                        L.w(TAG, "readThingUuid error: " + e);
                        if (resultCallback != null) {
                            resultCallback.onError(MatterErrorCode.ERROR_CODE_READ_ATTRIBUTE_FAILED, e.toString());
                        }
                    }

                    @Override
                    public void onReport(NodeState nodeState) {
                        // Each lookup level can be null when the device did not return that
                        // endpoint, cluster or attribute; every null case falls through to the
                        // error callback below.
                        EndpointState endpointState = nodeState.getEndpointState(ROOT_ENDPOINT_ID);
                        if (endpointState != null) {
                            ClusterState clusterState = endpointState.getClusterState(THING_INFO_CLUSTER_ID);
                            if (clusterState != null) {
                                AttributeState attributeState = clusterState.getAttributeState(UUID_ATTR_ID);
                                if (attributeState != null) {
                                    // readStringAttribute can return null or an empty string, and
                                    // such a value is still sent in the Pair, because only the
                                    // presence of the attribute state is checked.
                                    String uuid = readStringAttribute(attributeState, UUID_ATTR_ID);

                                    AttributeState pidAttr = clusterState.getAttributeState(PID_ATTR_ID);
                                    if (pidAttr != null) {
                                        String pid = readStringAttribute(pidAttr, PID_ATTR_ID);
                                        L.d(TAG, "readThingUuid uuid: " + uuid + ", pid: " + pid);
                                        if (resultCallback != null) {
                                            resultCallback.onSuccess(new Pair<>(uuid, pid));
                                            // This return is skipped when resultCallback is null,
                                            // so control then reaches the error block below, which
                                            // is also guarded by a null check and so does nothing.
                                            return;
                                        }
                                    }
                                }

                            }
                        }

                        // Reached when the endpoint, cluster or either attribute is missing in the
                        // report.
                        if (resultCallback != null) {
                            L.e(TAG, "Thing uuid or pid is empty.");
                            resultCallback.onError(MatterErrorCode.ERROR_CODE_READ_ATTRIBUTE_FAILED,
                                    "Thing uuid or pid is empty.");
                        }
                    }
                }, nodeId, chipAttributePaths, null, true, DEFAULT_TIMEOUT_MS);
            } catch (Throwable e) {
                // Catches anything thrown synchronously by readPath, including Errors, and reports
                // it with the read-failure code.
                String errorMsg = "Read cluster exception: " + e;
                L.e(TAG, errorMsg);
                if (resultCallback != null) {
                    resultCallback.onError(MatterErrorCode.ERROR_CODE_READ_ATTRIBUTE_FAILED,
                            errorMsg);
                }
            }
        } else {
            L.e(TAG, "Main DeviceController not initialized.");
            if (resultCallback != null) {
                resultCallback.onError(MatterErrorCode.ERROR_CODE_READ_ATTRIBUTE_FAILED,
                        "Main DeviceController not initialized.");
            }
        }
    }



    /**
     * Reads the vendor id from the Basic Information cluster, using the controller that belongs to
     * fabricId. The method is synchronized on the class, so concurrent readVid calls start one at
     * a time; the lock is released once readPath returns, before the report arrives.
     */
    public static synchronized void readVid(long fabricId, long nodeId,
                                       IThingResultCallback<Integer> resultCallback) {
        // A missing controller gets ERROR_CODE_DEVICE_CONTROLLER_UNINITIALIZED, whereas the other
        // read methods here report ERROR_CODE_READ_ATTRIBUTE_FAILED in that case.
        ChipDeviceController controller = ChipDeviceControllerManager.getInstance().getControllerByFabricId(fabricId);
        if (controller == null) {
            L.e(TAG, "DeviceController not initialized.");
            if (resultCallback != null) {
                resultCallback.onError(MatterErrorCode.ERROR_CODE_DEVICE_CONTROLLER_UNINITIALIZED,
                        "DeviceController not initialized.");
            }
            return;
        }
        List<ChipAttributePath> chipAttributePaths = new ArrayList<>();
        chipAttributePaths.add(ChipAttributePath.newInstance(ROOT_ENDPOINT_ID, BASIC_INFORMATION_CLUSTER_ID, VENDOR_ID_ATTR_ID));

        try {
            // The session check runs before any read is sent; an expired session for nodeId ends
            // the call with "Session expired." and no traffic.
            if(ThingMatterCredentials.INSTANCE.sessionExpired(nodeId)){
                L.e(TAG, "readVid session expired.");
                if (resultCallback != null) {
                    resultCallback.onError(MatterErrorCode.ERROR_CODE_READ_ATTRIBUTE_FAILED,
                            "Session expired.");
                }
                return;
            }
            controller.readPath(new ReportCallback() {
                @Override
                public void onError(ChipAttributePath attributePath, ChipEventPath eventPath, Exception e) {
                    L.e(TAG, "readVid error: " + e);
                    if (resultCallback != null) {
                        resultCallback.onError(MatterErrorCode.ERROR_CODE_READ_ATTRIBUTE_FAILED, e.toString());
                    }
                }

                @Override
                public void onReport(NodeState nodeState) {
                    EndpointState endpointState = nodeState.getEndpointState(ROOT_ENDPOINT_ID);
                    if (endpointState != null) {
                        ClusterState clusterState = endpointState.getClusterState(BASIC_INFORMATION_CLUSTER_ID);
                        if (clusterState != null) {
                            AttributeState attributeState = clusterState.getAttributeState(VENDOR_ID_ATTR_ID);
                            if (attributeState != null) {
                                // The value is cast directly to Integer; a value of another type
                                // throws inside onReport, which this method does not catch.
                                Integer vid = (Integer)attributeState.getValue();
                                if (resultCallback != null) {
                                    resultCallback.onSuccess(vid);
                                    return;
                                }
                            }
                        }
                    }
                    // Covers a missing endpoint, cluster or vendor id attribute, and also a null
                    // resultCallback after the success branch.
                    if (resultCallback != null) {
                        L.e(TAG, "Vid is empty.");
                        resultCallback.onError(MatterErrorCode.ERROR_CODE_READ_ATTRIBUTE_FAILED, "Vid is empty.");
                    }
                }
            }, nodeId, chipAttributePaths, null, true, DEFAULT_TIMEOUT_MS);
        } catch (Throwable e) {
            String errorMsg = "Read cluster exception: " + e;
            L.e(TAG, errorMsg);
            if (resultCallback != null) {
                resultCallback.onError(MatterErrorCode.ERROR_CODE_READ_ATTRIBUTE_FAILED, errorMsg);
            }
        }
    }


    /**
     * Sends the BLE status command with a single empty byte string under context tag 0 and reports
     * true when any response comes back. The payload and target are the same as in
     * removeBleAuthFromDevice; only the log text differs.
     */
    public static void stopCommissioningFlow(long nodeId, IThingResultCallback<Boolean> resultCallback) {

        CommandPayloadBuilder mTlvCommandPayloadBuilder = new CommandPayloadBuilder();
        mTlvCommandPayloadBuilder.setCommandId(CommandIds.INVOKE_COMMAND_ID);
        // An empty byte array is still written as a field, so the payload holds tag 0 with zero
        // length rather than no field at all.
        mTlvCommandPayloadBuilder.addField(new TlvContextTag(0), new byte[]{});
        mTlvCommandPayloadBuilder.finish(); // 结束CommandPayload
        // The command goes to endpoint 0 of the BLE status cluster, with BLE_STATUS_ATTR_ID as the
        // command id; the trailing null is the optional TLV-encoded field.
        InvokeElement invokeElement = InvokeElement.newInstance(ROOT_ENDPOINT_ID, BLE_STATUS_CLUSTER_ID, BLE_STATUS_ATTR_ID,
                mTlvCommandPayloadBuilder.build(), null);

        invokeCommand(nodeId, invokeElement, new IThingResultCallback<InvokeElement>() {
            @Override
            public void onSuccess(InvokeElement result) {
                L.i(TAG, "stopCommissioningFlow success result");

                if (resultCallback != null) {
                    resultCallback.onSuccess(true);
                }
            }

            @Override
            public void onError(String errorCode, String errorMessage) {
                L.e(TAG, "stopCommissioningFlow onError() called with: errorCode = [" + errorCode + "], errorMessage = [" + errorMessage + "]");

                if (resultCallback != null) {
                    resultCallback.onError(errorCode, errorMessage);
                }
            }
        });


    }

    /**
     * Remove BLE Authentication from app matter
     *
     * @param nodeId     matter chip node id
     * @param resultCallback callback function
     */
    public static void removeBleAuthFromDevice(long nodeId, IThingResultCallback<Boolean> resultCallback) {

        // Builds the same empty tag-0 payload as stopCommissioningFlow; the device sees the two
        // calls as the same command.
        CommandPayloadBuilder mTlvCommandPayloadBuilder = new CommandPayloadBuilder();
        mTlvCommandPayloadBuilder.setCommandId(CommandIds.INVOKE_COMMAND_ID);
        mTlvCommandPayloadBuilder.addField(new TlvContextTag(0), new byte[]{});
        mTlvCommandPayloadBuilder.finish(); // 结束CommandPayload
        // invokeCommand resolves nodeId through getDeviceBeingCommissionedPointer, so this targets
        // the device currently being commissioned under that node id.
        InvokeElement invokeElement = InvokeElement.newInstance(ROOT_ENDPOINT_ID, BLE_STATUS_CLUSTER_ID, BLE_STATUS_ATTR_ID,
                mTlvCommandPayloadBuilder.build(), null);

        // A response of any kind maps to onSuccess(true); the returned InvokeElement is not
        // inspected.
        invokeCommand(nodeId, invokeElement, new IThingResultCallback<InvokeElement>() {
            @Override
            public void onSuccess(InvokeElement result) {

                L.i(TAG, "removeBleAuthFromDevice success result");

                if (resultCallback != null) {
                    resultCallback.onSuccess(true);
                }

            }

            @Override
            public void onError(String errorCode, String errorMessage) {

                L.i(TAG, "removeBleAuthFromDevice onError() called with: errorCode = [" + errorCode + "], errorMessage = [" + errorMessage + "]");
                if (resultCallback != null) {
                    resultCallback.onError(errorCode, errorMessage);
                }

            }
        });


    }

    /**
     * Reduces readBleActiveStatus to a single integer: its 0, 1 or 2 result on success, or -1 for
     * any error. The callback must be non-null because it is called directly.
     */
    public static void fetchThreadBleActiveStatus(long nodeId, ValueCallback<Integer> callback) {

        readBleActiveStatus(nodeId, new IThingResultCallback<Integer>() {
            @Override
            public void onSuccess(Integer result) {
                L.i(TAG, "fetchThreadBleActiveStatus: thread ble device is active result:" + result);
                callback.accept(result);
            }

            @Override
            public void onError(String errorCode, String errorMessage) {
                // The error code and message are dropped; callers see only -1.
                callback.accept(-1);
            }

        });

    }

    /**
     * Reads the BLE status attribute and decodes it into 0, 1 or 2. The low nibble is the device
     * status and the high nibble the device type; only type 1 with status 0 or 1 gives a non-zero
     * result.
     */
    public static void readBleActiveStatus(long nodeId, IThingResultCallback<Integer> resultCallback) {
        ChipDeviceController controller = ChipDeviceControllerManager.getInstance().getController();
        if (controller != null) {
            // The trailing braces make this an anonymous ArrayList subclass; it behaves like a
            // plain ArrayList for add and iteration.
            List<ChipAttributePath> chipAttributePaths = new ArrayList<ChipAttributePath>() {
            };
            chipAttributePaths.add(ChipAttributePath.newInstance(ROOT_ENDPOINT_ID, BLE_STATUS_CLUSTER_ID, BLE_STATUS_ATTR_ID));
            try {

                // The read goes to the device-being-commissioned pointer for nodeId, not to nodeId
                // itself as in the other readPath calls here.
                controller.readPath(new ReportCallback() {
                    @Override
                    public void onError(ChipAttributePath attributePath, ChipEventPath eventPath, Exception e) {
                        L.w(TAG, "readBleActiveStatus error: ", e);
                        if (resultCallback != null) {
                            resultCallback.onError(MatterErrorCode.ERROR_CODE_READ_ATTRIBUTE_FAILED, e.toString());
                        }
                    }

                    @Override
                    public void onReport(NodeState nodeState) {

                        EndpointState endpointState = nodeState.getEndpointState(ROOT_ENDPOINT_ID);
                        if (endpointState != null) {
                            ClusterState clusterState = endpointState.getClusterState(BLE_STATUS_CLUSTER_ID);

                            if (clusterState != null) {
                                AttributeState attributeState = clusterState.getAttributeState(BLE_STATUS_ATTR_ID);
                                if (attributeState != null) {
                                    try {
                                        L.d(TAG, "read ble status: " + attributeState.getJson().toString() + ",value: " + attributeState.getValue());
                                        // low nibble: device status, high nibble: device type
                                        int value = Integer.parseInt(readUintAttributeAsString(attributeState, BLE_STATUS_ATTR_ID));
                                        // Worked values: 16 (0x10) gives status 0 and type 1,
                                        // result 1; 17 gives status 1 and type 1, result 2; 33
                                        // (0x21) gives type 2, result 0.
                                        int deviceStatus = value & 15;
                                        int type = (value >> 4) & 15;

                                        L.d(TAG, "readBleActiveStatus device_type: " + type + ", device_status: " + deviceStatus);

                                        // Any type other than 1, or type 1 with a status above 1,
                                        // keeps the default 0, and that is still reported as
                                        // success.
                                        int result = 0;
                                        if (type == 1) {
                                            if (deviceStatus == 0) {
                                                result = 1;
                                            } else if (deviceStatus == 1) {
                                                result = 2;
                                            }
                                        }
                                        if (resultCallback != null) {
                                            resultCallback.onSuccess(result);
                                            return;
                                        }
                                        // Returns even when resultCallback is null, so a decoded
                                        // value never reaches the parse-error branch.
                                        return;


                                    } catch (NumberFormatException exception) {
                                        // A value that cannot be parsed as an int, including null
                                        // from readUintAttributeAsString, lands here and then
                                        // falls through to the parse-error callback.
                                        L.e(TAG, "readBleActiveStatus error: ", exception);
                                    }
                                }
                            }
                        }

                        // Reached on a missing endpoint, cluster or attribute, or after a
                        // NumberFormatException.
                        if (resultCallback != null) {
                            resultCallback.onError(MatterErrorCode.ERROR_CODE_READ_ATTRIBUTE_FAILED, "readBleActiveStatus parse Error.");
                        }
                    }
                }, controller.getDeviceBeingCommissionedPointer(nodeId), chipAttributePaths, null, true, DEFAULT_TIMEOUT_MS);
            } catch (Throwable e) {
                String errorMsg = "Read cluster exception: " + e;
                L.e(TAG, errorMsg);
                if (resultCallback != null) {
                    resultCallback.onError(MatterErrorCode.ERROR_CODE_READ_ATTRIBUTE_FAILED, errorMsg);
                }
            }
        } else {
            L.e(TAG, "Main DeviceController not initialized.");
            if (resultCallback != null) {
                resultCallback.onError(MatterErrorCode.ERROR_CODE_READ_ATTRIBUTE_FAILED, "Main DeviceController not initialized.");
            }
        }
    }


    /**
     * Gets a string attribute in up to three steps. It tries the typed value, then the JSON
     * "value" field when that is empty, then the JSON key "<attributeId>:STRING" when that is
     * empty too. For example, id 308084742 gives the key "308084742:STRING". Anything thrown is
     * printed and the last assigned value is returned.
     */
    public static String readStringAttribute(AttributeState attributeState, long attributeId) {
        String value = null;
        try {
            // A non-String value throws ClassCastException here, skipping the JSON fallbacks, so
            // the method returns null in that case.
            value = (String) attributeState.getValue();
            if (TextUtils.isEmpty(value)) {
                JSONObject jsonObject = attributeState.getJson();
                if (jsonObject != null) {
                    value = jsonObject.optString("value");
                    if (TextUtils.isEmpty(value)) {
                        // optString returns an empty string, not null, when the key is absent, so
                        // this path yields "" rather than null.
                        return jsonObject.optString(attributeId + ":STRING");
                    }
                }
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
        return value;
    }

    /**
     * read app firmware version
     */
    public static void readFirmwareVersion(long fabricId, IThingResultCallback<String> resultCallback) {

        // The commissioning pointer for fabricId is the device handle for the read; the controller
        // itself is the main one, not looked up by fabric.
        long nodeId = ChipDeviceControllerManager.getInstance().getCommissioningPointer(fabricId);

        // Reads the firmware version attribute from the THING_INFO cluster on endpoint 0.
        ChipDeviceController controller = ChipDeviceControllerManager.getInstance().getController();
        if (controller != null) {
            List<ChipAttributePath> chipAttributePaths = new ArrayList<>();
            chipAttributePaths.add(ChipAttributePath.newInstance(ROOT_ENDPOINT_ID, THING_INFO_CLUSTER_ID, FIRMWARE_VERSION_ATTR_ID));
            try {

                controller.readPath(new ReportCallback() {
                    @Override
                    public void onError(ChipAttributePath attributePath, ChipEventPath eventPath, Exception e) {
                        if (resultCallback != null) {
                            resultCallback.onError(MatterErrorCode.ERROR_CODE_READ_ATTRIBUTE_FAILED, e.toString());
                        }
                    }

                    @Override
                    public void onReport(NodeState nodeState) {
                        EndpointState endpointState = nodeState.getEndpointState(ROOT_ENDPOINT_ID);
                        if (endpointState != null) {
                            ClusterState clusterState = endpointState.getClusterState(THING_INFO_CLUSTER_ID);
                            if (clusterState != null) {
                                AttributeState attributeState = clusterState.getAttributeState(FIRMWARE_VERSION_ATTR_ID);
                                if (attributeState != null) {
                                    // readIntAttribute returns 0 when parsing fails, and that 0 is
                                    // converted and reported like any real version.
                                    int versionInt = readIntAttribute(attributeState, FIRMWARE_VERSION_ATTR_ID);
                                    // The integer version is turned into a string by
                                    // MatterCommonUtil.ipv4ToString, and that string is what the
                                    // callback receives.
                                    String version = MatterCommonUtil.ipv4ToString(versionInt);

                                    L.d(TAG, "readFirmwareVersion version_int: " + versionInt + "," + "version: " + version);
                                    if (resultCallback != null) {
                                        resultCallback.onSuccess(version);
                                        return;
                                    }
                                    // Returns even without a callback, so the "empty" error below
                                    // is only reached when the attribute or its parents are
                                    // missing.
                                    return;
                                }
                            }
                        }

                        if (resultCallback != null) {
                            L.e(TAG, "readFirmwareVersion is empty.");
                            resultCallback.onError(MatterErrorCode.ERROR_CODE_READ_ATTRIBUTE_FAILED, "readFirmwareVersion is empty.");
                        }
                    }
                }, nodeId, chipAttributePaths, null, true, DEFAULT_TIMEOUT_MS);
            } catch (Throwable e) {
                String errorMsg = "Read cluster exception: " + e;
                L.e(TAG, errorMsg);
                if (resultCallback != null) {
                    resultCallback.onError(MatterErrorCode.ERROR_CODE_READ_ATTRIBUTE_FAILED, errorMsg);
                }
            }
        } else {
            L.e(TAG, "Main DeviceController not initialized.");
            if (resultCallback != null) {
                resultCallback.onError(MatterErrorCode.ERROR_CODE_READ_ATTRIBUTE_FAILED, "Main DeviceController not initialized.");
            }
        }
    }


    /**
     * Builds a BLE bind token and sends it as the BLE status command. The layout is one header
     * byte 0x01, one length byte, the UTF-8 bytes of localKey + secKey, then the bytes decoded
     * from the hex compressFabricId. Success means the device answered the invoke.
     */
    public static void sendBleAuthToDevice2(long nodeId, String localKey, String secKey, String compressFabricId, IThingResultCallback<Boolean> resultCallback) {

        // Only the key lengths are logged, not the keys; calling length() also means null keys
        // throw here before anything is sent.
        L.i(TAG, "sendBleAuthToDevice() called with: nodeId = [" + nodeId + "], localKey = [" + localKey.length() + "], secKey = [" + secKey.length() + "], compressFabricId = [" + compressFabricId + "]");
        /*
         *   -- BLE Auth data pattern
         *   |header 0x01|length|local key + sec key|compressFabricId|
         */
        byte [] bleBindToken;

        // compressFabricId is read as hex, so an odd-length or non-hex string depends on how
        // MatterCommonUtil.hexToBytes handles it.
        byte[] bytes1 = MatterCommonUtil.hexToBytes(compressFabricId);
        byte[] bytes2 = MatterCommonUtil.toUtf8Bytes(localKey + secKey);


        // Order matters: the key bytes come first, then the fabric id bytes. For example, 32 ASCII
        // key characters and 8 fabric id bytes make 40 output bytes, so the token is 1, 40 and
        // then those 40 bytes, 42 bytes in all.
        byte[] outputBytes = MatterCommonUtil.concatBytes(new byte[][] { bytes2, bytes1 });
        // Header byte (0x01)
        byte[] headByte = new byte[] { 1 };
        // Length byte of the encoded output (1 byte)
        byte[] lengthByte = new byte[] { (byte) outputBytes.length };
        // Concatenate the head byte, length byte, and output bytes
        bleBindToken = MatterCommonUtil.concatBytes(new byte[][] { headByte, lengthByte, outputBytes });


        CommandPayloadBuilder mTlvCommandPayloadBuilder = new CommandPayloadBuilder();
        mTlvCommandPayloadBuilder.setCommandId(CommandIds.INVOKE_COMMAND_ID);
        // The whole token goes in as one byte-string field under context tag 0, in the same slot
        // as the empty field of the other two BLE commands.
        mTlvCommandPayloadBuilder.addField(new TlvContextTag(0), bleBindToken);
        mTlvCommandPayloadBuilder.finish(); // 结束CommandPayload
        InvokeElement invokeElement = InvokeElement.newInstance(ROOT_ENDPOINT_ID, BLE_STATUS_CLUSTER_ID, BLE_STATUS_ATTR_ID,
                mTlvCommandPayloadBuilder.build(), null);

        invokeCommand(nodeId, invokeElement, new IThingResultCallback<InvokeElement>() {
            @Override
            public void onSuccess(InvokeElement result) {
                L.i(TAG, "sendBleAuthToDevice success result");

                if (resultCallback != null) {
                    resultCallback.onSuccess(true);
                }
            }

            @Override
            public void onError(String errorCode, String errorMessage) {
                L.i(TAG, "onError() called with: errorCode = [" + errorCode + "], errorMessage = [" + errorMessage + "]");

                if (resultCallback != null) {
                    resultCallback.onError(errorCode, errorMessage);
                }
            }
        });


    }

    /**
     * Same three-step lookup as readStringAttribute, but the last fallback reads the JSON key
     * "<attributeId>:UINT" as an int and returns it as a string. readBleActiveStatus uses it
     * before Integer.parseInt.
     */
    public static String readUintAttributeAsString(AttributeState attributeState, long attributeId) {
        String value = null;
        try {
            // A numeric (non-String) typed value throws ClassCastException here and the method
            // returns null, which makes the caller's parseInt fail.
            value = (String) attributeState.getValue();
            if (TextUtils.isEmpty(value)) {
                JSONObject jsonObject = attributeState.getJson();
                if (jsonObject != null) {
                    value = jsonObject.optString("value");
                    if (TextUtils.isEmpty(value)) {
                        // optInt returns 0 when the key is missing or not numeric, so an absent
                        // attribute comes back as "0".
                        return String.valueOf(jsonObject.optInt(attributeId + ":UINT"));
                    }
                }
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
        return value;
    }


    /**
     * Resolves the attribute as readUintAttributeAsString does and parses it as an int. Any
     * failure, including a non-String typed value, a null or a non-numeric string, returns 0, so 0
     * can mean either a real zero or a failed read.
     */
    public static int readIntAttribute(AttributeState attributeState, long attributeId) {
        try {
            String value = (String) attributeState.getValue();
            if (TextUtils.isEmpty(value)) {
                JSONObject jsonObject = attributeState.getJson();
                if (jsonObject != null) {
                    value = jsonObject.optString("value");
                    if (TextUtils.isEmpty(value)) {
                        value = String.valueOf(jsonObject.optInt(attributeId + ":UINT"));
                    }
                }
            }
            // A value above Integer.MAX_VALUE fails here with NumberFormatException and becomes 0.
            return Integer.parseInt(value);
        } catch (Throwable t) {
            t.printStackTrace();
        }
        return 0;
    }


    /**
     * Connects to the device for hardwareId on the current fabric and writes the active token
     * through ThingMatterController as a small JSON string. The callback must be non-null, since
     * both paths call it directly.
     */
    public static void writeActiveToken(String activeToken, long hardwareId, ChipClusters.DefaultClusterCallback callback) {

        L.i(TAG, "writeActiveToken start");

        // The fabric comes from the manager's current fabric info, not from the caller.
        long fabricId = ChipDeviceControllerManager.getInstance().getFabricInfo().fabricId;
        ThingMatterDeviceConnectManager.INSTANCE.getConnectedDevicePointer(fabricId, hardwareId, new ConnectedDeviceCallback() {
            @Override
            public void onDeviceConnected(long devicePointer) {
                // The device id in the payload is hardwareId in lowercase hex without a prefix;
                // for example, 255 becomes "ff".
                String deviceId = Long.toHexString(hardwareId);
                // The payload is {"t":"<token>","n":"<hex id>"}, built by string concatenation
                // with the token inserted as it is.
                String value = "{\"t\":\"" + activeToken + "\",\"n\":\"" + deviceId + "\"}";
                L.i(TAG, "write active token attribute, length: " + value.length());
                int result = ThingMatterController.INSTANCE.writeActiveToken(devicePointer, value);
                // ThingMatterController.writeActiveToken returns 0 for success; any other value is
                // logged and reported as a generic RuntimeException.
                if (result == 0) {
                    L.i(TAG, "write active token success.");
                    callback.onSuccess();
                } else {
                    L.i(TAG, "write active token failed, result: " + result);
                    callback.onError(new RuntimeException("Write active token failed."));
                }
            }

            @Override
            public void onConnectionFailure(long devicePointer, String error) {
                // The connection error text is not passed on; the callback always gets "Connect
                // failed.".
                callback.onError(new RuntimeException("Connect failed."));
            }
        });

    }


    /**
     * Writes an Access Control List to a device.
     *
     * @param devicePtr A connected device pointer.
     */
    public static void writeAccessControlList(long devicePtr, ArrayList<Long> nodeIds, ChipClusters.DefaultClusterCallback callback) {
        L.d(TAG, "accessControlACL devicePtr = " + devicePtr);
        // Writes an ACL of administer entries with CASE auth mode for the given subjects on the
        // device's current fabric. It first appends this controller's node id and any CATs from
        // MatterNocChainIssuer to the caller's nodeIds list, which changes that list.
        ChipDeviceControllerManager chipDeviceControllerManager = ChipDeviceControllerManager.getInstance();
        if (null == chipDeviceControllerManager.getController()) {
            L.w(TAG, "mainDeviceController is null");
            callback.onError(new RuntimeException("mainDeviceController is null"));
            return;
        }
        int endpointId = ROOT_ENDPOINT_ID;
        ChipClusters.AccessControlCluster cluster = new ChipClusters.AccessControlCluster(devicePtr, endpointId);
        ChipClusters.OperationalCredentialsCluster operationalCredentialsCluster = new ChipClusters.OperationalCredentialsCluster(devicePtr, endpointId);
        ArrayList<ChipStructs.AccessControlClusterAccessControlEntryStruct> accessControlEntries = new ArrayList<>();

        // Grant access to this controller's own node
        nodeIds.add(chipDeviceControllerManager.getNodeId());
        // Admin NOCCATs
        long[] chipDeviceNOCCATS = MatterNocChainIssuer.INSTANCE.getCats();
        // With no CATs available, only the controller's own node id is added to the caller's ids.
        if (null != chipDeviceNOCCATS) {
            for (long admin : chipDeviceNOCCATS) {
                nodeIds.add(admin);
            }
        }

        L.i(TAG, "accessControlACL nodeIds = " + nodeIds);

        // The fabric index must be read first, because every ACL entry is scoped to the fabric the
        // device reports for this session.
        operationalCredentialsCluster.readCurrentFabricIndexAttribute(new ChipClusters.IntegerAttributeCallback() {
            @Override
            public void onSuccess(int fabricIndex) {
                L.i(TAG, "accessControlACL fabricIndex = " + fabricIndex);
                // Each entry holds up to 4 subjects; at most MAX_ACL_ENTRY_COUNT entries are written.
                ArrayList<Long> subjects = null;
                int aclSize = 0;
                // Subjects are grouped four to an entry. For example, 10 ids give entries of 4, 4
                // and 2. With 13 ids the 13th would open a fourth entry, which exceeds
                // MAX_ACL_ENTRY_COUNT, so the loop stops and that id is left out.
                for (int n = 0; n < nodeIds.size(); n++) {
                    // Every fourth index opens a new entry; subjects then points to that entry's
                    // list, so the adds below fill the entry already placed in
                    // accessControlEntries.
                    if ((n % 4) == 0) {
                        // ACL array size upper limit exceeded
                        if (++aclSize > MAX_ACL_ENTRY_COUNT) {
                            L.w(TAG, "ACL entry exhausted.");
                            break;
                        }
                        subjects = new ArrayList<>();
                        ChipStructs.AccessControlClusterAccessControlEntryStruct accessControlEntry =
                                new ChipStructs.AccessControlClusterAccessControlEntryStruct(
                                        /* ADMINISTER Privilege */ (Integer) ADMINISTER_PRIVILEGE,
                                        /* CASE            */  (Integer)2,
                                        subjects,
                                        /* Unrestricted Targets */ null,
                                        fabricIndex);
                        accessControlEntries.add(accessControlEntry);
                    }
                    // subjects is non-null here because index 0 always opens the first entry
                    // before any add.
                    subjects.add(nodeIds.get(n));
                }
                L.i(TAG, "accessControlACL: accessControlEntries: " + accessControlEntries);
                // The write replaces the ACL attribute with the entries built here, and its result
                // goes straight to the caller's callback.
                cluster.writeAclAttribute(callback, accessControlEntries);
            }

            @Override
            public void onError(Exception error) {
                callback.onError(error);
            }
        });
    }

    /**
     * Reads the given paths in one readPath call and hands the whole NodeState to dataCallback.
     * Per-path errors are counted, and an error reaches the caller only when the count equals the
     * number of paths requested.
     */
    public static void readAttributes(long nodeId,
                                      final List<ChipAttributePath> attributePaths,
                                      boolean includeCacheData,
                                      IThingDataCallback<NodeState> dataCallback) {
        ChipDeviceController controller = ChipDeviceControllerManager.getInstance().getController();
        if (controller != null) {
            try {
                // The counter is shared by all calls, so it is reset here for this request; a read
                // that overlaps another one counts into the same field.
                attributeReadErrorCount = 0;
                controller.readPath(new ReportCallback() {
                    @Override
                    public void onError(ChipAttributePath attributePath, ChipEventPath eventPath, Exception e) {
                        L.e(TAG, String.format("read attribute error, errorMsg: %s", e));
                        // Every failed path goes through onAttributeReadError instead of reporting
                        // at once, so a partial failure does not produce an error callback here.
                        onAttributeReadError(attributePaths.size(), dataCallback, e.toString());
                    }

                    @Override
                    public void onReport(NodeState nodeState) {
                        // A non-null report goes to onSuccess even if some paths failed or are
                        // absent from it.
                        if (nodeState != null) {
                            if (dataCallback != null) {
                                dataCallback.onSuccess(nodeState);
                                return;
                            }
                        }
                        if (dataCallback != null) {
                            L.e(TAG, "Thing NodeState is empty.");
                            dataCallback.onError(MatterErrorCode.ERROR_CODE_READ_ATTRIBUTE_FAILED, "Thing NodeState is empty.");
                        }
                    }
                }, nodeId, attributePaths, null, includeCacheData, DEFAULT_TIMEOUT_MS);
            } catch (Throwable e) {
                String errorMsg = "Read cluster exception: " + e;
                L.e(TAG, errorMsg);
                if (dataCallback != null) {
                    dataCallback.onError(MatterErrorCode.ERROR_CODE_READ_ATTRIBUTE_FAILED, errorMsg);
                }
            }
        } else {
            L.e(TAG, "Main DeviceController not initialized.");
            if (dataCallback != null) {
                dataCallback.onError(MatterErrorCode.ERROR_CODE_READ_ATTRIBUTE_FAILED,
                        "Main DeviceController not initialized.");
            }
        }
    }

    /**
     * Increments the shared error counter under the class lock and reports an error only when the
     * counter exactly equals attributePathSize. For example, with 3 paths the first two failures
     * are only logged and the third calls onError.
     */
    public static synchronized void onAttributeReadError(int attributePathSize, IThingDataCallback<NodeState> dataCallback, String error) {
        attributeReadErrorCount++;
        // An exact match is required, so further failures past the path count only log.
        if (attributeReadErrorCount == attributePathSize) {
            if (dataCallback != null) dataCallback.onError(MatterErrorCode.ERROR_CODE_READ_ATTRIBUTE_FAILED, error);
        }
        L.e(TAG, "attributeReadError: " + attributeReadErrorCount + " " + attributePathSize);
    }

    /**
     * Control all clusters by that way.
     */
    public static void writeAttributes(long nodeId,
                                       final ArrayList<AttributeWriteRequest> writeAttributes,
                                       IThingResultCallback<ChipAttributePath> resultCallback){
        // Writes the given attribute requests in one controller.write call. The two timeout
        // arguments are both DEFAULT_TIMEOUT_MS.
        ChipDeviceController controller = ChipDeviceControllerManager.getInstance().getController();
        if (controller != null) {
            try {
                controller.write(new WriteAttributesCallback() {
                    @Override
                    public void onError(ChipAttributePath attributePath, Exception ex) {
                        L.e(TAG,"writeThingCommand error: " , ex);
                        if (resultCallback != null) {
                            resultCallback.onError(MatterErrorCode.ERROR_CODE_READ_ATTRIBUTE_FAILED, ex.toString());
                        }
                    }

                    @Override
                    public void onResponse(ChipAttributePath attributePath, Status status) {
                        // onResponse runs for each written path, so resultCallback can get several
                        // onSuccess or onError calls for a single write.
                        if (status == null || status.getStatus() != Status.Code.Success) {
                            if (resultCallback != null) {
                                L.e(TAG, "Write cluster failed.");
                                resultCallback.onError(MatterErrorCode.ERROR_CODE_READ_ATTRIBUTE_FAILED,
                                        "Write cluster failed.");
                            }
                            return;
                        }
                        // The success result is the attribute path that was written, so a caller
                        // can tell which request it belongs to.
                        if (resultCallback != null) {
                            resultCallback.onSuccess(attributePath);
                        }
                    }
                }, nodeId, writeAttributes, DEFAULT_TIMEOUT_MS, DEFAULT_TIMEOUT_MS);
            } catch (Throwable e) {
                String errorMsg = "Write cluster exception: " + e;
                L.e(TAG, errorMsg);
                if (resultCallback != null) {
                    resultCallback.onError(MatterErrorCode.ERROR_CODE_READ_ATTRIBUTE_FAILED, errorMsg);
                }
            }
        } else {
            L.e(TAG, "Main DeviceController not initialized.");
            if (resultCallback != null) {
                resultCallback.onError(MatterErrorCode.ERROR_CODE_READ_ATTRIBUTE_FAILED,
                        "Main DeviceController not initialized.");
            }
        }
    }


    /**
     * Sends one InvokeElement to the device-being-commissioned pointer for nodeId with 10000 ms
     * for both timeouts. Any response counts as success and is passed on with its InvokeElement;
     * the success code is only logged.
     */
    public static void invokeCommand(long nodeId,
                                     InvokeElement invokeElement,
                                     IThingResultCallback<InvokeElement> resultCallback){
        try {
            ChipDeviceController controller = ChipDeviceControllerManager.getInstance().getController();
            if (controller != null) {
                // A missing controller and a synchronous throw from invoke both end in
                // ERROR_CODE_SEND_COMMAND_FAILED, the same code used for an asynchronous invoke
                // error.
                controller.invoke(new InvokeCallback() {
                    @Override
                    public void onError(Exception error) {
                        if (resultCallback != null) {
                            resultCallback.onError(MatterErrorCode.ERROR_CODE_SEND_COMMAND_FAILED,error.toString());
                        }
                    }

                    @Override
                    public void onResponse(InvokeElement invokeElement, long successCode) {
                        // The successCode is logged but not checked, so the caller cannot tell
                        // different success codes apart from the result.
                        L.d(TAG, "onResponse() called with: invokeElement = [" + invokeElement + "], successCode = [" + successCode + "]");
                        if (resultCallback!=null){
                            resultCallback.onSuccess(invokeElement);
                        }
                    }
                }, controller.getDeviceBeingCommissionedPointer(nodeId), invokeElement, 10000, 10000);
                    // Returns right after the request is queued; the result comes later through
                    // the InvokeCallback.
                    return;
            } else {
                L.e(TAG, "Main DeviceController not initialized.");
                if (resultCallback != null) {
                    resultCallback.onError(MatterErrorCode.ERROR_CODE_SEND_COMMAND_FAILED,
                            "Main DeviceController not initialized." );
                }
            }
        } catch (Throwable e) {
            String errorMsg = "invoke cluster exception: " + e;
            L.e(TAG, errorMsg);
            if (resultCallback != null) {
                resultCallback.onError(MatterErrorCode.ERROR_CODE_SEND_COMMAND_FAILED,errorMsg);
            }
        }
    }

    /**
     * Maps a device type enum to a numeric code: WIFI is 1, THREAD is 2 and ON_NETWORK is 4. A
     * null argument throws NullPointerException, because switching on an enum needs a non-null
     * value.
     */
    public static int getNetworkTypeCode(MatterDeviceTypeEnum typeEnum) {
        int result;
        switch (typeEnum) {
            case WIFI:
                result = 1;
                break;
            case THREAD:
                result = 2;
                break;
            case ON_NETWORK:
                result = 4;
                break;
            // Every other enum value maps to 0.
            default:
                result = 0;
                break;
        }
        return result;
    }

    /**
     * Subscribes to everything on the node and turns each report into a list of Endpoint objects.
     * Each endpoint carries its parts list, device type flags and ids, BasicInfo for root or
     * bridged nodes, a network type on endpoint 0 and the remaining clusters with their
     * attributes. Each report delivered to this callback rebuilds the full list and calls
     * onSuccess again.
     */
    public static void readEndpointList(long fabricId, long nodeId, IThingResultCallback<List<Endpoint>> resultCallback) {
        ChipDeviceController controller = ChipDeviceControllerManager.getInstance().getController();
        if (controller != null) {
            try {
                // Cleared before subscribing, so it stays 0 until the new subscription is
                // established.
                subscriptionId = 0;
                // The numeric arguments after nodeId are passed to subscribeAll as they are,
                // including the 10000 ms timeout.
                controller.subscribeAll(new SubscriptionEstablishedCallback() {
                    @Override
                    public void onSubscriptionEstablished(long id) {
                        L.i(TAG,"onSubscriptionEstablished: " + id);
                        subscriptionId = id;
                    }
                }, new ResubscriptionAttemptCallback() {
                    @Override
                    public void onResubscriptionAttempt(long a, long b) {
                        L.i(TAG, "onResubscriptionAttempt: " + a + ", " + b);
                    }
                }, new ReportCallback() {
                    @Override
                    public void onError(ChipAttributePath attributePath, ChipEventPath eventPath, Exception e) {
                        L.w(TAG, "readDeviceInfo " + attributePath + "  error: ", e);
                        // Only errors with no attribute path reach the caller; errors tied to one
                        // attribute are logged and the report still proceeds.
                        if (attributePath == null){
                            if (resultCallback != null) {
                                resultCallback.onError(MatterErrorCode.ERROR_CODE_READ_ATTRIBUTE_FAILED, "" + e);
                            }
                        }
                    }

                    @Override
                    public void onReport(NodeState nodeState) {

                        try {
                            L.i(TAG, "onReport: " + nodeState.toString());
                            // Endpoints are walked in the order the map's key set yields them, so
                            // the list order follows the NodeState map, not the endpoint numbers.
                            Map<Integer, EndpointState> endpointStates = nodeState.getEndpointStates();
                            List<Endpoint> endpointList = new ArrayList<>();;

                            Iterator<Integer> iterator = endpointStates.keySet().iterator();
                            while (iterator.hasNext()) {
                                Integer endpointId = iterator.next();
                                EndpointState endpointState = endpointStates.get(endpointId);
                                if (endpointState == null) {
                                    continue;
                                }
                                Endpoint endpoint = new Endpoint();

                                endpoint.setId(endpointId);

                                // Without a descriptor cluster the endpoint keeps no parts list,
                                // no device types and none of the node flags, and is still added
                                // with its clusters.
                                ClusterState descriptorState = endpointState.getClusterState(DESCRIPTOR_CLUSTER_ID);
                                if (descriptorState != null) {
                                    // parts list attribute
                                    AttributeState partAttrState = descriptorState.getAttributeState(3L);
                                    // Attribute 3 of the descriptor is cast straight to
                                    // ArrayList<Integer>; a value of another type throws and ends
                                    // the whole report in the catch below.
                                    if (partAttrState != null) {
                                        endpoint.setPartsList((ArrayList<Integer>) partAttrState.getValue());
                                    }

                                    // device type list attribute
                                    AttributeState deviceTypeAttr = descriptorState.getAttributeState(0L);
                                    // Attribute 0 of the descriptor is read as the device type
                                    // list.
                                    if (deviceTypeAttr != null) {
                                        List<ChipStructs.DescriptorClusterDeviceTypeStruct> deviceTypes = (List<ChipStructs.DescriptorClusterDeviceTypeStruct>) deviceTypeAttr.getValue();
                                        if (deviceTypes != null && !deviceTypes.isEmpty()) {
                                            ArrayList<Integer> deviceTypeIds = new ArrayList<>();
                                            for (ChipStructs.DescriptorClusterDeviceTypeStruct deviceType : deviceTypes) {
                                                L.i(TAG, "endpointId: " + endpointId + ", deviceType: " + deviceType.deviceType);
                                                // An endpoint listing several of these types gets
                                                // every matching flag, because each struct in the
                                                // list is checked.
                                                if (deviceType.deviceType == AGGREGATOR_DEVICE_TYPE) {
                                                    endpoint.setAggregator(true);
                                                } else if (deviceType.deviceType == BRIDGED_NODE_DEVICE_TYPE) {
                                                    endpoint.setBridgedNode(true);
                                                } else if (deviceType.deviceType == ROOT_NODE_DEVICE_TYPE) {
                                                    endpoint.setRootNode(true);
                                                } else if (deviceType.deviceType == POWER_SOURCE_DEVICE_TYPE) {
                                                    endpoint.setPowerSource(true);
                                                }
                                                // Math.toIntExact throws ArithmeticException when a
                                                // device type does not fit in an int; the catch
                                                // below turns that into an error for the whole
                                                // report.
                                                deviceTypeIds.add(Math.toIntExact(deviceType.deviceType));
                                            }
                                            // The first listed device type becomes the main one;
                                            // the full list is kept alongside it.
                                            endpoint.setDeviceType(Math.toIntExact(deviceTypes.get(0).deviceType));
                                            endpoint.setDeviceTypes(deviceTypeIds);
                                        }
                                    }

                                }
                                Map<Long, ClusterState> clusterStateMap = endpointState.getClusterStates();


                                List<Cluster> clusterList = new ArrayList<>();
                                for (Map.Entry<Long, ClusterState> entry : clusterStateMap.entrySet()) {
                                    Long clusterId = entry.getKey();
                                    ClusterState clusterState = entry.getValue();
                                    if (clusterState == null) {
                                        continue;
                                    }

                                    // Node info is parsed only on endpoints flagged as root node
                                    // with the Basic Information cluster, or flagged as bridged
                                    // node with the Bridged Device Basic Information cluster.
                                    L.i(TAG, "clusterId: " + clusterId + ", endpointId: " + endpointId + ": " + endpoint.getRootNode());
                                    // Read node info
                                    if ((Boolean.TRUE.equals(endpoint.getRootNode()) && clusterId == BASIC_INFORMATION_CLUSTER_ID)
                                            ||(Boolean.TRUE.equals(endpoint.getBridgedNode() && clusterId == BRIDGED_DEVICE_BASIC_INFORMATION_CLUSTER_ID))) {
                                        BasicInfo nodeInfo = new BasicInfo();
                                        parseBasicInfo(clusterState, nodeInfo);
                                        endpoint.setBasicInfo(nodeInfo);
                                    }

                                    // Only endpoint 0's network commissioning feature map sets the
                                    // network type; going through String.valueOf and parseInt
                                    // accepts any numeric boxed type.
                                    if (endpointId == ROOT_ENDPOINT_ID && clusterId == NETWORK_COMMISSIONING_CLUSTER_ID) {
                                        AttributeState featureMapAttr = clusterState.getAttributeState(FEATURE_MAP_ATTR_ID);
                                        if (featureMapAttr != null) {
                                            endpoint.setNetworkType(Integer.parseInt(String.valueOf(featureMapAttr.getValue())));
                                        }
                                    }

                                    // Basic information and descriptor clusters are already folded
                                    // into the endpoint above, so they are not repeated as generic
                                    // clusters.
                                    if (clusterId != BASIC_INFORMATION_CLUSTER_ID && clusterId != BRIDGED_DEVICE_BASIC_INFORMATION_CLUSTER_ID && clusterId != DESCRIPTOR_CLUSTER_ID) {
                                        Cluster cluster = new Cluster();
                                        Map<Long, AttributeState> attributeStates = clusterState.getAttributeStates();
                                        Map<String, Object> attributeValueMap = new HashMap<>();
                                        Iterator<Map.Entry<Long, AttributeState>> iterator2 = attributeStates.entrySet().iterator();
                                        while (iterator2.hasNext()) {
                                            Map.Entry<Long, AttributeState> entry2 = iterator2.next();
                                            Long attr = entry2.getKey();
                                            AttributeState attributeState = entry2.getValue();
                                            // Attributes without a value are skipped and never set
                                            // the cluster id.
                                            if (attributeState == null || attributeState.getValue() == null) {
                                                continue;
                                            }
                                            // On a root-node endpoint only the power source
                                            // cluster keeps its attributes; every other cluster
                                            // there sets no id and is dropped by the id check
                                            // below.
                                            if (endpoint.getRootNode() && clusterId != POWER_SOURCE_CLUSTER_ID) {
                                                continue;
                                            }
                                            // The id is set only once an attribute passes the
                                            // filters above.
                                            cluster.setId(clusterId);
                                            // The global list attributes and the feature map go
                                            // into their own fields on Cluster; every other
                                            // attribute goes into the value map under its id as a
                                            // string.
                                            if (attr == GENERATED_COMMAND_LIST_ATTR_ID) {
                                                // generated command list is not kept
                                            } else if (attr == FEATURE_MAP_ATTR_ID) {
                                                // The feature map is parsed through its string form,
                                                // so any boxed integer type works; a non-numeric
                                                // value throws and fails the report.
                                                cluster.setFeatureMap(Long.parseLong(String.valueOf(attributeState.getValue())));
                                            } else if (attr == EVENT_LIST_ATTR_ID) {
                                                cluster.setEventList((List<Long>) attributeState.getValue());
                                            } else if (attr == ATTRIBUTE_LIST_ATTR_ID) {
                                                // This list is the one held by the attribute state,
                                                // so removing entries below also changes the
                                                // NodeState's copy.
                                                List<Long> attributes = (List<Long>) attributeState.getValue();
                                                if (attributes != null && !attributes.isEmpty()) {
                                                    // Iterating over a copy lets the original list be
                                                    // changed without ConcurrentModificationException.
                                                    List<Long> tempList = new ArrayList<>(attributes);
                                                    for (Long a : tempList) {
                                                        if (a == GENERATED_COMMAND_LIST_ATTR_ID || a == CLUSTER_REVISION_ATTR_ID || a == EVENT_LIST_ATTR_ID || a == ATTRIBUTE_LIST_ATTR_ID || a == ACCEPTED_COMMAND_LIST_ATTR_ID || a == FEATURE_MAP_ATTR_ID) {
                                                            // Because a is a Long, remove(Object) is chosen
                                                            // rather than remove(int index), so the value is
                                                            // removed and not an element at that position. For
                                                            // example, [0, 1, 0xFFFD, 0xFFFC] becomes [0, 1].
                                                            attributes.remove(a);
                                                        }
                                                    }
                                                    cluster.setAttributeList(attributes);
                                                }
                                            } else if (attr == ACCEPTED_COMMAND_LIST_ATTR_ID) {
                                                cluster.setAcceptedCommandList((List<Long>) attributeState.getValue());
                                            } else {
                                                attributeValueMap.put(String.valueOf(attr), attributeState.getValue());
                                            }
                                        }
                                        // Keeps a cluster only when its id differs from -1,
                                        // meaning at least one attribute passed the filters and
                                        // called setId.
                                        if (cluster.getId() != -1) {
                                            clusterList.add(cluster);
                                            cluster.setAttributeValueMap(attributeValueMap);
                                        }
                                    }
                                }
                                endpoint.setClusters(clusterList);

                                endpointList.add(endpoint);
                            }

                            if (resultCallback != null) {
                                // Sends the list for this report; a later report of the same
                                // subscription sends a freshly built list.
                                resultCallback.onSuccess(endpointList);
                            }

                        } catch (Exception e) {
                            // Any exception while building the list, such as a failed cast or
                            // toIntExact, drops this report and sends one generic error.
                            L.e(TAG, "readDeviceInfo onReport error: ", e);
                            if (resultCallback != null) {
                                L.e(TAG, "read device endpoint list error.");
                                resultCallback.onError(MatterErrorCode.ERROR_CODE_READ_ATTRIBUTE_FAILED, "read device endpoint list error.");
                            }
                        }
                    }
                }, nodeId, 0, 30, true, false, 10000);
            } catch (Throwable e) {
                // Catches a synchronous throw from subscribeAll itself; errors during the
                // subscription arrive through the ReportCallback above.
                String errorMsg = "Read cluster exception: " + e;
                L.e(TAG, errorMsg);
                if (resultCallback != null) {
                    resultCallback.onError(MatterErrorCode.ERROR_CODE_READ_ATTRIBUTE_FAILED, errorMsg);
                }
            }
        } else {
            // A missing main controller gets ERROR_CODE_DEVICE_CONTROLLER_UNINITIALIZED here,
            // while readAttributes uses the read-failure code for the same case.
            L.e(TAG, "Main DeviceController not initialized.");
            if (resultCallback != null) {
                resultCallback.onError(MatterErrorCode.ERROR_CODE_DEVICE_CONTROLLER_UNINITIALIZED, "Main DeviceController not initialized.");
            }
        }
    }

    /**
     * Copies the basic information attributes of one cluster state into nodeInfo, setting only the
     * fields whose attribute exists. String attributes are cast directly, so a non-String value
     * throws ClassCastException out of this method. Numeric attributes are parsed from their
     * string form, and a value that does not parse is left unset.
     */
    public static void parseBasicInfo(ClusterState clusterState, BasicInfo nodeInfo) {
        // The same attribute ids are used for the Basic Information and Bridged Device Basic
        // Information clusters, since readEndpointList passes either one here.
        AttributeState vendorNameAttr = clusterState.getAttributeState(VENDOR_NAME_ATTR_ID);
        if (vendorNameAttr != null) {
            nodeInfo.setVendorName((String) vendorNameAttr.getValue());
        }
        AttributeState vendorIdAttr = clusterState.getAttributeState(VENDOR_ID_ATTR_ID);
        if (vendorIdAttr != null && vendorIdAttr.getValue() != null) {
            try {
                // A value that fails to parse is left unset, leaving the field at whatever
                // BasicInfo holds by default.
                nodeInfo.setVendorId(Integer.parseInt(String.valueOf(vendorIdAttr.getValue())));
            } catch (NumberFormatException ignored) {
            }
        }
        AttributeState productNameAttr = clusterState.getAttributeState(PRODUCT_NAME_ATTR_ID);
        if (productNameAttr != null) {
            nodeInfo.setProductName((String) productNameAttr.getValue());
        }
        AttributeState productIdAttr = clusterState.getAttributeState(PRODUCT_ID_ATTR_ID);
        if (productIdAttr != null && productIdAttr.getValue() != null) {
            try {
                nodeInfo.setProductId(Integer.parseInt(String.valueOf(productIdAttr.getValue())));
            } catch (NumberFormatException ignored) {
            }
        }
        AttributeState nodeLabelAttr = clusterState.getAttributeState(NODE_LABEL_ATTR_ID);
        if (nodeLabelAttr != null) {
            nodeInfo.setNodeLabel((String) nodeLabelAttr.getValue());
        }
        AttributeState locationAttr = clusterState.getAttributeState(LOCATION_ATTR_ID);
        if (locationAttr != null) {
            nodeInfo.setLocation((String) locationAttr.getValue());
        }
        AttributeState hardwareVersionAttr = clusterState.getAttributeState(HARDWARE_VERSION_ATTR_ID);
        if (hardwareVersionAttr != null && hardwareVersionAttr.getValue() != null) {
            try {
                nodeInfo.setHardwareVersion(Integer.parseInt(String.valueOf(hardwareVersionAttr.getValue())));
            } catch (NumberFormatException ignored) {
            }
        }
        AttributeState softwareVersionAttr = clusterState.getAttributeState(SOFTWARE_VERSION_ATTR_ID);
        if (softwareVersionAttr != null && softwareVersionAttr.getValue() != null) {
            try {
                nodeInfo.setSoftwareVersion(Integer.parseInt(String.valueOf(softwareVersionAttr.getValue())));
            } catch (NumberFormatException ignored) {
            }
        }
        AttributeState hardwareVersionStringAttr = clusterState.getAttributeState(HARDWARE_VERSION_STRING_ATTR_ID);
        if (hardwareVersionStringAttr != null) {
            nodeInfo.setHardwareVersionString((String) hardwareVersionStringAttr.getValue());
        }
        AttributeState softwareVersionStringAttr = clusterState.getAttributeState(SOFTWARE_VERSION_STRING_ATTR_ID);
        if (softwareVersionStringAttr != null) {
            nodeInfo.setSoftwareVersionString((String) softwareVersionStringAttr.getValue());
        }
        AttributeState manufacturingDateAttr = clusterState.getAttributeState(MANUFACTURING_DATE_ATTR_ID);
        if (manufacturingDateAttr != null) {
            nodeInfo.setManufacturingDate((String) manufacturingDateAttr.getValue());
        }
        AttributeState partNumberAttr = clusterState.getAttributeState(PART_NUMBER_ATTR_ID);
        if (partNumberAttr != null) {
            nodeInfo.setPartNumber((String) partNumberAttr.getValue());
        }
        // Raw ids 14 and 15 are read into the product label and serial number fields.
        AttributeState productLabelAttr = clusterState.getAttributeState(14);
        if (productLabelAttr != null) {
            nodeInfo.setProductLabel((String) productLabelAttr.getValue());
        }
        AttributeState serialNumberAttr = clusterState.getAttributeState(15);
        if (serialNumberAttr != null) {
            nodeInfo.setSerialNumber((String) serialNumberAttr.getValue());
        }
        // 13 is the same value as PRODUCT_URL_ATTR_ID.
        AttributeState productUrlAttr = clusterState.getAttributeState(13);
        if (productUrlAttr != null) {
            nodeInfo.setProductUrl((String) productUrlAttr.getValue());
        }
        // 18 is the same value as UNIQUE_ID_ATTR_ID.
        AttributeState uniqueIdAttr = clusterState.getAttributeState(18);
        if (uniqueIdAttr != null) {
            nodeInfo.setUniqueId((String) uniqueIdAttr.getValue());
        }
        L.d(TAG, "parseBasicInfo："+nodeInfo.toString());
    }

    /**
     * On the single-thread executor, reads the current fabric index from the node's
     * OperationalCredentials cluster on endpoint 0 and then removes that fabric from the node.
     * Neither step reports back to the caller; results and errors are only logged.
     */
    public static void removeMatterFabric(long nodeId){
        L.i(TAG, "remove matter fabric");
        // Runs off the calling thread, so this method returns before the fabric index is even
        // requested.
        ThingExecutor.getInstance().executeSingleThread(new Runnable() {
            @Override
            public void run() {
                try {
                    ChipClusters.OperationalCredentialsCluster cluster = new ChipClusters.OperationalCredentialsCluster(nodeId, 0);
                    // The fabric index must be read first, because removeFabric needs the index of
                    // the fabric to remove, and here it is the one this session uses.
                    cluster.readCurrentFabricIndexAttribute(new ChipClusters.IntegerAttributeCallback() {
                        @Override
                        public void onError(Exception error) {
                            L.w(TAG, "removeMatterFabric readCurrentFabricIndexAttribute onError: ", error);
                        }

                        @Override
                        public void onSuccess(int fabricIndex) {
                            // Removes the same fabric whose index was just read, which ends this
                            // controller's access to the node.
                            cluster.removeFabric(new ChipClusters.OperationalCredentialsCluster.NOCResponseCallback() {
                                @Override
                                public void onError(Exception error) {
                                    L.e(TAG, "removeMatterFabric onError: ", error);
                                }

                                @Override
                                public void onSuccess(Integer statusCode, Optional<Integer> fabricIndex, Optional<String> debugText) {
                                    L.i(TAG, "removeMatterFabric onSuccess");
                                    CertifiedUtil.logInfo("thing-matter", "NOCResponse: {\n" +
                                            "          statusCode: " + statusCode + "\n" +
                                            "}");
                                }
                            }, fabricIndex);
                        }
                    });
                }catch (Throwable throwable){
                    L.w(TAG, "removeMatterFabric", throwable);
                }

            }
        });
    }


    /**
     * Plain holder for a part's name, version and power source feature map; toString prints all
     * three.
     */
    public static class PartsBasicInfo {
        public String name;
        public Long powerSourceFeatureMap;
        public String version;

        @Override
        public String toString() {
            return "PartsBasicInfo{" +
                    "name='" + name + '\'' +
                    ", version='" + version + '\'' +
                    ", powerSourceFeatureMap=" + powerSourceFeatureMap +
                    '}';
        }
    }


}
