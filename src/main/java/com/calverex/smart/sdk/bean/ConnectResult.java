/*
 * Public, mutable result of connecting to a Matter device found over BLE or mDNS. It carries
 * address, identifiers, scanned Wi-Fi networks and feature flags.
 */
package com.calverex.smart.sdk.bean;

import com.calverex.smart.sdk.enums.MatterDeviceTypeEnum;

import java.io.Serializable;
import java.util.List;

public class ConnectResult implements Serializable {

    /**
     * Separate from DiscoveryResult.DiscoveryType, which also has UN_KNOW; the two enums are not
     * interchangeable.
     */
    public enum DiscoveryType{
        BLE,
        MDNS
    }

    public DiscoveryType discoveryType;
    public MatterDeviceTypeEnum typeEnum;
    public boolean isThingMatter;
    public String thingProductId;
    public String ipAddress;
    public int port;
    public String uuid;
    public long nodeId;
    public String gwId;
    public List<WiFiScanResult> wiFiScanResultList;
    /**
     * Starts non-null, so readers need no null check unless a caller assigns null.
     */
    public MatterFeatureInfo featureInfo = new MatterFeatureInfo();
    public boolean containTCAS;
    public boolean thingActive;

    @Override
    public String toString() {
        // Prints only the list size, 0 for a null list, and omits the boolean flags and
        // featureInfo.
        return "ConnectResult{" +
                "discoveryType=" + discoveryType +
                ", ipAddress='" + ipAddress + '\'' +
                ", port=" + port +
                ", uuid='" + uuid + '\'' +
                ", thingProductId='" + thingProductId + '\'' +
                ", wiFiScanResultList.size='" + (wiFiScanResultList == null ? 0 : wiFiScanResultList.size()) + '\'' +
                ", nodeId=" + nodeId +
                ", typeEnum=" + typeEnum +
                ", gwId='" + gwId + '\'' +
                '}';
    }

}
