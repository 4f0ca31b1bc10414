/*
 * Stand-in for the CHIP (Matter) controller library, which no registry serves: the cluster classes and
 * callbacks this SDK calls. Each reads, writes or invokes on the device behind the session pointer it
 * was built with (see ChipDeviceController). See README.
 */
package chip.devicecontroller;

import chip.devicecontroller.model.ChipAttributePath;

import com.calverex.smart.standin.MatterDeviceStandIn;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

/**
 * Cluster calls here run synchronously against an in-process device model found through the
 * session pointer, and each answers its callback before returning; the library's clusters send
 * Interaction Model messages through native code and answer asynchronously once the device
 * responds.
 */
public final class ChipClusters {
    private ChipClusters() {
    }

    public interface BaseClusterCallback {
        void onError(Exception error);
    }

    public interface DefaultClusterCallback extends BaseClusterCallback {
        void onSuccess();
    }

    public interface IntegerAttributeCallback extends BaseClusterCallback {
        void onSuccess(int value);

        default void onSubscriptionEstablished(long subscriptionId) {
        }
    }

    public interface LongAttributeCallback extends BaseClusterCallback {
        void onSuccess(long value);

        default void onSubscriptionEstablished(long subscriptionId) {
        }
    }

    public abstract static class BaseChipCluster {
        protected final long devicePtr;
        protected final int endpointId;
        protected final long clusterId;

        protected BaseChipCluster(long devicePtr, int endpointId, long clusterId) {
            this.devicePtr = devicePtr;
            this.endpointId = endpointId;
            this.clusterId = clusterId;
        }

        protected Object read(long attributeId) {
            ChipDeviceController.Session s = ChipDeviceController.session(devicePtr);
            Object value = s.device.read(ChipAttributePath.newInstance(endpointId, clusterId, attributeId), s.fabricIndex);
            if (value == null) {
                throw new IllegalStateException("unsupported attribute " + clusterId + "/" + attributeId);
            }
            return value;
        }

        protected void readInt(long attributeId, IntegerAttributeCallback callback) {
            try {
                callback.onSuccess(((Number) read(attributeId)).intValue());
            } catch (Exception e) {
                callback.onError(e);
            }
        }

        protected void readLong(long attributeId, LongAttributeCallback callback) {
            try {
                callback.onSuccess(((Number) read(attributeId)).longValue());
            } catch (Exception e) {
                callback.onError(e);
            }
        }

        protected boolean invoke(long commandId, Object argument) {
            ChipDeviceController.Session s = ChipDeviceController.session(devicePtr);
            return s.device.invoke(endpointId, clusterId, commandId, argument, s.fabricIndex);
        }

        @SuppressWarnings("unchecked")
        protected <T> List<T> readList(long attributeId) {
            return new ArrayList<>((List<T>) read(attributeId));
        }
    }

    public static class BasicInformationCluster extends BaseChipCluster {
        public BasicInformationCluster(long devicePtr, int endpointId) {
            super(devicePtr, endpointId, MatterDeviceStandIn.BASIC_INFORMATION);
        }

        public void readVendorIDAttribute(IntegerAttributeCallback callback) {
            readInt(2, callback);
        }

        public void readProductIDAttribute(IntegerAttributeCallback callback) {
            readInt(4, callback);
        }
    }

    public static class AccessControlCluster extends BaseChipCluster {
        public AccessControlCluster(long devicePtr, int endpointId) {
            super(devicePtr, endpointId, MatterDeviceStandIn.ACCESS_CONTROL);
        }

        public interface AclAttributeCallback extends BaseClusterCallback {
            void onSuccess(List<ChipStructs.AccessControlClusterAccessControlEntryStruct> value);

            default void onSubscriptionEstablished(long subscriptionId) {
            }
        }

        public void readAclAttribute(AclAttributeCallback callback) {
            try {
                callback.onSuccess(readList(0));
            } catch (Exception e) {
                callback.onError(e);
            }
        }

        public void writeAclAttribute(DefaultClusterCallback callback,
                ArrayList<ChipStructs.AccessControlClusterAccessControlEntryStruct> value) {
            try {
                if (ChipDeviceController.writeValue(devicePtr, ChipAttributePath.newInstance(endpointId, clusterId, 0),
                        new ArrayList<>(value))) {
                    callback.onSuccess();
                } else {
                    callback.onError(new IllegalStateException("write refused"));
                }
            } catch (Exception e) {
                callback.onError(e);
            }
        }
    }

    public static class AdministratorCommissioningCluster extends BaseChipCluster {
        public AdministratorCommissioningCluster(long devicePtr, int endpointId) {
            super(devicePtr, endpointId, MatterDeviceStandIn.ADMINISTRATOR_COMMISSIONING);
        }

        public void readWindowStatusAttribute(IntegerAttributeCallback callback) {
            readInt(0, callback);
        }

        /**
         * timedInvokeTimeoutMs is ignored here; no timed invoke is made.
         */
        public void revokeCommissioning(DefaultClusterCallback callback, int timedInvokeTimeoutMs) {
            try {
                if (invoke(2, null)) {
                    callback.onSuccess();
                } else {
                    callback.onError(new IllegalStateException("revoke refused"));
                }
            } catch (Exception e) {
                callback.onError(e);
            }
        }
    }

    public static class GeneralCommissioningCluster extends BaseChipCluster {
        public GeneralCommissioningCluster(long devicePtr, int endpointId) {
            super(devicePtr, endpointId, 0x30);
        }

        public interface ArmFailSafeResponseCallback extends BaseClusterCallback {
            void onSuccess(Integer errorCode, String debugText);
        }

        /**
         * Only checks that a session exists, then always reports 0 with empty debug text;
         * expiryLengthSeconds and breadcrumb are ignored, whereas the library sends ArmFailSafe to
         * the device and passes on its response.
         */
        public void armFailSafe(ArmFailSafeResponseCallback callback, Integer expiryLengthSeconds, Long breadcrumb) {
            try {
                ChipDeviceController.session(devicePtr);
                callback.onSuccess(0, "");
            } catch (Exception e) {
                callback.onError(e);
            }
        }
    }

    public static class NetworkCommissioningCluster extends BaseChipCluster {
        public NetworkCommissioningCluster(long devicePtr, int endpointId) {
            super(devicePtr, endpointId, MatterDeviceStandIn.NETWORK_COMMISSIONING);
        }

        public interface NetworksAttributeCallback extends BaseClusterCallback {
            void onSuccess(List<ChipStructs.NetworkCommissioningClusterNetworkInfoStruct> value);
        }

        public interface ScanNetworksResponseCallback extends BaseClusterCallback {
            void onSuccess(Integer networkingStatus, Optional<String> debugText,
                    Optional<ArrayList<ChipStructs.NetworkCommissioningClusterWiFiInterfaceScanResultStruct>> wiFiScanResults,
                    Optional<ArrayList<ChipStructs.NetworkCommissioningClusterThreadInterfaceScanResultStruct>> threadScanResults);
        }

        public void readFeatureMapAttribute(LongAttributeCallback callback) {
            readLong(MatterDeviceStandIn.FEATURE_MAP, callback);
        }

        public void readNetworksAttribute(NetworksAttributeCallback callback) {
            try {
                callback.onSuccess(readList(1));
            } catch (Exception e) {
                callback.onError(e);
            }
        }

        /** The device's Wi-Fi networks in reach, strongest first; a Thread device's one Thread network. */
        public void scanNetworks(ScanNetworksResponseCallback callback, Optional<byte[]> ssid, Optional<Long> breadcrumb) {
            try {
                // Results are built from the device model's configured networks rather than a
                // radio scan, and ssid and breadcrumb are ignored; the library has the device scan
                // and report what it found.
                MatterDeviceStandIn device = ChipDeviceController.session(devicePtr).device;
                if (device.threadExtendedPanId != 0) {
                    ArrayList<ChipStructs.NetworkCommissioningClusterThreadInterfaceScanResultStruct> thread = new ArrayList<>();
                    thread.add(new ChipStructs.NetworkCommissioningClusterThreadInterfaceScanResultStruct(0x1234,
                            device.threadExtendedPanId, "thread-net", 15, 4, new byte[8], -50, 200));
                    callback.onSuccess(0, Optional.empty(), Optional.empty(), Optional.of(thread));
                    return;
                }
                ArrayList<ChipStructs.NetworkCommissioningClusterWiFiInterfaceScanResultStruct> found = new ArrayList<>();
                for (int i = 0; i < device.wifiNetworks.length; i++) {
                    byte[] name = device.wifiNetworks[i].getBytes(java.nio.charset.StandardCharsets.UTF_8);
                    found.add(new ChipStructs.NetworkCommissioningClusterWiFiInterfaceScanResultStruct(4, name,
                            new byte[] {2, 0, 0, 0, 0, (byte) (i + 1)}, 1 + 5 * i, 0, -40 - 10 * i));
                }
                callback.onSuccess(0, Optional.empty(), Optional.of(found), Optional.empty());
            } catch (Exception e) {
                callback.onError(e);
            }
        }
    }

    public static class OperationalCredentialsCluster extends BaseChipCluster {
        public OperationalCredentialsCluster(long devicePtr, int endpointId) {
            super(devicePtr, endpointId, MatterDeviceStandIn.OPERATIONAL_CREDENTIALS);
        }

        public interface NOCResponseCallback extends BaseClusterCallback {
            void onSuccess(Integer statusCode, Optional<Integer> fabricIndex, Optional<String> debugText);
        }

        public interface FabricsAttributeCallback extends BaseClusterCallback {
            void onSuccess(List<ChipStructs.OperationalCredentialsClusterFabricDescriptorStruct> value);
        }

        public void readCurrentFabricIndexAttribute(IntegerAttributeCallback callback) {
            readInt(5, callback);
        }

        public void readCommissionedFabricsAttribute(IntegerAttributeCallback callback) {
            readInt(3, callback);
        }

        public void readSupportedFabricsAttribute(IntegerAttributeCallback callback) {
            readInt(2, callback);
        }

        public void readFabricsAttribute(FabricsAttributeCallback callback) {
            try {
                callback.onSuccess(readList(1));
            } catch (Exception e) {
                callback.onError(e);
            }
        }

        /** Reports the count now and after each change. */
        public void subscribeCommissionedFabricsAttribute(IntegerAttributeCallback callback, int minInterval, int maxInterval) {
            try {
                // minInterval and maxInterval are ignored and the session pointer is passed as the
                // subscription id; each change is pushed the moment the model records it. The
                // library's subscription reports within the requested intervals, under an id the
                // device assigns.
                ChipDeviceController.Session s = ChipDeviceController.session(devicePtr);
                ChipAttributePath path = ChipAttributePath.newInstance(endpointId, clusterId, 3);
                s.device.watch((p, v) -> {
                    if (p.equals(path)) {
                        callback.onSuccess(((Number) v).intValue());
                    }
                });
                callback.onSubscriptionEstablished(devicePtr);
                readInt(3, callback);
            } catch (Exception e) {
                callback.onError(e);
            }
        }

        public void removeFabric(NOCResponseCallback callback, Integer fabricIndex) {
            try {
                boolean removed = invoke(10, fabricIndex);
                callback.onSuccess(removed ? 0 : 11, Optional.ofNullable(fabricIndex), Optional.empty());
            } catch (Exception e) {
                callback.onError(e);
            }
        }

        public void updateFabricLabel(NOCResponseCallback callback, String label) {
            try {
                invoke(9, label);
                callback.onSuccess(0, Optional.of(ChipDeviceController.session(devicePtr).fabricIndex), Optional.empty());
            } catch (Exception e) {
                callback.onError(e);
            }
        }
    }
}
