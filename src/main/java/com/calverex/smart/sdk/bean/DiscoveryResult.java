/*
 * Public, mutable outcome of discovering a Matter device, with a BLE or mDNS sub-result plus
 * identifiers and feature flags.
 */
package com.calverex.smart.sdk.bean;

import com.calverex.smart.sdk.enums.MatterDeviceTypeEnum;

import java.io.Serializable;

public class DiscoveryResult implements Serializable {

    public enum DiscoveryType{
        BLE,
        MDNS,
        UN_KNOW
    }

    /**
     * The only constructor fixes connectionId; discriminator stays 0 until assigned.
     */
    public static class BleDiscoveryResult extends BaseDiscoveryInfo{
        public int connectionId;
        public int discriminator;

        public BleDiscoveryResult(int connectionId) {
            this.connectionId = connectionId;
        }
    }

    /**
     * Names which sub-result applies, bleResult for BLE and mdnsResult for MDNS; UN_KNOW has no
     * matching field.
     */
    public DiscoveryType discoveryType;
    public MatterDeviceTypeEnum deviceType;
    public boolean isThingMatter;
    public long nodeId;
    public String thingProductId;
    public boolean containTCAS;
    public boolean thingActive;
    public MatterFeatureInfo featureInfo = new MatterFeatureInfo();
    /**
     * ble discovery
     */
    public BleDiscoveryResult bleResult;
    /**
     * mdns discovery
     */
    public MatterDiscoveryInfo mdnsResult;

    @Override
    public String toString() {
        // BleDiscoveryResult does not override toString, so bleResult prints in the default Object
        // form.
        return "DiscoveryResult{" +
                "discoveryType=" + discoveryType +
                ", nodeId=" + nodeId +
                ", bleResult=" + bleResult +
                ", mdnsResult=" + mdnsResult +
                ", thingProductId=" + thingProductId +
                '}';
    }
}
