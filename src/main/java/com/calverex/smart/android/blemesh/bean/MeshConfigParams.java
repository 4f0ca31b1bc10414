/*
 * Holds the parameters for configuring one mesh node: mesh id, uuid, node id, product key,
 * version, device key, MAC, an options string and a list of module maps. Instances come only from
 * Builder.build, because the constructor is private. The builder's chained setters collect values,
 * and build hands the whole builder to the constructor, which copies each field. After
 * construction only meshId can change, through setMeshId; every other value is read-only.
 */
package com.calverex.smart.android.blemesh.bean;

import java.util.List;
import java.util.Map;

public class MeshConfigParams {

    private String meshId;
    private String uuid;
    private String nodeId;
    private String productKey;
    private String ver;
    private String deviceKey;
    private String mac;
    private String options;
    /**
     * The list reference is stored as passed to the builder, so later changes the caller makes to
     * that list show through getModulesList.
     */
    private List<Map<String, Object>> modulesList;

    private MeshConfigParams(Builder builder) {
        meshId = builder.meshId;
        uuid = builder.uuid;
        nodeId = builder.nodeId;
        productKey = builder.productKey;
        ver = builder.ver;
        deviceKey = builder.deviceKey;
        mac = builder.mac;
        options = builder.options;
        modulesList = builder.modulesList;
    }

    public String getDeviceKey() {
        return deviceKey;
    }

    public String getMac() {
        return mac;
    }

    public String getMeshId() {
        return meshId;
    }

    public List<Map<String, Object>> getModulesList() {
        return modulesList;
    }

    public String getNodeId() {
        return nodeId;
    }

    public String getOptions() {
        return options;
    }

    public String getProductKey() {
        return productKey;
    }

    public String getUuid() {
        return uuid;
    }

    public String getVer() {
        return ver;
    }

    public void setMeshId(String meshId) {
        this.meshId = meshId;
    }

    public static class Builder {

        private String meshId;
        private String uuid;
        private String nodeId;
        private String productKey;
        private String ver;
        private String deviceKey;
        private String mac;
        private String options;
        private List<Map<String, Object>> modulesList;

        public MeshConfigParams build() {
            // Each call creates a new instance from the builder's current state, so one builder
            // can produce several objects; fields never set come out null.
            return new MeshConfigParams(this);
        }

        public Builder setDeviceKey(String deviceKey) {
            this.deviceKey = deviceKey;
            return this;
        }

        public Builder setMac(String mac) {
            this.mac = mac;
            return this;
        }

        public Builder setMeshId(String meshId) {
            this.meshId = meshId;
            return this;
        }

        public Builder setModulesList(List<Map<String, Object>> modulesList) {
            this.modulesList = modulesList;
            return this;
        }

        public Builder setNodeId(String nodeId) {
            this.nodeId = nodeId;
            return this;
        }

        public Builder setOptions(String options) {
            this.options = options;
            return this;
        }

        public Builder setProductKey(String productKey) {
            this.productKey = productKey;
            return this;
        }

        public Builder setUuid(String uuid) {
            this.uuid = uuid;
            return this;
        }

        public Builder setVer(String ver) {
            this.ver = ver;
            return this;
        }
    }
}
