/*
 * Stand-in for the CHIP (Matter) controller library, which no registry serves: only the members this
 * SDK calls, in the shapes its callers use. See README.
 */
package chip.devicecontroller;

import java.util.ArrayList;
import java.util.Optional;

/**
 * Data holders for cluster structs: each constructor stores its arguments in public fields, with
 * no checks. Nothing here encodes, decodes or copies, so these classes show nothing about how the
 * library itself lays out or validates these structs.
 */
public final class ChipStructs {
    private ChipStructs() {
    }

    public static class AccessControlClusterAccessControlEntryStruct {
        public Integer privilege;
        public Integer authMode;
        public ArrayList<Long> subjects;
        public ArrayList<Object> targets;
        public Integer fabricIndex;

        public AccessControlClusterAccessControlEntryStruct(Integer privilege, Integer authMode, ArrayList<Long> subjects,
                ArrayList<Object> targets, Integer fabricIndex) {
            this.privilege = privilege;
            this.authMode = authMode;
            this.subjects = subjects;
            this.targets = targets;
            this.fabricIndex = fabricIndex;
        }
    }

    public static class OperationalCredentialsClusterFabricDescriptorStruct {
        public byte[] rootPublicKey;
        public Integer vendorID;
        public Long fabricID;
        public Long nodeID;
        public String label;
        public Integer fabricIndex;

        public OperationalCredentialsClusterFabricDescriptorStruct(byte[] rootPublicKey, Integer vendorID, Long fabricID,
                Long nodeID, String label, Integer fabricIndex) {
            this.rootPublicKey = rootPublicKey;
            this.vendorID = vendorID;
            this.fabricID = fabricID;
            this.nodeID = nodeID;
            this.label = label;
            this.fabricIndex = fabricIndex;
        }
    }

    public static class NetworkCommissioningClusterNetworkInfoStruct {
        public byte[] networkID;
        public Boolean connected;

        public NetworkCommissioningClusterNetworkInfoStruct(byte[] networkID, Boolean connected) {
            this.networkID = networkID;
            this.connected = connected;
        }
    }

    public static class NetworkCommissioningClusterWiFiInterfaceScanResultStruct {
        public Integer security;
        public byte[] ssid;
        public byte[] bssid;
        public Integer channel;
        public Integer wiFiBand;
        public Integer rssi;

        public NetworkCommissioningClusterWiFiInterfaceScanResultStruct(Integer security, byte[] ssid, byte[] bssid,
                Integer channel, Integer wiFiBand, Integer rssi) {
            this.security = security;
            this.ssid = ssid;
            this.bssid = bssid;
            this.channel = channel;
            this.wiFiBand = wiFiBand;
            this.rssi = rssi;
        }
    }

    public static class NetworkCommissioningClusterThreadInterfaceScanResultStruct {
        public Integer panId;
        public Long extendedPanId;
        public String networkName;
        public Integer channel;
        public Integer version;
        public byte[] extendedAddress;
        public Integer rssi;
        public Integer lqi;

        public NetworkCommissioningClusterThreadInterfaceScanResultStruct(Integer panId, Long extendedPanId,
                String networkName, Integer channel, Integer version, byte[] extendedAddress, Integer rssi, Integer lqi) {
            this.panId = panId;
            this.extendedPanId = extendedPanId;
            this.networkName = networkName;
            this.channel = channel;
            this.version = version;
            this.extendedAddress = extendedAddress;
            this.rssi = rssi;
            this.lqi = lqi;
        }
    }

    public static class DescriptorClusterDeviceTypeStruct {
        public Long deviceType;
        public Integer revision;

        public DescriptorClusterDeviceTypeStruct(Long deviceType, Integer revision) {
            this.deviceType = deviceType;
            this.revision = revision;
        }
    }

    static <T> Optional<T> opt(T v) {
        return Optional.ofNullable(v);
    }
}
