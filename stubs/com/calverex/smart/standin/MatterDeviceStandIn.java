/*
 * Stand-in for a Matter device (in process): the CHIP controller stand-in reaches it by its address
 * (PASE, with its passcode) or by fabric and node id once commissioned. It holds its clusters'
 * attributes (BasicInformation, NetworkCommissioning: Networks holds one Wi-Fi network, a scan finds two; AccessControl,
 * OperationalCredentials with its fabrics, AdministratorCommissioning, OnOff; as a bridge, bridged endpoints
 * with Reachable) and answers reads, writes, commands and subscriptions from them. Options: a Thing uuid and
 * product id (thing(..)), the
 * subject key id of the PAA its attestation chains to (paaSkid, null for none checked); it keeps the
 * active token written to it (activeToken). overBle(mac) has it advertise over BLE as well (the
 * Matter service data of UUID 0xFFF6: [0][discriminator:12 bits, little-endian][vendor:2][product:2]);
 * the controller stand-in then reaches it by PASE over a GATT link to that address. overDnsSd() has the controller
 * stand-in reach it over CASE only at the address the DNS-SD resolve of its operational name gives. thread(panId) makes it a
 * Thread device (NetworkCommissioning feature map 2) that sees one Thread network of that extended PAN id;
 * it keeps the Thread operational dataset it is commissioned with (threadDataset). A Thing device keeps the
 * payloads of the commands to its Thing BLE status cluster (bleStatusCommands: the BLE auth, then the stop).
 */
package com.calverex.smart.standin;

import chip.devicecontroller.ChipStructs;
import chip.devicecontroller.model.ChipAttributePath;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BiConsumer;

public final class MatterDeviceStandIn {
    public static final long BASIC_INFORMATION = 0x28, NETWORK_COMMISSIONING = 0x31, ACCESS_CONTROL = 0x1F,
            OPERATIONAL_CREDENTIALS = 0x3E, ADMINISTRATOR_COMMISSIONING = 0x3C, ON_OFF = 0x06, FEATURE_MAP = 0xFFFC,
            BRIDGED_DEVICE_BASIC_INFORMATION = 0x39, REACHABLE = 17,
            THING_INFO = 308149248L, THING_PID = 308084741L, THING_UUID = 308084742L, THING_FIRMWARE = 308084744L,
            BLE_STATUS = 308149329L;

    private static final List<MatterDeviceStandIn> DEVICES = new CopyOnWriteArrayList<>();

    public final long passcode;
    public final int discriminator;
    public final int vendorId;
    public final int productId;
    public final String address;
    public final int port;
    public final String[] wifiNetworks = {"home-net", "guest-net"};
    public volatile byte[] paaSkid;
    public volatile String activeToken;
    public volatile String bleAddress;
    public volatile boolean overDnsSd;
    public volatile long threadExtendedPanId;
    public volatile byte[] threadDataset;
    public final List<byte[]> bleStatusCommands = new CopyOnWriteArrayList<>();

    private final Map<ChipAttributePath, Object> attributes = new ConcurrentHashMap<>();
    private final List<ChipStructs.OperationalCredentialsClusterFabricDescriptorStruct> fabrics = new CopyOnWriteArrayList<>();
    private final List<BiConsumer<ChipAttributePath, Object>> watchers = new CopyOnWriteArrayList<>();
    private int nextFabricIndex = 1;

    public MatterDeviceStandIn(long passcode, int discriminator, int vendorId, int productId, String address, int port) {
        this.passcode = passcode;
        this.discriminator = discriminator;
        this.vendorId = vendorId;
        this.productId = productId;
        this.address = address;
        this.port = port;
        put(0, BASIC_INFORMATION, 2, vendorId);
        put(0, BASIC_INFORMATION, 4, productId);
        put(0, BASIC_INFORMATION, 9, 1L);
        put(0, BASIC_INFORMATION, 10, "1.0");
        put(0, NETWORK_COMMISSIONING, FEATURE_MAP, 1L);
        ArrayList<Object> networks = new ArrayList<>();
        networks.add(new ChipStructs.NetworkCommissioningClusterNetworkInfoStruct(
                wifiNetworks[0].getBytes(StandardCharsets.UTF_8), true));
        put(0, NETWORK_COMMISSIONING, 1, networks);
        put(0, ACCESS_CONTROL, 0, new ArrayList<>());
        put(0, OPERATIONAL_CREDENTIALS, 2, 5);
        put(0, OPERATIONAL_CREDENTIALS, 5, 0); // CurrentFabricIndex: read() gives the reader's own
        put(0, ADMINISTRATOR_COMMISSIONING, 0, 0);
        put(1, ON_OFF, 0, false);
        syncFabrics();
    }

    /** Makes this a Thing device: its Thing information cluster holds this uuid and product id. */
    public MatterDeviceStandIn thing(String uuid, String productId) {
        put(0, THING_INFO, THING_UUID, uuid);
        put(0, THING_INFO, THING_PID, productId);
        put(0, THING_INFO, THING_FIRMWARE, String.valueOf(0x01000000));
        return this;
    }

    /** Makes this a Thread device that sees one Thread network; see the class comment. */
    public MatterDeviceStandIn thread(long extendedPanId) {
        threadExtendedPanId = extendedPanId;
        put(0, NETWORK_COMMISSIONING, FEATURE_MAP, 2L);
        return this;
    }

    /** The Thing rotating id its commissionable record (TXT key TRI) carries: TLV {16: uuid} in hex. */
    public String thingRotatingId() {
        byte[] uuid = String.valueOf(attributes.get(ChipAttributePath.newInstance(0, THING_INFO, THING_UUID)))
                .getBytes(StandardCharsets.UTF_8);
        StringBuilder hex = new StringBuilder(String.format("153010%02X", uuid.length));
        for (byte b : uuid) {
            hex.append(String.format("%02X", b));
        }
        return hex.append("18").toString();
    }

    /** Puts this device in reach of the controller stand-in. */
    public MatterDeviceStandIn start() {
        DEVICES.add(this);
        return this;
    }

    public void stop() {
        DEVICES.remove(this);
    }

    public static MatterDeviceStandIn byAddress(String address, int port) {
        for (MatterDeviceStandIn d : DEVICES) {
            if (d.address.equals(address) && (port == 0 || d.port == port)) {
                return d;
            }
        }
        return null;
    }

    /** Advertises its operational service (_matter._tcp) instead: CASE reaches it only at the address resolved. */
    public MatterDeviceStandIn overDnsSd() {
        overDnsSd = true;
        return this;
    }

    /** Advertises over BLE from that address; see the class comment. */
    public MatterDeviceStandIn overBle(String mac) {
        bleAddress = mac;
        return this;
    }

    /** Its BLE advert's Matter service data (UUID 0xFFF6). */
    public byte[] bleServiceData() {
        // Seven bytes; Matter's service data has an eighth, the additional-data flags, which is
        // left off here.
        return new byte[]{0, (byte) discriminator, (byte) (discriminator >> 8 & 0x0F), (byte) vendorId,
                (byte) (vendorId >> 8), (byte) productId, (byte) (productId >> 8)};
    }

    public static MatterDeviceStandIn byBleAddress(String mac) {
        for (MatterDeviceStandIn d : DEVICES) {
            if (mac.equalsIgnoreCase(d.bleAddress)) {
                return d;
            }
        }
        return null;
    }

    public static MatterDeviceStandIn byDiscriminator(int discriminator) {
        for (MatterDeviceStandIn d : DEVICES) {
            if (d.discriminator == discriminator || (d.discriminator >> 8) == discriminator) {
                return d;
            }
        }
        return null;
    }

    public static MatterDeviceStandIn byNode(long fabricId, long nodeId) {
        for (MatterDeviceStandIn d : DEVICES) {
            if (d.fabricIndexOf(fabricId, nodeId) != 0) {
                return d;
            }
        }
        return null;
    }

    /** The fabric index this device gives that fabric and node, 0 for none. */
    public int fabricIndexOf(long fabricId, long nodeId) {
        for (ChipStructs.OperationalCredentialsClusterFabricDescriptorStruct f : fabrics) {
            if (f.fabricID == fabricId && f.nodeID == nodeId) {
                return f.fabricIndex;
            }
        }
        return 0;
    }

    /** Joins a fabric (the end of commissioning): returns the new fabric index. */
    public synchronized int commission(long fabricId, long nodeId, int adminVendorId, byte[] rootPublicKey) {
        int index = fabricIndexOf(fabricId, nodeId);
        // A fabric it already holds gives back its index; a Matter device answers AddNOC for an
        // existing fabric with FabricConflict.
        if (index == 0) {
            index = nextFabricIndex++;
            // No AccessControl entry is added, though a Matter device's AddNOC adds an Administer
            // entry for its CaseAdminSubject.
            fabrics.add(new ChipStructs.OperationalCredentialsClusterFabricDescriptorStruct(rootPublicKey, adminVendorId,
                    fabricId, nodeId, "", index));
            syncFabrics();
        }
        return index;
    }

    /** The node id this device has on the fabric of that index, -1 for none. */
    public long nodeIdFor(int fabricIndex) {
        for (ChipStructs.OperationalCredentialsClusterFabricDescriptorStruct f : fabrics) {
            if (f.fabricIndex == fabricIndex) {
                return f.nodeID;
            }
        }
        return -1;
    }

    public List<ChipStructs.OperationalCredentialsClusterFabricDescriptorStruct> fabrics() {
        return fabrics;
    }

    public boolean removeFabric(int fabricIndex) {
        boolean removed = fabrics.removeIf(f -> f.fabricIndex == fabricIndex);
        syncFabrics();
        return removed;
    }

    private void syncFabrics() {
        put(0, OPERATIONAL_CREDENTIALS, 1, new ArrayList<>(fabrics));
        put(0, OPERATIONAL_CREDENTIALS, 3, fabrics.size());
    }

    private void put(int endpoint, long cluster, long attribute, Object value) {
        ChipAttributePath path = ChipAttributePath.newInstance(endpoint, cluster, attribute);
        attributes.put(path, value);
        for (BiConsumer<ChipAttributePath, Object> w : watchers) {
            w.accept(path, value);
        }
    }

    /** Reads an attribute as seen from a fabric (CurrentFabricIndex depends on it); null if absent. */
    public Object read(ChipAttributePath path, int fabricIndex) {
        if (path.getClusterId() == OPERATIONAL_CREDENTIALS && path.getAttributeId() == 5) {
            return fabricIndex;
        }
        // Fabrics (attribute 1) comes back whole for any reader; a Matter device filters this
        // fabric-scoped list to the reader's own entry by default.
        return attributes.get(path);
    }

    /** The paths this device holds that match a path whose parts may be wildcards (-1). */
    public List<ChipAttributePath> expand(ChipAttributePath path) {
        List<ChipAttributePath> out = new ArrayList<>();
        for (ChipAttributePath p : attributes.keySet()) {
            if ((path.getEndpointId() < 0 || p.getEndpointId() == path.getEndpointId())
                    && (path.getClusterId() < 0 || p.getClusterId() == path.getClusterId())
                    && (path.getAttributeId() < 0 || p.getAttributeId() == path.getAttributeId())) {
                out.add(p);
            }
        }
        return out;
    }

    /** Writes an attribute the device holds; false if it has none there. */
    public boolean write(ChipAttributePath path, Object value) {
        // Any held attribute takes a write, VendorID included; a Matter device refuses writes to
        // read-only attributes with UNSUPPORTED_WRITE.
        if (!attributes.containsKey(path)) {
            return false;
        }
        put(path.getEndpointId(), path.getClusterId(), path.getAttributeId(), value);
        return true;
    }

    /**
     * Runs a command. Returns true if the device knows it: the Thing BLE status cluster, OnOff off/on/toggle,
     * AdministratorCommissioning open (0, 1) and revoke (2), OperationalCredentials UpdateFabricLabel (9) and
     * RemoveFabric (10).
     */
    public boolean invoke(int endpoint, long cluster, long command, Object argument, int fabricIndex) {
        if (cluster == ON_OFF) {
            Object now = attributes.get(ChipAttributePath.newInstance(endpoint, ON_OFF, 0));
            if (now == null || command > 2) {
                return false;
            }
            put(endpoint, ON_OFF, 0, command == 2 ? !(Boolean) now : command == 1);
            return true;
        }
        if (cluster == ADMINISTRATOR_COMMISSIONING) {
            put(0, ADMINISTRATOR_COMMISSIONING, 0, command == 2 ? 0 : (int) command + 1);
            return command <= 2;
        }
        if (cluster == OPERATIONAL_CREDENTIALS && command == 9) {
            // No check that the label is unused; a Matter device answers a label another fabric
            // holds with LabelConflict.
            for (ChipStructs.OperationalCredentialsClusterFabricDescriptorStruct f : fabrics) {
                if (f.fabricIndex == fabricIndex) {
                    f.label = String.valueOf(argument);
                }
            }
            syncFabrics();
            return true;
        }
        if (cluster == BLE_STATUS) {
            bleStatusCommands.add(argument instanceof byte[] ? (byte[]) argument : new byte[0]);
            return true;
        }
        if (cluster == OPERATIONAL_CREDENTIALS && command == 10) {
            return removeFabric(((Number) argument).intValue());
        }
        return false;
    }

    /** As a bridge: gives a bridged endpoint (BridgedDeviceBasicInformation, OnOff) or sets its Reachable. */
    public MatterDeviceStandIn reachable(int endpoint, boolean reachable) {
        if (!attributes.containsKey(ChipAttributePath.newInstance(endpoint, ON_OFF, 0))) {
            put(endpoint, ON_OFF, 0, false);
        }
        put(endpoint, BRIDGED_DEVICE_BASIC_INFORMATION, REACHABLE, reachable);
        return this;
    }

    /** Calls back with each attribute change until removed. */
    public void watch(BiConsumer<ChipAttributePath, Object> watcher) {
        watchers.add(watcher);
    }

    public void unwatch(BiConsumer<ChipAttributePath, Object> watcher) {
        watchers.remove(watcher);
    }
}
