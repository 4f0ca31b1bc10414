/*
 * Builds the JSON commands this pipeline sends to Matter devices and turns their attribute replies
 * back into SDK beans. Request builders either list attribute addresses (endpoint, cluster,
 * attribute, and sometimes a fabricFiltered flag), which createReadCommand wraps into a
 * "read_attributes" command, or build single-purpose commands that open or revoke a commissioning
 * window or remove a fabric. The reply parsers go through each attribute entry by attribute id,
 * and also by cluster id where ids collide, and skip entries that carry an error code. Fabric-list
 * parsing and node-id lookup need the device to be present in the shared MatterDeviceCacheManager.
 * getSeqString keeps its latest value in a public static field.
 */
package com.calverex.sdk.matter.presenter.pipeline;

import android.text.TextUtils;
import android.util.Base64;

import chip.devicecontroller.ChipDeviceController;
import chip.devicecontroller.PaseVerifierParams;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import org.bouncycastle.util.encoders.Hex;
import com.calverex.sdk.matter.presenter.pipeline.bean.MatterFabricAttributeBean;
import com.calverex.sdk.matter.presenter.pipeline.bean.PipelineData;
import com.calverex.sdk.matterlib.ChipDeviceControllerManager;
import com.calverex.sdk.matterlib.PayloadCodec;
import com.calverex.sdk.matterlib.MatterDeviceCacheManager;
import com.calverex.sdk.matterlib.OnboardingPayload;
import com.calverex.smart.android.common.utils.L;
import com.calverex.smart.android.common.utils.SHA256Util;
import com.calverex.smart.interior.device.bean.CommunicationEnum;
import com.calverex.smart.interior.device.bean.DeviceRespBean;
import com.calverex.smart.sdk.api.IThingMatterMultipleFabricDevice;
import com.calverex.smart.sdk.bean.OperationalFabricInfo;
import com.calverex.smart.sdk.bean.ThingMatterAttributeBasicInfo;
import com.calverex.smart.sdk.bean.ThingMatterDeviceBean;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import matter.onboardingpayload.DiscoveryCapability;

/**
 * Single-constant enum used as a singleton. Every instance method is reached through INSTANCE, and
 * none of them keeps per-call state on it.
 */
public enum MatterCommandUtils {
    INSTANCE;

    private static final String TAG ="MatterCommandUtils";

    //---------base cluster-----------
    private static final long ENDPOINT_ID_BASE = 0;

    /**
     * Commissioning cluster id. Its attribute 0 is read as the pairing-window status, and a reply
     * of 0 becomes windowStatus true.
     */
    private static final long CLUSTER_ID_COMMISSIONING = 0x003C;
    private static final long ATTRIBUTE_ID_PAIR_WINDOW_STATUS = 0x0000;

    /**
     * Network cluster id, paired with the feature-map and SSID attribute ids. The SSID branches
     * also require this cluster, because attribute id 1 is also ATTRIBUTE_ID_FABRIC_LIST and
     * ATTRIBUTE_ID_VENDOR_NAME.
     */
    private static final long CLUSTER_ID_NETWORK = 0x0031;
    private static final long ATTRIBUTE_ID_NETWORK_FEATURE_MAP = 0xFFFC;
    private static final long ATTRIBUTE_ID_DEVICE_SSID = 0x0001;

    /**
     * Basic information cluster. Every attribute id listed below it is requested by
     * getBasicInfoData and decoded by both warpBaseAttributes overloads.
     */
    private static final long CLUSTER_ID_BASIC = 0x0028;
    private static final long ATTRIBUTE_ID_VENDOR_NAME = 0x0001;
    private static final long ATTRIBUTE_ID_VENDOR_ID = 0x0002;
    private static final long ATTRIBUTE_ID_PRODUCT_NAME = 0x0003;
    private static final long ATTRIBUTE_ID_PRODUCT_ID = 0x0004;
    private static final long ATTRIBUTE_ID_NODE_LABEL = 0x0005;
    private static final long ATTRIBUTE_ID_LOCATION = 0x0006;
    private static final long ATTRIBUTE_ID_HARDWARE_VERSION = 0x0007;
    private static final long ATTRIBUTE_ID_HARDWARE_VERSION_STR = 0x0008;
    private static final long ATTRIBUTE_ID_SOFTWARE_VERSION = 0x0009;
    private static final long ATTRIBUTE_ID_SOFTWARE_VERSION_STR = 0x000A;
    private static final long ATTRIBUTE_ID_PRODUCT_URL = 0x000D;
    private static final long ATTRIBUTE_ID_PRODUCT_LABEL = 0x000E;
    private static final long ATTRIBUTE_ID_SERIAL_NUMBER = 0x000F;
    private static final long ATTRIBUTE_ID_UNIQUE_ID = 0x0012;

    // ----------- operational credentials cluster -----------
    private static final long CLUSTER_ID_FABRIC = 0x003E;
    /**
     * Operational credentials attribute ids under CLUSTER_ID_FABRIC. FABRIC_LIST has the same
     * value 1 as the SSID and vendor-name ids, so its parse branches check the cluster id as well.
     */
    private static final long ATTRIBUTE_ID_FABRIC_LIST = 0x0001;
    private static final long ATTRIBUTE_ID_FABRIC_MAX_NUM = 0x0002;
    private static final long ATTRIBUTE_ID_FABRIC_USED_NUM = 0x0003;
    private static final long ATTRIBUTE_ID_FABRIC_INDEX = 0x0005;

    /**
     * Last value produced by getSeqString. It is public and static, so each call from any thread
     * overwrites it, and readers see only the most recent sequence.
     */
    public static String currentSeqStr;

    /**
     * Looks up the cached device bean and returns its node id. It returns 0 when the device is not
     * in MatterDeviceCacheManager, and that 0 is passed on to computePaseVerifier unchanged.
     */
    private long getMatterNodeId(String devId) {
        ThingMatterDeviceBean deviceBean = MatterDeviceCacheManager.getInstance().getMatterDeviceBean(devId);
        return deviceBean != null ? deviceBean.getNodeId() : 0;
    }

    /**
     * Makes a request sequence string of the form "<epoch millis>_<six chars>". The six characters
     * are the start of the SHA-256 string of devId joined with a fresh random UUID. The UUID makes
     * two calls for the same device in the same millisecond very unlikely to collide. The result
     * is also stored in currentSeqStr before it is returned.
     */
    public static String getSeqString(String devId) {
        String uuid= UUID.randomUUID().toString();
        currentSeqStr= System.currentTimeMillis() +
                "_"+ SHA256Util.sha256(devId+uuid).substring(0,6);
        return currentSeqStr;
    }

    /**
     * Replaces a fabric's node label with a fixed display name when the vendor id is one of the
     * six listed ids. Any other vendor id keeps the label read from the device, which may be null.
     */
    private String dealLabel(int vendorId, String label) {
        switch (vendorId) {
            case 4631:
                return "Amazon Alexa";
            case 24582:
                return "Google Home";
            case 4996:
                return "Apple Keychain";
            case 4142:
                return "LG ThinQ";
            case 4321:
                return "SmartThings";
            case 4937:
                return "Apple Home";
            default:
                return label;

        }
    }

    /**
     * Builds an "open_commissioning_window" command. A new 16-byte salt from SecureRandom is
     * hex-encoded to 32 characters and sent as "salt". The same hex is decoded back to those 16
     * bytes for computePaseVerifier, so the command and the verifier use one salt. The verifier is
     * computed from the cached node id (0 if uncached), the passcode and the iteration count. If
     * no controller exists or it returns no parameters, "pakePasscodeVerifier" is put as null. The
     * remaining fields are copied from params and the other arguments.
     */
    public JSONObject getOpenParingWindowCommand(String devId, IThingMatterMultipleFabricDevice.MultipleFabricPasscode params, int timeout, int fabricIndex) {
        byte[] saltBytes = new byte[16];
        new SecureRandom().nextBytes(saltBytes);
        String generatedSalt = Hex.toHexString(saltBytes);
        ChipDeviceController chipDeviceController = ChipDeviceControllerManager.getInstance().getController();
        byte[] verifier = null;
        if (chipDeviceController != null) {
            PaseVerifierParams paseVerifierParams = chipDeviceController.computePaseVerifier(getMatterNodeId(devId),
                    params.passcode, params.iteration, Hex.decode(generatedSalt));
            if (paseVerifierParams != null) {
                verifier = paseVerifierParams.getPakeVerifier();
            }
        }

        JSONObject jsonArray = new JSONObject();
        jsonArray.put("command","open_commissioning_window");
        jsonArray.put("passcode", params.passcode);
        jsonArray.put("discriminator", params.discriminator);
        jsonArray.put("duration", params.duration);
        jsonArray.put("vendorId", timeout);
        jsonArray.put("fabricIndex", fabricIndex);
        jsonArray.put("salt",generatedSalt);
        jsonArray.put("pakePasscodeVerifier",verifier != null ? Hex.toHexString(verifier) : null);
        jsonArray.put("iterations",params.iteration);
        return jsonArray;
    }

    /**
     * Builds one read command for three attributes on endpoint 0: the fabric list, with
     * fabricFiltered taken from the argument, then the vendor id and the product id from the basic
     * cluster. The two basic-cluster entries carry no fabricFiltered key. parseAttributesCommand
     * stores the vendor and product id replies only when they come from CLUSTER_ID_BASIC.
     */
    public Map<String, Object> readFabricInfo(boolean fabric) {
        JSONArray jsonArray = new JSONArray();
        Map<String, Object> fabricInfo = new HashMap<>();
        fabricInfo.put("endpointId", ENDPOINT_ID_BASE);
        fabricInfo.put("clusterId", CLUSTER_ID_FABRIC);
        fabricInfo.put("attributeId", ATTRIBUTE_ID_FABRIC_LIST);
        fabricInfo.put("fabricFiltered", fabric);
        jsonArray.add(fabricInfo);

        Map<String, Object> supportInfo = new HashMap<>();
        supportInfo.put("endpointId", ENDPOINT_ID_BASE);
        supportInfo.put("clusterId", CLUSTER_ID_BASIC);
        supportInfo.put("attributeId", ATTRIBUTE_ID_VENDOR_ID);
        jsonArray.add(supportInfo);

        Map<String, Object> supportInfo1 = new HashMap<>();
        supportInfo1.put("endpointId", ENDPOINT_ID_BASE);
        supportInfo1.put("clusterId", CLUSTER_ID_BASIC);
        supportInfo1.put("attributeId", ATTRIBUTE_ID_PRODUCT_ID);
        jsonArray.add(supportInfo1);

        return createReadCommand(jsonArray);
    }

    /**
     * Returns one bare attribute address, not a command: endpoint 0, cluster 62 and attribute 1.
     * These are the same numbers as CLUSTER_ID_FABRIC and ATTRIBUTE_ID_FABRIC_LIST, and no
     * fabricFiltered key is set.
     */
    public Map<String, Object> readFabricInfoAttr() {
        Map<String, Object> fabricInfo = new HashMap<>();
        fabricInfo.put("endpointId", ENDPOINT_ID_BASE);
        fabricInfo.put("clusterId", 62L);
        fabricInfo.put("attributeId", 1L);
        return fabricInfo;
    }

    /**
     * Read command for the current fabric index, filtered to the reading fabric.
     * parseAttributesCommand and warpAttributes store the reply as currentFabricIndex.
     */
    public Map<String, Object> readCurrentFabricIndex() {
        JSONArray jsonArray = new JSONArray();
        Map<String, Object> attributeInfo = new HashMap<>();
        attributeInfo.put("endpointId", ENDPOINT_ID_BASE);
        attributeInfo.put("clusterId", CLUSTER_ID_FABRIC);
        attributeInfo.put("attributeId", ATTRIBUTE_ID_FABRIC_INDEX);
        attributeInfo.put("fabricFiltered", true);
        jsonArray.add(attributeInfo);
        return createReadCommand(jsonArray);
    }

    /**
     * Read command for five attributes in one request: fabric capacity, fabrics in use,
     * pairing-window status, network feature map, and the network list that holds the SSID. Every
     * entry sets fabricFiltered true. The parsers map the replies to supportedFabrics,
     * supportedFabricsUsed, windowStatus, multiModeDev and ssidName.
     */
    public JSONObject getEnhancedData() {
        JSONArray jsonArray = new JSONArray();

        Map<String, Object> attributeInfo = new HashMap<>();
        attributeInfo.put("endpointId", ENDPOINT_ID_BASE);
        attributeInfo.put("clusterId", CLUSTER_ID_FABRIC);
        attributeInfo.put("attributeId", ATTRIBUTE_ID_FABRIC_MAX_NUM);
        attributeInfo.put("fabricFiltered", true);
        jsonArray.add(attributeInfo);

        attributeInfo = new HashMap<>();
        attributeInfo.put("endpointId", ENDPOINT_ID_BASE);
        attributeInfo.put("clusterId", CLUSTER_ID_FABRIC);
        attributeInfo.put("attributeId", ATTRIBUTE_ID_FABRIC_USED_NUM);
        attributeInfo.put("fabricFiltered", true);
        jsonArray.add(attributeInfo);

        attributeInfo = new HashMap<>();
        attributeInfo.put("endpointId", ENDPOINT_ID_BASE);
        attributeInfo.put("clusterId", CLUSTER_ID_COMMISSIONING);
        attributeInfo.put("attributeId", ATTRIBUTE_ID_PAIR_WINDOW_STATUS);
        attributeInfo.put("fabricFiltered", true);
        jsonArray.add(attributeInfo);

        attributeInfo = new HashMap<>();
        attributeInfo.put("endpointId", ENDPOINT_ID_BASE);
        attributeInfo.put("clusterId", CLUSTER_ID_NETWORK);
        attributeInfo.put("attributeId", ATTRIBUTE_ID_NETWORK_FEATURE_MAP);
        attributeInfo.put("fabricFiltered", true);
        jsonArray.add(attributeInfo);

        attributeInfo = new HashMap<>();
        attributeInfo.put("endpointId", ENDPOINT_ID_BASE);
        attributeInfo.put("clusterId", CLUSTER_ID_NETWORK);
        attributeInfo.put("attributeId", ATTRIBUTE_ID_DEVICE_SSID);
        attributeInfo.put("fabricFiltered", true);
        jsonArray.add(attributeInfo);

        return createReadCommand(jsonArray);
    }

    /**
     * Builds a "remove_fabric" command for one fabric index. The index is sent as given, with no
     * check against the indexes reported in the fabric list.
     */
    public Map<String, Object> removeFabricIndex(int index) {
        JSONObject jsonArray = new JSONObject();
        jsonArray.put("command", "remove_fabric");
        jsonArray.put("fabricIndex", index);
        return jsonArray;
    }

    /**
     * Parses a full reply string shaped like {"data":{"attributes":[...]}} into basic device info;
     * a null or empty string returns null. Each entry is matched by attribute id only. Numeric ids
     * read "payload" with getIntValue, text ids read it with getString, and ids with no branch are
     * ignored.
     */
    public ThingMatterAttributeBasicInfo warpBaseAttributes(String result) {
        L.d("warpBaseAttributes", "publishCommand base attribute result: " + result);
        if (TextUtils.isEmpty(result)) {
            return null;
        }

        L.d("warpBaseAttributes", "publishCommand result: " + result);

        JSONObject resultObj = JSONObject.parseObject(result);
        JSONArray jsonArray = resultObj.getJSONObject("data").getJSONArray("attributes");
        ThingMatterAttributeBasicInfo basicInfo = new ThingMatterAttributeBasicInfo();
        for (int i = 0; i < jsonArray.size(); i++) {
            JSONObject object = jsonArray.getJSONObject(i);
            long attributeId = object.getLong("attributeId");
            long clusterId = object.getLong("clusterId");

            // A "code" key marks a per-attribute read error, and the matching field stays unset.
            // The attribute and cluster ids are read before this check so they can be logged.
            if (object.containsKey("code")) {
                L.w("warpAttributes", String.format("attributeId is :%d ,clusterId is: %d", attributeId, clusterId));
                continue;
            }

            if (attributeId == ATTRIBUTE_ID_VENDOR_NAME) {
                basicInfo.setVendorName(object.getString("payload"));
            }

            if (attributeId == ATTRIBUTE_ID_VENDOR_ID) {
                basicInfo.setVendorId(object.getIntValue("payload"));
            }

            if (attributeId == ATTRIBUTE_ID_PRODUCT_NAME) {
                basicInfo.setProductName(object.getString("payload"));
            }

            if (attributeId == ATTRIBUTE_ID_PRODUCT_ID) {
                basicInfo.setProductId(object.getIntValue("payload"));
            }

            if (attributeId == ATTRIBUTE_ID_NODE_LABEL) {
                basicInfo.setNodeLabel(object.getString("payload"));
            }

            if (attributeId == ATTRIBUTE_ID_LOCATION) {
                basicInfo.setLocation(object.getString("payload"));
            }

            if (attributeId == ATTRIBUTE_ID_HARDWARE_VERSION) {
                basicInfo.setHardwareVersion(object.getIntValue("payload"));
            }

            if (attributeId == ATTRIBUTE_ID_HARDWARE_VERSION_STR) {
                basicInfo.setHardwareVersionString(object.getString("payload"));
            }

            if (attributeId == ATTRIBUTE_ID_SOFTWARE_VERSION) {
                basicInfo.setSoftwareVersion(object.getIntValue("payload"));
            }

            if (attributeId == ATTRIBUTE_ID_SOFTWARE_VERSION_STR) {
                basicInfo.setSoftwareVersionString(object.getString("payload"));
            }

            if (attributeId == ATTRIBUTE_ID_PRODUCT_URL) {
                basicInfo.setProductURL(object.getString("payload"));
            }

            if (attributeId == ATTRIBUTE_ID_PRODUCT_LABEL) {
                basicInfo.setProductLabel(object.getString("payload"));
            }

            if (attributeId == ATTRIBUTE_ID_SERIAL_NUMBER) {
                basicInfo.setSerialNumber(object.getString("payload"));
            }

            if (attributeId == ATTRIBUTE_ID_UNIQUE_ID) {
                basicInfo.setUniqueId(object.getString("payload"));
            }
        }
        return basicInfo;
    }

    /**
     * Same decoding as the string overload, but it takes the attributes array directly. An empty
     * array returns null rather than an empty bean. Later entries overwrite earlier ones, so a
     * repeated attribute id keeps the last payload.
     */
    public ThingMatterAttributeBasicInfo warpBaseAttributes(JSONArray jsonArray) {
        L.d("warpBaseAttributes", "publishCommand base attribute result: " + jsonArray);
        if (jsonArray.isEmpty()) {
            L.w("warpBaseAttributes", "jsonArray is empty. ");
            return null;
        }

        ThingMatterAttributeBasicInfo basicInfo = new ThingMatterAttributeBasicInfo();
        for (int i = 0; i < jsonArray.size(); i++) {
            JSONObject object = jsonArray.getJSONObject(i);
            long attributeId = object.getLong("attributeId");
            long clusterId = object.getLong("clusterId");

            if (object.containsKey("code")) {
                L.w("warpAttributes", String.format("attributeId is :%d ,clusterId is: %d", attributeId, clusterId));
                continue;
            }

            if (attributeId == ATTRIBUTE_ID_VENDOR_NAME) {
                basicInfo.setVendorName(object.getString("payload"));
            }

            if (attributeId == ATTRIBUTE_ID_VENDOR_ID) {
                basicInfo.setVendorId(object.getIntValue("payload"));
            }

            if (attributeId == ATTRIBUTE_ID_PRODUCT_NAME) {
                basicInfo.setProductName(object.getString("payload"));
            }

            if (attributeId == ATTRIBUTE_ID_PRODUCT_ID) {
                basicInfo.setProductId(object.getIntValue("payload"));
            }

            if (attributeId == ATTRIBUTE_ID_NODE_LABEL) {
                basicInfo.setNodeLabel(object.getString("payload"));
            }

            if (attributeId == ATTRIBUTE_ID_LOCATION) {
                basicInfo.setLocation(object.getString("payload"));
            }

            if (attributeId == ATTRIBUTE_ID_HARDWARE_VERSION) {
                basicInfo.setHardwareVersion(object.getIntValue("payload"));
            }

            if (attributeId == ATTRIBUTE_ID_HARDWARE_VERSION_STR) {
                basicInfo.setHardwareVersionString(object.getString("payload"));
            }

            if (attributeId == ATTRIBUTE_ID_SOFTWARE_VERSION) {
                basicInfo.setSoftwareVersion(object.getIntValue("payload"));
            }

            if (attributeId == ATTRIBUTE_ID_SOFTWARE_VERSION_STR) {
                basicInfo.setSoftwareVersionString(object.getString("payload"));
            }

            if (attributeId == ATTRIBUTE_ID_PRODUCT_URL) {
                basicInfo.setProductURL(object.getString("payload"));
            }

            if (attributeId == ATTRIBUTE_ID_PRODUCT_LABEL) {
                basicInfo.setProductLabel(object.getString("payload"));
            }

            if (attributeId == ATTRIBUTE_ID_SERIAL_NUMBER) {
                basicInfo.setSerialNumber(object.getString("payload"));
            }

            if (attributeId == ATTRIBUTE_ID_UNIQUE_ID) {
                basicInfo.setUniqueId(object.getString("payload"));
            }
        }
        return basicInfo;
    }

    /**
     * Deserializes a pipeline reply into PipelineData and returns only its data part. Fields that
     * PipelineData does not map are dropped.
     */
    public PipelineData.CommandData parseCommand(String payload) {
        PipelineData pipelineData = JSON.parseObject(payload, PipelineData.class);
        return pipelineData.data;
    }

    /**
     * Parses a pipeline reply into fabric and network state using the typed PipelineData model,
     * casting each payload straight to int or JSONArray. The whole loop sits in one try block. A
     * cast or decode failure is logged, and the bean is returned with only the fields set before
     * the failure. A fabric-list entry for a device that is not cached also returns early, so
     * later attributes are not read.
     */
    public MatterFabricAttributeBean parseAttributesCommand(String payload, String devId) {
        L.w("MatterCommandUtils", "parseAttributesCommand payload: " + payload);
        PipelineData pipelineData = JSON.parseObject(payload, PipelineData.class);
        List<PipelineData.CommandData.Attribute> attributes =
                pipelineData.data.attributes;
        MatterFabricAttributeBean fabricInfoBean =
                new MatterFabricAttributeBean();
        try {
            for (int i = 0; i < attributes.size(); i++) {
                PipelineData.CommandData.Attribute attribute = attributes.get(i);
                long attributeId = attribute.attributeId;
                long clusterId = attribute.clusterId;
                // A non-null code is a per-attribute error. That entry is skipped and the loop
                // continues with the next one.
                if (null != attribute.code) {
                    L.w("MatterCommandUtils warpAttributes", String.format("attributeId " +
                            "is " +
                            ":%d" +
                            " ,clusterId is: %d", attributeId, clusterId));
                    continue;
                }
                // Matched by attribute id alone. A payload of 0 gives windowStatus true, and any
                // other integer gives false.
                if (attributeId == ATTRIBUTE_ID_PAIR_WINDOW_STATUS) {
                    boolean windowStatus = (int) attribute.payload == 0;
                    fabricInfoBean.setWindowStatus(windowStatus);
                }
                // Only the first element of the network list is used. If it has "networkID", those
                // bytes form the name. Otherwise field "0" is read as Base64 text, cut from the
                // first colon onward when it contains "base64", and then decoded. The bytes become
                // a String in the default charset, which is UTF-8 on Android.
                if (attributeId == ATTRIBUTE_ID_DEVICE_SSID &&
                        clusterId == CLUSTER_ID_NETWORK) {
                    JSONArray array = (JSONArray) attribute.payload;
                    if (array.isEmpty()) {
                        L.w("MatterCommandUtils warpAttributes", "network info is empty.");
                        // An empty network list leaves ssidName unset and moves on to the next
                        // attribute.
                        continue;
                    }
                    JSONObject object = array.getJSONObject(0);
                    String ssid;
                    if (object.containsKey("networkID")) {
                        byte[] ssidData = object.getBytes("networkID");
                        ssid = new String(ssidData);
                    } else {
                        String ssidStr = object.getString("0");
                        if (ssidStr.contains("base64")) {
                            ssidStr = ssidStr.substring(ssidStr.indexOf(":"));
                        }
                        byte[] ssidData = Base64.decode(ssidStr, Base64.DEFAULT);
                        ssid = new String(ssidData);
                    }
                    fabricInfoBean.setSsidName(ssid);
                }
                if (attributeId == ATTRIBUTE_ID_FABRIC_MAX_NUM) {
                    // Direct cast: a payload that does not unbox to an int throws
                    // ClassCastException, and the catch at the end of the loop handles it.
                    int attrInt = (int) attribute.payload;
                    fabricInfoBean.setSupportedFabrics(attrInt);
                }
                if (attributeId == ATTRIBUTE_ID_FABRIC_USED_NUM) {
                    int attrInt = (int) attribute.payload;
                    fabricInfoBean.setSupportedFabricsUsed(attrInt);
                }
                //查询当前設備支持的配网方式
                if (attributeId == ATTRIBUTE_ID_NETWORK_FEATURE_MAP) {
                    // Only a feature map of exactly 1 sets multiModeDev. For example, 1 gives
                    // true, while 0 or 3 gives false.
                    int attrLong = (int) attribute.payload;
                    fabricInfoBean.setMultiModeDev(attrLong == 1);
                }
                if (attributeId == ATTRIBUTE_ID_FABRIC_INDEX) {
                    int attrInt = (int) attribute.payload;
                    fabricInfoBean.setCurrentFabricIndex(attrInt);
                }
                // Product and vendor ids are stored only when they come from CLUSTER_ID_BASIC, the
                // cluster that readFabricInfo requests alongside the fabric list.
                if (attributeId == ATTRIBUTE_ID_PRODUCT_ID &&
                        clusterId == CLUSTER_ID_BASIC) {
                    int attrInt = (int) attribute.payload;
                    fabricInfoBean.setCurrentProductId(attrInt);
                }
                if (attributeId == ATTRIBUTE_ID_VENDOR_ID &&
                        clusterId == CLUSTER_ID_BASIC) {
                    int attrInt = (int) attribute.payload;
                    fabricInfoBean.setCurrentDevVendorId(attrInt);
                }
                // Builds the fabric list from entries keyed by numeric field tags: "2" vendor id,
                // "3" fabric id, "4" destination node id, "5" label and "254" fabric index. Each
                // label goes through dealLabel. The device must be in the cache; if it is not, the
                // method returns at once.
                if (attributeId == ATTRIBUTE_ID_FABRIC_LIST && clusterId == CLUSTER_ID_FABRIC) {
                    ThingMatterDeviceBean matterDeviceBean =
                            MatterDeviceCacheManager.getInstance().getMatterDeviceBean(devId);
                    if (null == matterDeviceBean) {
                        L.w("fabric", "The model for the current device does not exist： " +
                                devId);
                        return fabricInfoBean;
                    }
                    // The cached node id and fabric id are summed and compared with each entry's
                    // fabric id plus destination id. For node 100 on fabric 1 the key is 101; an
                    // entry with fabric 1 and destination 100 also sums to 101, so it is flagged
                    // current. If several entries match, the last one becomes the operational
                    // fabric. If none match, it stays null.
                    long nodeId = matterDeviceBean.getNodeId() + matterDeviceBean.getFabricId();
                    JSONArray array = (JSONArray) attribute.payload;
                    ArrayList<OperationalFabricInfo> infoList = new ArrayList<>();
                    OperationalFabricInfo currentOperationalFabricInfo = null;
                    for (int m = 0; m < array.size(); m++) {
                        JSONObject object = array.getJSONObject(m);
                        int vendorId = object.getIntValue("2");
                        long fabricId = object.getLong("3");
                        long destinationId = object.getLong("4");
                        String nodeLabel = object.getString("5");
                        int fabricIndex = object.getIntValue("254");

                        nodeLabel = dealLabel(vendorId, nodeLabel);
                        L.i("MatterCommandUtils parseAttributesCommand", "dealLabel: " + nodeLabel);
                        OperationalFabricInfo info =
                                new OperationalFabricInfo(vendorId, fabricId, destinationId, nodeLabel, fabricIndex);
                        if (nodeId == fabricId + destinationId) {
                            info.isCurrent = true;
                            currentOperationalFabricInfo = info;
                        }
                        infoList.add(info);
                    }
                    fabricInfoBean.setFabricInfoList(infoList);
                    fabricInfoBean.setOperationalFabricInfo(currentOperationalFabricInfo);
                }
            }
        } catch (Throwable throwable) {
            // Catching Throwable covers the casts and dereferences in the loop. The partly filled
            // bean is still returned after logging.
            L.e("MatterCommandUtils", "parseAttributesCommand: " + throwable);
        }
        return fabricInfoBean;
    }

    /**
     * Splits an array of objects into consecutive chunks of at most size elements, keeping their
     * order. For 5 elements and size 2, ceil(2.5) gives 3 chunks covering indexes 0–1, 2–3 and 4.
     * An empty array yields an empty list. Elements are read with getJSONObject, so each must be
     * an object or a map.
     */
    public List<JSONArray> groupJSONArray(JSONArray original, int size) {
        List<JSONArray> result = new ArrayList<>();
        int totalSize = original.size();
        // Ceiling division means the last chunk holds the remainder. toIndex is clamped to
        // totalSize so the inner loop never reads past the end.
        int numSubArrays = (int) Math.ceil((double) totalSize / size);

        for (int i = 0; i < numSubArrays; i++) {
            int fromIndex = i * size;
            int toIndex = Math.min(fromIndex + size, totalSize);
            JSONArray subArray = new JSONArray();
            for (int j = fromIndex; j < toIndex; j++) {
                subArray.add(original.getJSONObject(j));
            }
            result.add(subArray);
        }

        return result;
    }

    /**
     * Parses an attributes array into fabric and network state, reading payloads through fastjson
     * getters instead of casts. It has no try block, so a malformed entry throws to the caller.
     * Unlike parseAttributesCommand, it does not read the vendor or product id, and it keeps
     * fabric labels as sent, without dealLabel. A fabric-list entry for an uncached device still
     * returns the bean at once.
     */
    public MatterFabricAttributeBean warpAttributes(JSONArray jsonArray, String devId) {
        L.w("publishCommand", "publishCommand payload: " + jsonArray);
        MatterFabricAttributeBean fabricInfoBean =
                new MatterFabricAttributeBean();
        for (int i = 0; i < jsonArray.size(); i++) {
            JSONObject object = jsonArray.getJSONObject(i);
            long attributeId = object.getLong("attributeId");
            long clusterId = object.getLong("clusterId");

            if (object.containsKey("code")) {
                L.w("warpAttributes", String.format("attributeId is :%d ,clusterId is: %d", attributeId, clusterId));
                continue;
            }

            if (attributeId == ATTRIBUTE_ID_PAIR_WINDOW_STATUS) {
                // getIntValue gives 0 for a null payload as well as for a real 0, and both lead to
                // windowStatus true.
                int windowStatus = object.getIntValue("payload");
                fabricInfoBean.setWindowStatus(windowStatus == 0);
            }

            // Follows the same SSID rules as parseAttributesCommand: the first list element, the
            // "networkID" bytes if present, otherwise field "0" decoded from Base64.
            if (attributeId == ATTRIBUTE_ID_DEVICE_SSID && clusterId == CLUSTER_ID_NETWORK) {
                JSONArray array = object.getJSONArray("payload");
                if (array.isEmpty()) {
                    L.w("warpAttributes", "network info is empty.");
                    continue;
                }
                JSONObject object1 = array.getJSONObject(0);
                String ssid;

                if (object1.containsKey("networkID")) {
                    byte[] ssidData = object1.getBytes("networkID");
                    ssid = new String(ssidData);
                } else {
                    String ssidStr = object1.getString("0");
                    if (ssidStr.contains("base64")) {
                        ssidStr = ssidStr.substring(ssidStr.indexOf(":"));
                    }
                    byte[] ssidData = Base64.decode(ssidStr, Base64.DEFAULT);
                    ssid = new String(ssidData);
                }
                fabricInfoBean.setSsidName(ssid);
            }

            if (attributeId == ATTRIBUTE_ID_FABRIC_MAX_NUM) {
                int attrInt = object.getIntValue("payload");
                fabricInfoBean.setSupportedFabrics(attrInt);
            }

            if (attributeId == ATTRIBUTE_ID_FABRIC_USED_NUM) {
                int attrInt = object.getIntValue("payload");
                fabricInfoBean.setSupportedFabricsUsed(attrInt);
            }

            //查询当前設備支持的配网方式
            if (attributeId == ATTRIBUTE_ID_NETWORK_FEATURE_MAP) {
                // Read here as a long. multiModeDev is true only when the value is exactly 1.
                long attrLong = object.getLong("payload");
                fabricInfoBean.setMultiModeDev(attrLong == 1);
            }

            if (attributeId == ATTRIBUTE_ID_FABRIC_INDEX) {
                int attrInt = object.getIntValue("payload");
                fabricInfoBean.setCurrentFabricIndex(attrInt);
            }

            // Uses the same field tags and the same current-fabric rule as parseAttributesCommand.
            // An entry is current when its fabric id plus destination id equals the cached node id
            // plus fabric id.
            if (attributeId == ATTRIBUTE_ID_FABRIC_LIST && clusterId == CLUSTER_ID_FABRIC) {
                ThingMatterDeviceBean matterDeviceBean =
                        MatterDeviceCacheManager.getInstance().getMatterDeviceBean(devId);
                if (null == matterDeviceBean) {
                    L.w("fabric", "The model for the current device does not exist" + devId);
                    return fabricInfoBean;
                }
                long nodeId = matterDeviceBean.getNodeId() + matterDeviceBean.getFabricId();
                JSONArray array = object.getJSONArray("payload");
                ArrayList<OperationalFabricInfo> infoList = new ArrayList<>();
                OperationalFabricInfo currentOperationalFabricInfo = null;
                for (int m = 0; m < array.size(); m++) {
                    JSONObject object1 = array.getJSONObject(m);
                    int vendorId = object1.getIntValue("2");
                    long fabricId = object1.getLong("3");
                    long destinationId = object1.getLong("4");
                    String nodeLabel = object1.getString("5");
                    int fabricIndex = object1.getIntValue("254");
                    OperationalFabricInfo info =
                            new OperationalFabricInfo(vendorId, fabricId, destinationId, nodeLabel, fabricIndex);
                    if (nodeId == fabricId + destinationId) {
                        info.isCurrent = true;
                        currentOperationalFabricInfo = info;
                    }
                    infoList.add(info);
                }
                fabricInfoBean.setFabricInfoList(infoList);
                fabricInfoBean.setOperationalFabricInfo(currentOperationalFabricInfo);
            }
        }
        return fabricInfoBean;
    }

    /**
     * 简易创建一个读命令
     * "command": "read_attributes"
     */
    public JSONObject createReadCommand(JSONArray attributes) {
        // readFabricInfo, readCurrentFabricIndex and getEnhancedData all wrap their attribute
        // lists here. An empty array still produces a command.
        JSONObject jsonArray = new JSONObject();
        jsonArray.put("command", "read_attributes");
        jsonArray.put("attributes", attributes);
        return jsonArray;
    }

    /**
     * Returns fourteen fabric-filtered basic-cluster attribute addresses on endpoint 0 as a bare
     * array, not a command. createReadCommand can wrap it, and groupJSONArray can split it into
     * smaller reads. Its ids cover every branch of warpBaseAttributes, so a complete reply sets
     * each field those parsers handle.
     */
    public JSONArray getBasicInfoData() {
        JSONArray jsonArray = new JSONArray();

        Map<String, Object> vendorNameInfoMap = new HashMap<>();
        vendorNameInfoMap.put("endpointId", ENDPOINT_ID_BASE);
        vendorNameInfoMap.put("clusterId", CLUSTER_ID_BASIC);
        vendorNameInfoMap.put("attributeId", ATTRIBUTE_ID_UNIQUE_ID);
        vendorNameInfoMap.put("fabricFiltered", true);
        jsonArray.add(vendorNameInfoMap);

        Map<String, Object> snInfoMap = new HashMap<>();
        snInfoMap.put("endpointId", ENDPOINT_ID_BASE);
        snInfoMap.put("clusterId", CLUSTER_ID_BASIC);
        snInfoMap.put("attributeId", ATTRIBUTE_ID_SERIAL_NUMBER);
        snInfoMap.put("fabricFiltered", true);
        jsonArray.add(snInfoMap);

        Map<String, Object> productLabelInfoMap = new HashMap<>();
        productLabelInfoMap.put("endpointId", ENDPOINT_ID_BASE);
        productLabelInfoMap.put("clusterId", CLUSTER_ID_BASIC);
        productLabelInfoMap.put("attributeId", ATTRIBUTE_ID_PRODUCT_LABEL);
        productLabelInfoMap.put("fabricFiltered", true);
        jsonArray.add(productLabelInfoMap);

        Map<String, Object> productURLInfoMap = new HashMap<>();
        productURLInfoMap.put("endpointId", ENDPOINT_ID_BASE);
        productURLInfoMap.put("clusterId", CLUSTER_ID_BASIC);
        productURLInfoMap.put("attributeId", ATTRIBUTE_ID_PRODUCT_URL);
        productURLInfoMap.put("fabricFiltered", true);
        jsonArray.add(productURLInfoMap);

        Map<String, Object> softWareInfoMap = new HashMap<>();
        softWareInfoMap.put("endpointId", ENDPOINT_ID_BASE);
        softWareInfoMap.put("clusterId", CLUSTER_ID_BASIC);
        softWareInfoMap.put("attributeId", ATTRIBUTE_ID_SOFTWARE_VERSION_STR);
        softWareInfoMap.put("fabricFiltered", true);
        jsonArray.add(softWareInfoMap);

        Map<String, Object> hardWareIntInfoMap = new HashMap<>();
        hardWareIntInfoMap.put("endpointId", ENDPOINT_ID_BASE);
        hardWareIntInfoMap.put("clusterId", CLUSTER_ID_BASIC);
        hardWareIntInfoMap.put("attributeId", ATTRIBUTE_ID_SOFTWARE_VERSION);
        hardWareIntInfoMap.put("fabricFiltered", true);
        jsonArray.add(hardWareIntInfoMap);

        Map<String, Object> hardWareInfoMap = new HashMap<>();
        hardWareInfoMap.put("endpointId", ENDPOINT_ID_BASE);
        hardWareInfoMap.put("clusterId", CLUSTER_ID_BASIC);
        hardWareInfoMap.put("attributeId", ATTRIBUTE_ID_HARDWARE_VERSION_STR);
        hardWareInfoMap.put("fabricFiltered", true);
        jsonArray.add(hardWareInfoMap);

        Map<String, Object> hardWareIntMap = new HashMap<>();
        hardWareIntMap.put("endpointId", ENDPOINT_ID_BASE);
        hardWareIntMap.put("clusterId", CLUSTER_ID_BASIC);
        hardWareIntMap.put("attributeId", ATTRIBUTE_ID_HARDWARE_VERSION);
        hardWareIntMap.put("fabricFiltered", true);
        jsonArray.add(hardWareIntMap);

        Map<String, Object> locationMap = new HashMap<>();
        locationMap.put("endpointId", ENDPOINT_ID_BASE);
        locationMap.put("clusterId", CLUSTER_ID_BASIC);
        locationMap.put("attributeId", ATTRIBUTE_ID_LOCATION);
        locationMap.put("fabricFiltered", true);
        jsonArray.add(locationMap);

        Map<String, Object> nodeLabelMap = new HashMap<>();
        nodeLabelMap.put("endpointId", ENDPOINT_ID_BASE);
        nodeLabelMap.put("clusterId", CLUSTER_ID_BASIC);
        nodeLabelMap.put("attributeId", ATTRIBUTE_ID_NODE_LABEL);
        nodeLabelMap.put("fabricFiltered", true);
        jsonArray.add(nodeLabelMap);

        Map<String, Object> deviceIdMap = new HashMap<>();
        deviceIdMap.put("endpointId", ENDPOINT_ID_BASE);
        deviceIdMap.put("clusterId", CLUSTER_ID_BASIC);
        deviceIdMap.put("attributeId", ATTRIBUTE_ID_PRODUCT_ID);
        deviceIdMap.put("fabricFiltered", true);
        jsonArray.add(deviceIdMap);

        Map<String, Object> deviceNameMap = new HashMap<>();
        deviceNameMap.put("endpointId", ENDPOINT_ID_BASE);
        deviceNameMap.put("clusterId", CLUSTER_ID_BASIC);
        deviceNameMap.put("attributeId", ATTRIBUTE_ID_PRODUCT_NAME);
        deviceNameMap.put("fabricFiltered", true);
        jsonArray.add(deviceNameMap);

        Map<String, Object> vendorIdMap = new HashMap<>();
        vendorIdMap.put("endpointId", ENDPOINT_ID_BASE);
        vendorIdMap.put("clusterId", CLUSTER_ID_BASIC);
        vendorIdMap.put("attributeId", ATTRIBUTE_ID_VENDOR_ID);
        vendorIdMap.put("fabricFiltered", true);
        jsonArray.add(vendorIdMap);

        Map<String, Object> vendorNameMap = new HashMap<>();
        vendorNameMap.put("endpointId", ENDPOINT_ID_BASE);
        vendorNameMap.put("clusterId", CLUSTER_ID_BASIC);
        vendorNameMap.put("attributeId", ATTRIBUTE_ID_VENDOR_NAME);
        vendorNameMap.put("fabricFiltered", true);
        jsonArray.add(vendorNameMap);

        return jsonArray;
    }

    /**
     * Command holding only the name "revoke_commissioning". It carries no device, fabric or window
     * arguments.
     */
    public JSONObject closePairWindowCommand() {
        JSONObject command = new JSONObject();
        command.put("command", "revoke_commissioning");
        return command;
    }

    /**
     * Encodes a passcode and discriminator into a QR code string and a manual setup code. The
     * payload is fixed at version 0, commissioning flow 0 and on-network discovery only, with the
     * vendor and product ids taken from params. Any exception from the setters or encoders is
     * rethrown wrapped in a RuntimeException, so callers never get a partial payload.
     */
    public IThingMatterMultipleFabricDevice.SetupCodePayload
    generateSetupCodePayload(IThingMatterMultipleFabricDevice.MultipleFabricPasscode params) {
        PayloadCodec payloadCodec = new PayloadCodec();
        OnboardingPayload onboardingPayload = new OnboardingPayload();
        try {
            onboardingPayload.setVendorId(params.vendorId);
            onboardingPayload.setVersion(0);
            onboardingPayload.setProductId(params.pid);
            onboardingPayload.setCommissioningFlow(0);
            Set<DiscoveryCapability> discoveryCapabilities = new HashSet<>();
            discoveryCapabilities.add(DiscoveryCapability.ON_NETWORK);
            onboardingPayload.setDiscoveryCapabilities(discoveryCapabilities);
            onboardingPayload.setDiscriminator(params.discriminator);
            onboardingPayload.setSetupPinCode(params.passcode);
            String qrCode;
            String setupCode;
            qrCode = payloadCodec.encodeQrCode(onboardingPayload);
            setupCode = payloadCodec.encodeManualCode(onboardingPayload);
            IThingMatterMultipleFabricDevice.SetupCodePayload payload = new IThingMatterMultipleFabricDevice.SetupCodePayload();
            payload.qrCodeContent = qrCode;
            payload.setupCode = setupCode;
            return payload;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Makes sure the module list contains a Matter channel, changing the list in place, so the
     * list must be mutable. If any module already has the Matter type, the list is left unchanged.
     * Otherwise a new Matter module is inserted right after the first LAN module, or appended when
     * there is none. For example, [A, LAN, B] becomes [A, LAN, MATTER, B].
     */
    public void detectReplenishChannels(List<DeviceRespBean.CommunicationModuleT> modules) {
        int lanPos = -1;
        int size = modules.size();
        for (int i = 0; i < size; i++) {
            DeviceRespBean.CommunicationModuleT module = modules.get(i);
            // This first pass only checks for an existing Matter module, so repeated calls never
            // add a second one.
            if (module.getType() == CommunicationEnum.THING_MATTER.getType()) {
                return;
            }
        }

        for (int i = 0; i < size; i++) {
            DeviceRespBean.CommunicationModuleT module = modules.get(i);
            if (module.getType() == CommunicationEnum.LAN.getType()) {
                lanPos = i;
                break;
            }
        }

        // The new module has only its type set. Its other fields keep the CommunicationModuleT
        // defaults.
        DeviceRespBean.CommunicationModuleT module = new DeviceRespBean.CommunicationModuleT();
        module.setType(CommunicationEnum.THING_MATTER.getType());
        if (lanPos != -1) {
            modules.add(lanPos + 1, module);
        } else {
            modules.add(module);
        }
    }
}
