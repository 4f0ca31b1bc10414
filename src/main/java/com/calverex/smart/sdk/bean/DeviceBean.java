package com.calverex.smart.sdk.bean;

import com.calverex.sdk.core.PluginManager;
import com.calverex.smart.android.device.bean.SchemaBean;
import com.calverex.smart.home.sdk.bean.DeviceBizPropBean;
import com.calverex.smart.home.sdk.bean.ProductRefBean;
import com.calverex.smart.interior.api.IThingBlePlugin;
import com.calverex.smart.interior.api.IThingHardwarePlugin;
import com.calverex.smart.interior.device.bean.CommunicationEnum;
import com.calverex.smart.interior.device.bean.DeviceRespBean;
import com.calverex.smart.sdk.api.IThingMatterDevicePlugin;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * A device as the app sees it: the cloud's description joined with its product's schema. A view
 * made when asked for, so its dps are those of that moment.
 */
public class DeviceBean implements Serializable {
    public String devId;
    public String productId;
    private final String name;
    private final String productVer;
    private final String category;
    private final String uuid;
    private final String mac;
    private final String nodeId;
    private final String meshId;
    private final String parentDevId;
    private final String secKey;
    private final String ownerId;
    private final int accessType;
    private final long protocolAttribute;
    private final boolean cloudOnline;
    private final Map<String, Object> dps;
    private final Map<String, Long> dpsTime;
    private final Map<String, String> dpName;
    /**
     * Transient fields are left out when the bean is serialised, so after deserialising they are
     * null and every method that reads them sees nothing.
     */
    private final transient DeviceRespBean.CommunicationModule communication;
    private final transient ProductBean productBean;
    private final transient ProductRefBean productRefBean;
    private final transient ProductStandardConfig productStandardConfig;
    private final transient DeviceBizPropBean deviceBizPropBean;
    private final transient DeviceRespBean.DeviceTopoMoudle deviceTopo;

    /**
     * resp must not be null. productBean may be null: category then comes from resp alone, and the
     * schema getters return null.
     */
    public DeviceBean(DeviceRespBean resp, ProductBean productBean) {
        devId = resp.getDevId();
        productId = resp.getProductId();
        name = resp.getName();
        productVer = resp.getProductVer();
        // Uses the response's category whenever it is non-null. Uses the product's only when the
        // response's is null and a product is given. Both null gives null.
        category = resp.getCategory() != null || productBean == null ? resp.getCategory() : productBean.getCategory();
        uuid = resp.getUuid();
        mac = resp.getMac();
        nodeId = resp.getNodeId();
        meshId = resp.getMeshId();
        // Null when the response has no topology, so a device without one counts as having no
        // parent.
        parentDevId = resp.getDeviceTopo() == null ? null : resp.getDeviceTopo().getParentDevId();
        secKey = resp.getSecKey();
        ownerId = resp.getOwnerId();
        accessType = resp.getAccessType();
        protocolAttribute = resp.getProtocolAttribute();
        cloudOnline = resp.isCloudOnline();
        // Shallow copies, so later changes to the response's maps do not show here. A missing map
        // becomes empty, never null.
        dps = resp.getDps() == null ? new HashMap<>() : new HashMap<>(resp.getDps());
        dpsTime = resp.getDpsTime() == null ? new HashMap<>() : new HashMap<>(resp.getDpsTime());
        dpName = resp.getDpName() == null ? new HashMap<>() : new HashMap<>(resp.getDpName());
        communication = resp.getCommunication();
        this.productBean = productBean;
        productRefBean = resp.getProductRefBean();
        productStandardConfig = resp.getProductStandardConfig();
        deviceBizPropBean = resp.getDeviceBizPropBean();
        deviceTopo = resp.getDeviceTopo();
    }

    public DeviceRespBean.DeviceTopoMoudle getDeviceTopo() {
        return deviceTopo;
    }

    public String getDevId() {
        return devId;
    }

    public String getProductId() {
        return productId;
    }

    public String getName() {
        return name;
    }

    public String getProductVer() {
        return productVer;
    }

    public String getCategory() {
        return category;
    }

    public String getUuid() {
        return uuid;
    }

    public String getMac() {
        return mac;
    }

    public String getNodeId() {
        return nodeId;
    }

    public String getMeshId() {
        return meshId;
    }

    public String getParentDevId() {
        return parentDevId;
    }

    /**
     * The device the app talks to for this one: its parent (gateway), or the device itself.
     */
    public String getCommunicationId() {
        return parentDevId != null ? parentDevId : devId;
    }

    public String getSecKey() {
        return secKey;
    }

    public String getOwnerId() {
        return ownerId;
    }

    public int getAccessType() {
        return accessType;
    }

    public long getProtocolAttribute() {
        return protocolAttribute;
    }

    public boolean isCloudOnline() {
        return cloudOnline;
    }

    /**
     * Online by any way the app can reach it: the cloud, a LAN connection or a BLE link.
     */
    public Boolean getIsOnline() {
        // Boxed, but never null. If cloudOnline is true, the expression stops there and no plug-in
        // is looked up.
        return cloudOnline || isLocalOnline() || getCommunicationOnline(CommunicationEnum.BLE);
    }

    /**
     * Reachable on the local network: the hardware plug-in holds a LAN connection to it.
     */
    public boolean isLocalOnline() {
        // Looks up devId itself. getCommunicationOnline(LAN) looks up the communication id
        // instead, which is the parent's for a sub-device.
        IThingHardwarePlugin hardware = PluginManager.service(IThingHardwarePlugin.class);
        // With no hardware plug-in registered, the result is false rather than an error.
        return hardware != null && hardware.getHardwareInstance().getDevId(devId) != null;
    }

    /**
     * Returns this bean's own map, not a copy. Changes made by the caller show in the bean.
     */
    public Map<String, Object> getDps() {
        return dps;
    }

    public Map<String, Long> getDpsTime() {
        return dpsTime;
    }

    public Map<String, String> getDpName() {
        return dpName;
    }

    public DeviceRespBean.CommunicationModule getCommunication() {
        return communication;
    }

    public ProductBean getProductBean() {
        return productBean;
    }

    public ProductRefBean getProductRefBean() {
        return productRefBean;
    }

    public ProductStandardConfig getProductStandardConfig() {
        return productStandardConfig;
    }

    /**
     * Null when there is no product or the product has no schema info.
     */
    public String getSchemaExt() {
        return productBean == null || productBean.getSchemaInfo() == null
                ? null : productBean.getSchemaInfo().getSchemaExt();
    }

    public Map<String, SchemaBean> getSchemaMap() {
        return productBean == null || productBean.getSchemaInfo() == null
                ? null : productBean.getSchemaInfo().getSchemaMap();
    }

    public DeviceBizPropBean getDeviceBizPropBean() {
        return deviceBizPropBean;
    }

    /** Reached only by Bluetooth, as the cloud lists the ways to reach it. */
    private boolean bleOnly() {
        // A device that lists BLE together with LAN or MQTT does not count as BLE-only.
        return DeviceRespBean.hasCommunicationMode(communication, CommunicationEnum.BLE)
                && !DeviceRespBean.hasCommunicationMode(communication, CommunicationEnum.LAN)
                && !DeviceRespBean.hasCommunicationMode(communication, CommunicationEnum.MQTT);
    }

    /** A Bluetooth device on its own: reached only by Bluetooth, in no mesh and under no gateway. */
    public boolean isSingleBle() {
        // Differs from isSigMesh only in meshId, which is null here and set there. A device under
        // a gateway is neither.
        return bleOnly() && meshId == null && parentDevId == null;
    }

    /** A node of a SIG mesh: reached only by Bluetooth, in a mesh. */
    public boolean isSigMesh() {
        return bleOnly() && meshId != null && parentDevId == null;
    }

    /** A node of the BLE mesh the BLE mesh plug-in keeps (beacons: the beacon plug-in, not built yet). */
    public boolean isBlueMesh() {
        return com.calverex.sdk.bluetooth.BleMeshDeviceUtils.isBleMeshDevice(this);
    }

    public boolean isBeacon() {
        return false;
    }

    /** A Zigbee sub-device: a node of its gateway's network. */
    public boolean isZigBeeSubDev() {
        // Needs a node id and no BLE mode. A BLE sub-device with a node id is therefore excluded.
        return parentDevId != null && nodeId != null
                && !DeviceRespBean.hasCommunicationMode(communication, CommunicationEnum.BLE);
    }

    /** An infrared sub-device: a remote its gateway plays, no node of a network. */
    public boolean isInfraredSubDev() {
        // Every sub-device without a node id counts, whatever its communication modes.
        return parentDevId != null && nodeId == null;
    }

    /** Reached over Matter as this platform's device (a THING_MATTER communication mode). */
    public boolean isThingMatter() {
        return DeviceRespBean.hasCommunicationMode(communication, CommunicationEnum.THING_MATTER);
    }

    /** A third-party Matter device (access type 1). */
    public boolean isTripartiteMatter() {
        return accessType == 1;
    }

    public boolean isMatter() {
        return isThingMatter() || isTripartiteMatter();
    }

    /** A third-party Matter bridge: its bridged devices share its mesh id. */
    public boolean isMatterBridgeGatewayDevice() {
        // Empty strings count as absent for both the mesh id and the parent id.
        return isTripartiteMatter() && meshId != null && !meshId.isEmpty()
                && (parentDevId == null || parentDevId.isEmpty());
    }

    /**
     * Whether the device is reachable that way: MQTT is the cloud's online state; LAN a gateway
     * beacon heard for its communication node; Matter an operational session; BLE a local link.
     */
    public boolean getCommunicationOnline(CommunicationEnum type) {
        // type must not be null, because switching on a null enum throws NullPointerException.
        // Modes without a case give false.
        switch (type) {
            case MQTT:
                return cloudOnline;
            case LAN: {
                IThingHardwarePlugin lan = PluginManager.service(IThingHardwarePlugin.class);
                // Asks about the communication id, so a sub-device reads online through its
                // gateway.
                return lan != null && lan.getHardwareInstance().getDevId(getCommunicationId()) != null;
            }
            case THING_MATTER: {
                IThingMatterDevicePlugin matter = PluginManager.service(IThingMatterDevicePlugin.class);
                // Matter and BLE ask about devId itself, never the gateway.
                return matter != null && matter.getMatterConnectManager().isOnline(devId);
            }
            case BLE: {
                IThingBlePlugin ble = PluginManager.service(IThingBlePlugin.class);
                return ble != null && ble.getThingBleManager().isBleLocalOnline(devId);
            }
            default:
                return false;
        }
    }
}
