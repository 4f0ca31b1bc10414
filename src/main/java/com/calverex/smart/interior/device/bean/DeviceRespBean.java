/*
 * Carries one device's cloud record as plain fields behind getters and setters, with nested types
 * for its data points, its communication modes and its place under a parent. The only logic is
 * classification: isThingMatter scans the communication modes through hasCommunicationMode,
 * isTripartiteMatter reads accessType, and the two bridge checks combine that with meshId and the
 * parent id in deviceTopo. Setters keep the object they are given and getters hand back that same
 * object, so changing a returned map changes this bean.
 */
package com.calverex.smart.interior.device.bean;

import com.calverex.smart.home.sdk.bean.DeviceBizPropBean;
import com.calverex.smart.home.sdk.bean.ProductRefBean;
import com.calverex.smart.sdk.bean.ProductStandardConfig;
import java.util.List;
import java.util.Map;

/**
 * A device as the cloud describes it: identity, product, state (dps with their times) and how to reach it.
 */
public class DeviceRespBean {
    private String devId;
    private String name;
    private String productId;
    private String productVer;
    private String category;
    private String uuid;
    private String mac;
    private String nodeId;
    private String meshId;
    private String localKey;
    private String secKey;
    private String ownerId;
    /**
     * Compared only with 1 here, which marks a third-party Matter device; no other value is given
     * a meaning in this class.
     */
    private int accessType;
    private long protocolAttribute;
    private boolean cloudOnline;
    private String lat;
    private String lon;
    private Map<String, Object> meta;
    /**
     * Held apart from dataPointInfo.getDps(); nothing in this class copies values between the two,
     * so each is only as current as whoever last set it.
     */
    private Map<String, Object> dps;
    /**
     * Stored apart from dps; nothing here checks that the two maps hold the same keys.
     */
    private Map<String, Long> dpsTime;
    private Map<String, String> dpName;
    /**
     * Null when the cloud sent no modes; hasCommunicationMode then answers false for every mode.
     */
    private CommunicationModule communication;
    /**
     * Null, or a null or empty parent id, all count as having no parent in the Matter bridge
     * checks.
     */
    private DeviceTopoMoudle deviceTopo;
    private ProductRefBean productRefBean;
    private ProductStandardConfig productStandardConfig;
    private boolean isShare;
    private int displayOrder;
    private int homeDisplayOrder;
    private DataPointModule dataPointInfo;
    private long activeTime;
    private DeviceBizPropBean deviceBizPropBean;

    public String getDevId() {
        return devId;
    }

    public void setDevId(String devId) {
        this.devId = devId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getProductVer() {
        return productVer;
    }

    public void setProductVer(String productVer) {
        this.productVer = productVer;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getMac() {
        return mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public String getNodeId() {
        return nodeId;
    }

    public void setNodeId(String nodeId) {
        this.nodeId = nodeId;
    }

    public String getMeshId() {
        return meshId;
    }

    public void setMeshId(String meshId) {
        this.meshId = meshId;
    }

    public String getLocalKey() {
        return localKey;
    }

    public void setLocalKey(String localKey) {
        this.localKey = localKey;
    }

    public String getSecKey() {
        return secKey;
    }

    public void setSecKey(String secKey) {
        this.secKey = secKey;
    }

    public String getOwnerId() {
        return ownerId;
    }

    public void setOwnerId(String ownerId) {
        this.ownerId = ownerId;
    }

    public int getAccessType() {
        return accessType;
    }

    public void setAccessType(int accessType) {
        this.accessType = accessType;
    }

    public long getProtocolAttribute() {
        return protocolAttribute;
    }

    public void setProtocolAttribute(long protocolAttribute) {
        this.protocolAttribute = protocolAttribute;
    }

    public boolean isCloudOnline() {
        return cloudOnline;
    }

    public void setCloudOnline(boolean cloudOnline) {
        this.cloudOnline = cloudOnline;
    }

    public String getLat() {
        return lat;
    }

    public void setLat(String lat) {
        this.lat = lat;
    }

    public String getLon() {
        return lon;
    }

    public void setLon(String lon) {
        this.lon = lon;
    }

    public Map<String, Object> getMeta() {
        return meta;
    }

    public void setMeta(Map<String, Object> meta) {
        this.meta = meta;
    }

    public Map<String, Object> getDps() {
        return dps;
    }

    public void setDps(Map<String, Object> dps) {
        this.dps = dps;
    }

    public Map<String, Long> getDpsTime() {
        return dpsTime;
    }

    public void setDpsTime(Map<String, Long> dpsTime) {
        this.dpsTime = dpsTime;
    }

    public Map<String, String> getDpName() {
        return dpName;
    }

    public void setDpName(Map<String, String> dpName) {
        this.dpName = dpName;
    }

    public CommunicationModule getCommunication() {
        return communication;
    }

    public void setCommunication(CommunicationModule communication) {
        this.communication = communication;
    }

    public DeviceTopoMoudle getDeviceTopo() {
        return deviceTopo;
    }

    public void setDeviceTopo(DeviceTopoMoudle deviceTopo) {
        this.deviceTopo = deviceTopo;
    }

    public ProductRefBean getProductRefBean() {
        return productRefBean;
    }

    public void setProductRefBean(ProductRefBean productRefBean) {
        this.productRefBean = productRefBean;
    }

    public ProductStandardConfig getProductStandardConfig() {
        return productStandardConfig;
    }

    public void setProductStandardConfig(ProductStandardConfig productStandardConfig) {
        this.productStandardConfig = productStandardConfig;
    }

    public boolean isShare() {
        return isShare;
    }

    public void setIsShare(boolean isShare) {
        this.isShare = isShare;
    }

    public int getDisplayOrder() {
        return displayOrder;
    }

    public void setDisplayOrder(int displayOrder) {
        this.displayOrder = displayOrder;
    }

    public int getHomeDisplayOrder() {
        return homeDisplayOrder;
    }

    public void setHomeDisplayOrder(int homeDisplayOrder) {
        this.homeDisplayOrder = homeDisplayOrder;
    }

    public DataPointModule getDataPointInfo() {
        return dataPointInfo;
    }

    public void setDataPointInfo(DataPointModule dataPointInfo) {
        this.dataPointInfo = dataPointInfo;
    }

    /**
     * The device's data points as a local device list gives them: values, names, times.
     */
    public static class DataPointModule {
        /**
         * Boxed, so it is null when no time was given; unboxing it into a long at that point
         * throws.
         */
        private Long dpMaxTime;
        private Map<String, String> dpName;
        private Map<String, Object> dps;
        private Map<String, Long> dpsTime;

        public Long getDpMaxTime() {
            return dpMaxTime;
        }

        public void setDpMaxTime(Long dpMaxTime) {
            this.dpMaxTime = dpMaxTime;
        }

        public Map<String, String> getDpName() {
            return dpName;
        }

        public void setDpName(Map<String, String> dpName) {
            this.dpName = dpName;
        }

        public Map<String, Object> getDps() {
            return dps;
        }

        public void setDps(Map<String, Object> dps) {
            this.dps = dps;
        }

        public Map<String, Long> getDpsTime() {
            return dpsTime;
        }

        public void setDpsTime(Map<String, Long> dpsTime) {
            this.dpsTime = dpsTime;
        }
    }

    /**
     * When the device was activated, in seconds.
     */
    public long getActiveTime() {
        return activeTime;
    }

    public void setActiveTime(long activeTime) {
        this.activeTime = activeTime;
    }

    public DeviceBizPropBean getDeviceBizPropBean() {
        return deviceBizPropBean;
    }

    public void setDeviceBizPropBean(DeviceBizPropBean deviceBizPropBean) {
        this.deviceBizPropBean = deviceBizPropBean;
    }

    /**
     * The device's node and the ways it can be reached.
     */
    /** Reached over Matter as this platform's device (a THING_MATTER communication mode). */
    public boolean isThingMatter() {
        // True when any listed mode has type 3: for modes of types 0 and 3 it is true, and for a
        // null communication or a null mode list it is false. It does not look at accessType, so a
        // device can be both this and isTripartiteMatter.
        return hasCommunicationMode(communication, CommunicationEnum.THING_MATTER);
    }

    /** A third-party Matter device (access type 1). */
    public boolean isTripartiteMatter() {
        return accessType == 1;
    }

    public boolean isMatter() {
        // Either kind counts: for accessType 1 with no THING_MATTER mode, isThingMatter is false
        // and isTripartiteMatter is true, so this is true.
        return isThingMatter() || isTripartiteMatter();
    }

    /** A third-party Matter bridge: its bridged devices share its mesh id. */
    public boolean isMatterBridgeGatewayDevice() {
        // Needs accessType 1, a non-empty meshId and no parent. For accessType 1, meshId "m1" and
        // deviceTopo null it is true; set parentDevId to "gw1" and it turns false while
        // isMatterBridgeSubDevice turns true. The two checks can never both be true, since one
        // needs an empty parent and the other a non-empty one.
        return isTripartiteMatter() && meshId != null && !meshId.isEmpty() && (deviceTopo == null
                || deviceTopo.getParentDevId() == null || deviceTopo.getParentDevId().isEmpty());
    }

    /** A device behind a third-party Matter bridge. */
    public boolean isMatterBridgeSubDevice() {
        // Does not look at meshId: accessType 1 with any non-empty parent id is enough, and an
        // empty string counts as no parent.
        return isTripartiteMatter() && deviceTopo != null && deviceTopo.getParentDevId() != null
                && !deviceTopo.getParentDevId().isEmpty();
    }

    /**
     * Static, so callers can test a communication module without a whole bean; mode must not be
     * null whenever the list has entries, since its type is read on each pass of the loop.
     */
    public static boolean hasCommunicationMode(CommunicationModule communication, CommunicationEnum mode) {
        // A missing module or mode list means the device lists no way to reach it, so no mode
        // matches.
        if (communication == null || communication.getCommunicationModes() == null) {
            return false;
        }
        for (CommunicationModuleT t : communication.getCommunicationModes()) {
            // Matches on the int code, not the enum, so a listed type with no CommunicationEnum
            // value (say 7) never matches; the first match returns at once, so duplicate entries
            // do not change the answer.
            if (t.getType() == mode.getType()) {
                return true;
            }
        }
        return false;
    }

    /**
     * The node the device is reached through plus its list of modes; hasCommunicationMode reads
     * only the list.
     */
    public static class CommunicationModule {
        private String communicationNode;
        private List<CommunicationModuleT> communicationModes;

        public String getCommunicationNode() {
            return communicationNode;
        }

        public void setCommunicationNode(String communicationNode) {
            this.communicationNode = communicationNode;
        }

        public List<CommunicationModuleT> getCommunicationModes() {
            return communicationModes;
        }

        public void setCommunicationModes(List<CommunicationModuleT> communicationModes) {
            this.communicationModes = communicationModes;
        }
    }

    /**
     * One way to reach the device (CommunicationEnum type) and its protocol version.
     */
    public static class CommunicationModuleT {
        /**
         * Compared with CommunicationEnum.getType(): 0 LAN, 1 MQTT, 2 BLE, 3 THING_MATTER;
         * CommunicationEnum.getEnum returns null for any other value.
         */
        private int type;
        private String pv;

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }

        public String getPv() {
            return pv;
        }

        public void setPv(String pv) {
            this.pv = pv;
        }
    }

    /**
     * Where the device hangs: the gateway or parent it is a sub-device of.
     */
    public static class DeviceTopoMoudle {
        private String parentDevId;

        /**
         * Read by both bridge checks, which test it for null before testing for empty, so a null
         * parent never throws there.
         */
        public String getParentDevId() {
            return parentDevId;
        }

        public void setParentDevId(String parentDevId) {
            this.parentDevId = parentDevId;
        }
    }
}
