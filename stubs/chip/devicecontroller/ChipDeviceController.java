/*
 * Stand-in for the CHIP (Matter) controller library, which no registry serves: only the members this
 * SDK calls, in the shapes its callers use (the vendor fork's). It reaches Matter devices through the
 * device stand-in (com.calverex.smart.standin.MatterDeviceStandIn): PASE by address or BLE connection and passcode,
 * commissioning into this controller's fabric, CASE sessions by node id (for a device advertised over DNS-SD,
 * at the address the platform's ServiceResolver gives for its operational name), reads, writes, commands and
 * subscriptions. See README.
 */
package chip.devicecontroller;

import android.bluetooth.BluetoothGatt;

import chip.devicecontroller.model.AttributeState;
import chip.devicecontroller.model.AttributeWriteRequest;
import chip.devicecontroller.model.ChipAttributePath;
import chip.devicecontroller.model.ChipEventPath;
import chip.devicecontroller.model.InvokeElement;
import chip.devicecontroller.model.NodeState;
import chip.devicecontroller.model.Status;

import com.calverex.smart.standin.MatterDeviceStandIn;

import org.json.JSONObject;

import java.io.ByteArrayInputStream;
import java.nio.ByteBuffer;
import java.security.MessageDigest;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.BiConsumer;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

/**
 * Controller calls run against in-process device models held in static maps keyed by
 * counter-issued pointers, with listener results given on fresh threads or on the caller's own
 * thread, where the library drives real PASE, CASE and Interaction Model exchanges through its
 * native layer.
 */
public class ChipDeviceController {

    /** A session with a device: PASE while commissioning, CASE once on the fabric. */
    static final class Session {
        final MatterDeviceStandIn device;
        final ChipDeviceController controller;
        volatile int fabricIndex;
        final List<BiConsumer<ChipAttributePath, Object>> watchers = new ArrayList<>();

        Session(MatterDeviceStandIn device, ChipDeviceController controller, int fabricIndex) {
            this.device = device;
            this.controller = controller;
            this.fabricIndex = fabricIndex;
        }
    }

    private static final AtomicLong POINTERS = new AtomicLong(0x1000);
    private static final Map<Long, Session> SESSIONS = new ConcurrentHashMap<>();
    private static final Map<Long, ChipDeviceController> CONTROLLERS = new ConcurrentHashMap<>();

    private final long deviceControllerPtr = POINTERS.incrementAndGet();
    private final ControllerParams params;
    private static final int PAA_NOT_FOUND = 101;
    private final Map<Long, Long> commissioning = new ConcurrentHashMap<>();
    private final java.util.Set<Long> attestedSessions = ConcurrentHashMap.newKeySet();
    private volatile CompletionListener completionListener;
    private volatile NOCChainIssuer nocChainIssuer;
    private volatile AttestationTrustStoreDelegate trustStore;
    private volatile DeviceAttestationDelegate attestationDelegate;
    private volatile int adminVendorId;

    public ChipDeviceController(ControllerParams params) {
        this.params = params;
        this.adminVendorId = params.controllerVendorId;
        CONTROLLERS.put(deviceControllerPtr, this);
    }

    /** For the DP engine's stand-in: the controller behind a native controller pointer. */
    public static ChipDeviceController byPointer(long deviceControllerPtr) {
        return CONTROLLERS.get(deviceControllerPtr);
    }

    /** For the DP engine's stand-in: the device behind a session pointer, null for none. */
    public static MatterDeviceStandIn deviceOf(long devicePtr) {
        Session s = SESSIONS.get(devicePtr);
        return s == null ? null : s.device;
    }

    /** For the DP engine's stand-in: the fabric index of a session, 0 for none. */
    public static int fabricIndexOf(long devicePtr) {
        Session s = SESSIONS.get(devicePtr);
        return s == null ? 0 : s.fabricIndex;
    }

    public long getControllerFabricId() {
        return params.fabricId;
    }

    /**
     * Empty here; the library loads its native controller library in this call.
     */
    public static void loadJni() {
    }

    static Session session(long devicePtr) {
        Session s = SESSIONS.get(devicePtr);
        if (s == null) {
            throw new IllegalStateException("no session for device pointer " + devicePtr);
        }
        return s;
    }

    private long open(MatterDeviceStandIn device, int fabricIndex) {
        long ptr = POINTERS.incrementAndGet();
        SESSIONS.put(ptr, new Session(device, this, fabricIndex));
        return ptr;
    }

    public void setCompletionListener(CompletionListener listener) {
        completionListener = listener;
    }

    public void setNOCChainIssuer(NOCChainIssuer issuer) {
        nocChainIssuer = issuer;
    }

    public void setAttestationTrustStoreDelegate(AttestationTrustStoreDelegate delegate) {
        trustStore = delegate;
    }

    public void setDeviceAttestationDelegate(int failSafeExpiryTimeoutSecs, DeviceAttestationDelegate delegate) {
        // failSafeExpiryTimeoutSecs is ignored; the library uses it to extend the fail-safe while
        // the delegate decides.
        attestationDelegate = delegate;
    }

    public void updateAdminVendorID(int adminVendorId) {
        this.adminVendorId = adminVendorId;
    }

    /** Taken from the root certificate and the fabric id, as the fabric's public name. */
    public long getCompressedFabricId() {
        return generateCompressedFabricId(params.rootCertificate, params.operationalCertificate);
    }

    public long generateCompressedFabricId(byte[] rcac, byte[] noc) {
        try {
            // Hashes the whole root certificate and the fabric id with SHA-256 and ignores noc,
            // whereas Matter derives the compressed fabric id with HKDF over the root public key,
            // salted with the fabric id, so the value differs from a real fabric's.
            MessageDigest md = MessageDigest.getInstance("SHA-256");
            md.update(rcac == null ? new byte[0] : rcac);
            md.update(ByteBuffer.allocate(8).putLong(params.fabricId).array());
            return ByteBuffer.wrap(md.digest()).getLong();
        } catch (Exception e) {
            return 0;
        }
    }

    public int getFabricIndex() {
        // Always 1 here; the library returns the fabric index the controller holds.
        return 1;
    }

    // ---- PASE and commissioning ----

    private void notifyListener(Runnable r) {
        new Thread(r, "chip-standin").start();
    }

    /** PASE over a BLE connection handed to the platform's BLE manager: the device at its GATT's address. */
    public void establishPaseConnection(long deviceId, int connId, long setupPincode) {
        CompletionListener l = completionListener;
        chip.platform.AndroidChipPlatform platform = chip.platform.AndroidChipPlatform.current();
        BluetoothGatt gatt = platform == null ? null : platform.getBLEManager().getConnection(connId);
        if (gatt == null) {
            notifyListener(() -> {
                if (l != null) {
                    l.onError(new IllegalStateException("no BLE connection " + connId));
                }
            });
            return;
        }
        pase(deviceId, MatterDeviceStandIn.byBleAddress(gatt.getDevice().getAddress()), setupPincode);
    }

    public void establishPaseConnection(long deviceId, String address, int port, long setupPincode) {
        pase(deviceId, MatterDeviceStandIn.byAddress(address, port), setupPincode);
    }

    private void pase(long deviceId, MatterDeviceStandIn device, long setupPincode) {
        CompletionListener l = completionListener;
        notifyListener(() -> {
            if (device == null || device.passcode != setupPincode) {
                if (l != null) {
                    l.onPairingComplete(device == null ? 50 : 0x10);
                }
                return;
            }
            commissioning.put(deviceId, open(device, 0));
            if (l != null) {
                l.onPairingComplete(0);
            }
        });
    }

    /**
     * Only establishes PASE and reports onPairingComplete, ignoring networkCredentials; the
     * library's pairDevice goes on to commission the device and ends with onCommissioningComplete.
     */
    public void pairDevice(BluetoothGatt bleServer, int connId, long deviceId, long setupPincode,
            NetworkCredentials networkCredentials) {
        establishPaseConnection(deviceId, connId, setupPincode);
    }

    /**
     * Same as the overload above; csrNonce is ignored as well.
     */
    public void pairDevice(BluetoothGatt bleServer, int connId, long deviceId, long setupPincode, byte[] csrNonce,
            NetworkCredentials networkCredentials) {
        establishPaseConnection(deviceId, connId, setupPincode);
    }

    public void pairDeviceWithAddress(long deviceId, String address, int port, int discriminator, long pincode,
            byte[] csrNonce) {
        CompletionListener l = completionListener;
        notifyListener(() -> {
            MatterDeviceStandIn device = MatterDeviceStandIn.byAddress(address, port);
            if (device == null || device.passcode != pincode) {
                if (l != null) {
                    l.onCommissioningComplete(deviceId, device == null ? 50 : 0x10);
                }
                return;
            }
            commissioning.put(deviceId, open(device, 0));
            commission(deviceId);
        });
    }

    public void commissionDevice(long deviceId, NetworkCredentials networkCredentials) {
        commissionDevice(deviceId, null, networkCredentials);
    }

    public void commissionDevice(long deviceId, byte[] csrNonce, NetworkCredentials networkCredentials) {
        Long ptr = commissioning.get(deviceId);
        Session s = ptr == null ? null : SESSIONS.get(ptr);
        if (s != null && networkCredentials != null && networkCredentials.getThreadCredentials() != null) {
            s.device.threadDataset = networkCredentials.getThreadCredentials().getOperationalDataset();
        }
        notifyListener(() -> commission(deviceId));
    }

    /** Goes on after an attestation failure, or ends the commissioning with 172 when told not to. */
    public void continueCommissioning(long devicePtr, boolean ignoreAttestationFailure) {
        CompletionListener l = completionListener;
        for (Map.Entry<Long, Long> e : commissioning.entrySet()) {
            if (e.getValue() == devicePtr) {
                notifyListener(() -> {
                    if (ignoreAttestationFailure) {
                        commission(e.getKey());
                    } else if (l != null) {
                        l.onCommissioningComplete(e.getKey(), 172);
                    }
                });
            }
        }
    }

    /** True when the trust store gives the device's PAA (by its key id), or it has none to check, or this session was already attested. */
    private boolean attested(long ptr, MatterDeviceStandIn device) {
        if (device.paaSkid == null || attestationDelegate == null || !attestedSessions.add(ptr)
                || (trustStore != null && Arrays.equals(device.paaSkid,
                        extractSkidFromPaaCert(trustStore.getProductAttestationAuthorityCert(device.paaSkid))))) {
            return true;
        }
        attestationDelegate.onDeviceAttestationCompleted(ptr,
                new AttestationInfo(null, null, device.vendorId, device.productId), PAA_NOT_FOUND);
        return false;
    }

    private void commission(long deviceId) {
        CompletionListener l = completionListener;
        Long ptr = commissioning.get(deviceId);
        Session s = ptr == null ? null : SESSIONS.get(ptr);
        if (s == null) {
            if (l != null) {
                l.onCommissioningComplete(deviceId, 3);
            }
            return;
        }
        if (l != null) {
            l.onReadCommissioningInfo(s.device.vendorId, s.device.productId, 0, -1);
        }
        if (!attested(ptr, s.device)) {
            return;
        }
        s.fabricIndex = s.device.commission(params.fabricId, deviceId, adminVendorId, params.rootCertificate);
        if (l != null) {
            l.onCommissioningStatusUpdate(deviceId, "SendNOC", 0);
            l.onCommissioningComplete(deviceId, 0);
        }
    }

    public long getDeviceBeingCommissionedPointer(long nodeId) {
        Long ptr = commissioning.get(nodeId);
        if (ptr == null) {
            throw new IllegalStateException("no device being commissioned for " + nodeId);
        }
        return ptr;
    }

    public void shutdownCommissioning() {
        for (Long ptr : commissioning.values()) {
            SESSIONS.remove(ptr);
        }
        commissioning.clear();
    }

    public void unpairDevice(long deviceId) {
        MatterDeviceStandIn device = MatterDeviceStandIn.byNode(params.fabricId, deviceId);
        if (device != null) {
            device.removeFabric(device.fabricIndexOf(params.fabricId, deviceId));
        }
    }

    public void unpairDeviceCallback(long deviceId, UnpairDeviceCallback callback) {
        MatterDeviceStandIn device = MatterDeviceStandIn.byNode(params.fabricId, deviceId);
        if (device != null && device.removeFabric(device.fabricIndexOf(params.fabricId, deviceId))) {
            callback.onSuccess(deviceId);
        } else {
            callback.onError(0x30, deviceId);
        }
    }

    /**
     * Empty here; the library passes the new credentials to a commissioning paused for them.
     */
    public void updateCommissioningNetworkCredentials(NetworkCredentials networkCredentials) {
    }

    public int onNOCChainGeneration(ControllerParams controllerParams) {
        // Only checks that an operational certificate is present, giving 0x2F when absent and 0
        // otherwise; the library hands the chain to the paused commissioning.
        return controllerParams.operationalCertificate == null || controllerParams.operationalCertificate.length == 0
                ? 0x2F : 0;
    }

    // ---- operational sessions ----

    public void getConnectedDevicePointer(long nodeId, GetConnectedDeviceCallbackJni.GetConnectedDeviceCallback callback) {
        MatterDeviceStandIn device = MatterDeviceStandIn.byNode(params.fabricId, nodeId);
        chip.platform.AndroidChipPlatform platform = chip.platform.AndroidChipPlatform.current();
        if (device != null && device.overDnsSd && platform != null && platform.getServiceResolver() != null) {
            resolveAndConnect(platform.getServiceResolver(), nodeId, callback);
            return;
        }
        if (device == null) {
            callback.onConnectionFailure(nodeId, new IllegalStateException("node " + nodeId + " not reachable"));
            return;
        }
        // Without DNS-SD the session opens at once and the callback runs before this method
        // returns; the library establishes a CASE session and answers asynchronously.
        callback.onDeviceConnected(open(device, device.fabricIndexOf(params.fabricId, nodeId)));
    }

    private final Map<Long, List<GetConnectedDeviceCallbackJni.GetConnectedDeviceCallback>> resolving = new ConcurrentHashMap<>();

    /** As CHIP: the node's operational service is resolved through the platform's resolver, one resolve per node. */
    private void resolveAndConnect(chip.platform.ServiceResolver resolver, long nodeId,
            GetConnectedDeviceCallbackJni.GetConnectedDeviceCallback callback) {
        List<GetConnectedDeviceCallbackJni.GetConnectedDeviceCallback> waiting = new java.util.concurrent.CopyOnWriteArrayList<>();
        List<GetConnectedDeviceCallbackJni.GetConnectedDeviceCallback> running = resolving.putIfAbsent(nodeId, waiting);
        (running == null ? waiting : running).add(callback);
        if (running != null) {
            return;
        }
        String name = String.format("%016X-%016X", getCompressedFabricId(), nodeId);
        resolver.resolve(name, "_matter._tcp.", 0, 0, new chip.platform.ChipMdnsCallback() {
            @Override
            public void handleServiceResolve(String instanceName, String serviceType, String hostName, String address,
                    int port, Map<String, byte[]> textEntries, long callbackHandle, long contextHandle) {
                MatterDeviceStandIn at = MatterDeviceStandIn.byAddress(address, port);
                int fabricIndex = at == null ? 0 : at.fabricIndexOf(params.fabricId, nodeId);
                for (GetConnectedDeviceCallbackJni.GetConnectedDeviceCallback c : resolving.remove(nodeId)) {
                    if (fabricIndex == 0) {
                        c.onConnectionFailure(nodeId, new IllegalStateException("node " + nodeId + " not at " + address + ":" + port));
                    } else {
                        c.onDeviceConnected(open(at, fabricIndex));
                    }
                }
            }

            @Override
            public void handleServiceBrowse(String[] instanceName, String serviceType, long callbackHandle, long contextHandle) {
            }
        });
    }

    public void releaseConnectedDevicePointer(long devicePtr) {
        Session s = SESSIONS.remove(devicePtr);
        if (s != null) {
            for (BiConsumer<ChipAttributePath, Object> w : s.watchers) {
                s.device.unwatch(w);
            }
        }
    }

    public NetworkLocation getNetworkLocation(long deviceId) {
        MatterDeviceStandIn device = MatterDeviceStandIn.byNode(params.fabricId, deviceId);
        return device == null ? null : new NetworkLocation(device.address, device.port, 0);
    }

    public String getIpAddress(long deviceId) {
        NetworkLocation location = getNetworkLocation(deviceId);
        return location == null ? null : location.getIpAddress();
    }

    // ---- interactions ----

    private static NodeState report(Session s, List<ChipAttributePath> paths) {
        NodeState state = new NodeState();
        for (ChipAttributePath wanted : paths) {
            for (ChipAttributePath p : s.device.expand(wanted)) {
                Object value = s.device.read(p, s.fabricIndex);
                state.put(p, new AttributeState(value, json(p, value)));
            }
        }
        return state;
    }

    private static JSONObject json(ChipAttributePath p, Object value) {
        try {
            return new JSONObject().put(p.getAttributeId() + ":" + (value == null ? "null" : value.getClass().getSimpleName()),
                    value instanceof List ? String.valueOf(((List<?>) value).size()) : value);
        } catch (Exception e) {
            return new JSONObject();
        }
    }

    public void readPath(ReportCallback report, long devicePtr, List<ChipAttributePath> attributePaths,
            List<ChipEventPath> eventPath, boolean isFabricFiltered, int imTimeoutMs) {
        Session s = SESSIONS.get(devicePtr);
        if (s == null) {
            report.onError(null, null, new IllegalStateException("no session"));
            return;
        }
        NodeState state = report(s, attributePaths == null ? new ArrayList<>() : attributePaths);
        if (state.getEndpointStates().isEmpty() && attributePaths != null && !attributePaths.isEmpty()) {
            report.onError(attributePaths.get(0), null, new IllegalStateException("unsupported attribute"));
            return;
        }
        report.onReport(state);
        report.onDone();
    }

    public void readPath(ReportCallback report, long devicePtr, List<ChipAttributePath> attributePaths,
            List<ChipEventPath> eventPath, boolean isFabricFiltered, int imTimeoutMs, Long devType) {
        readPath(report, devicePtr, attributePaths, eventPath, isFabricFiltered, imTimeoutMs);
    }

    public void readAttributePath(ReportCallback report, long devicePtr, List<ChipAttributePath> attributePaths,
            int imTimeoutMs) {
        readPath(report, devicePtr, attributePaths, null, true, imTimeoutMs);
    }

    public void readEventPath(ReportCallback report, long devicePtr, List<ChipEventPath> eventPaths, int imTimeoutMs) {
        // Reports an empty node state and never calls onDone; the library reads the requested
        // events from the device.
        report.onReport(new NodeState());
    }

    public void readEventPath(ReportCallback report, long devicePtr, List<ChipEventPath> eventPaths, int imTimeoutMs,
            Long devType) {
        readEventPath(report, devicePtr, eventPaths, imTimeoutMs);
    }

    public void subscribeToPath(SubscriptionEstablishedCallback established, ResubscriptionAttemptCallback resubscription,
            ReportCallback reportCallback, long devicePtr, List<ChipAttributePath> attributePaths,
            List<ChipEventPath> eventPaths, int minInterval, int maxInterval, boolean keepSubscriptions,
            boolean isFabricFiltered, int imTimeoutMs) {
        Session s = SESSIONS.get(devicePtr);
        if (s == null) {
            reportCallback.onError(null, null, new IllegalStateException("no session"));
            return;
        }
        List<ChipAttributePath> paths = attributePaths == null ? new ArrayList<>() : attributePaths;
        reportCallback.onReport(report(s, paths));
        BiConsumer<ChipAttributePath, Object> watcher = (path, value) -> {
            for (ChipAttributePath wanted : paths) {
                if (s.device.expand(wanted).contains(path)) {
                    NodeState state = new NodeState();
                    state.put(path, new AttributeState(value, json(path, value)));
                    reportCallback.onReport(state);
                    return;
                }
            }
        };
        s.watchers.add(watcher);
        s.device.watch(watcher);
        if (established != null) {
            established.onSubscriptionEstablished(devicePtr);
        }
    }

    public void subscribeToPath(SubscriptionEstablishedCallback established, ResubscriptionAttemptCallback resubscription,
            ReportCallback reportCallback, long devicePtr, List<ChipAttributePath> attributePaths,
            List<ChipEventPath> eventPaths, int minInterval, int maxInterval, boolean keepSubscriptions,
            boolean isFabricFiltered, int imTimeoutMs, Long devType) {
        subscribeToPath(established, resubscription, reportCallback, devicePtr, attributePaths, eventPaths, minInterval,
                maxInterval, keepSubscriptions, isFabricFiltered, imTimeoutMs);
    }

    public void subscribeToAttributePath(SubscriptionEstablishedCallback established, ReportCallback reportCallback,
            long devicePtr, List<ChipAttributePath> attributePaths, int minInterval, int maxInterval, int imTimeoutMs) {
        subscribeToPath(established, null, reportCallback, devicePtr, attributePaths, null, minInterval, maxInterval,
                false, true, imTimeoutMs);
    }

    public void subscribeToEventPath(SubscriptionEstablishedCallback established, ReportCallback reportCallback,
            long devicePtr, List<ChipEventPath> eventPaths, int minInterval, int maxInterval, int imTimeoutMs) {
        // Only signals the subscription as established, and no events are ever reported, unlike
        // the library.
        if (established != null) {
            established.onSubscriptionEstablished(devicePtr);
        }
    }

    public void subscribeToEventPath(SubscriptionEstablishedCallback established, ReportCallback reportCallback,
            long devicePtr, List<ChipEventPath> eventPaths, int minInterval, int maxInterval, int imTimeoutMs,
            Long devType) {
        subscribeToEventPath(established, reportCallback, devicePtr, eventPaths, minInterval, maxInterval, imTimeoutMs);
    }

    /** The fork's whole-node subscription: every attribute of every endpoint. */
    public void subscribeAll(SubscriptionEstablishedCallback established, ResubscriptionAttemptCallback resubscription,
            ReportCallback reportCallback, long devicePtr, int minInterval, int maxInterval, boolean keepSubscriptions,
            boolean isFabricFiltered, int imTimeoutMs) {
        List<ChipAttributePath> all = new ArrayList<>();
        all.add(ChipAttributePath.newInstance(-1, -1, -1));
        subscribeToPath(established, resubscription, reportCallback, devicePtr, all, null, minInterval, maxInterval,
                keepSubscriptions, isFabricFiltered, imTimeoutMs);
    }

    public void shutdownSubscriptions() {
        for (Long ptr : new ArrayList<>(SESSIONS.keySet())) {
            Session s = SESSIONS.get(ptr);
            if (s != null && s.controller == this) {
                for (BiConsumer<ChipAttributePath, Object> w : s.watchers) {
                    s.device.unwatch(w);
                }
                s.watchers.clear();
            }
        }
    }

    public void shutdownSubscriptions(int fabricIndex) {
        shutdownSubscriptions();
    }

    public void shutdownSubscriptions(int fabricIndex, long peerNodeId) {
        MatterDeviceStandIn device = MatterDeviceStandIn.byNode(params.fabricId, peerNodeId);
        for (Session s : SESSIONS.values()) {
            if (s.controller == this && s.device == device) {
                for (BiConsumer<ChipAttributePath, Object> w : s.watchers) {
                    s.device.unwatch(w);
                }
                s.watchers.clear();
            }
        }
    }

    public void shutdownSubscriptions(int fabricIndex, long peerNodeId, long subscriptionId) {
        shutdownSubscriptions(fabricIndex, peerNodeId);
    }

    public void write(WriteAttributesCallback callback, long devicePtr, List<AttributeWriteRequest> requests,
            int timedReqTimeoutMs, int imTimeoutMs) {
        Session s = SESSIONS.get(devicePtr);
        if (s == null) {
            callback.onError(null, new IllegalStateException("no session"));
            return;
        }
        for (AttributeWriteRequest r : requests) {
            Object value = r.getJsonString();
            try {
                JSONObject o = new JSONObject(r.getJsonString());
                value = o.has("value") ? o.get("value") : value;
            } catch (Exception ignored) {
                // a plain value
            }
            if (s.device.write(r.getAttributePath(), value)) {
                callback.onResponse(r.getAttributePath(), new Status(Status.Code.Success));
            } else {
                callback.onError(r.getAttributePath(), new IllegalStateException("unsupported attribute"));
            }
        }
        callback.onDone();
    }

    /** Writes a list attribute as the cluster stand-ins hand it over (structs, not JSON). */
    static boolean writeValue(long devicePtr, ChipAttributePath path, Object value) {
        Session s = SESSIONS.get(devicePtr);
        return s != null && s.device.write(path, value);
    }

    public void invoke(InvokeCallback callback, long devicePtr, InvokeElement element, int timedReqTimeoutMs,
            int imTimeoutMs) {
        Session s = SESSIONS.get(devicePtr);
        Object argument = element.getTlvByteArray();
        if (element.getJsonObject() != null && element.getJsonObject().has("0")) {
            argument = element.getJsonObject().opt("0");
        }
        if (s != null && s.device.invoke(element.getEndpointId(), element.getClusterId(), element.getCommandId(), argument,
                s.fabricIndex)) {
            callback.onResponse(element, 0);
        } else {
            callback.onError(new IllegalStateException("unsupported command " + element.getClusterId() + "/"
                    + element.getCommandId()));
        }
    }

    public boolean openPairingWindow(long devicePtr, int duration) {
        Session s = SESSIONS.get(devicePtr);
        // duration is ignored here, while the library's window closes after that many seconds.
        return s != null && s.device.invoke(0, MatterDeviceStandIn.ADMINISTRATOR_COMMISSIONING, 1, null, s.fabricIndex);
    }

    public boolean openPairingWindowCallback(long devicePtr, int duration, OpenCommissioningCallback callback) {
        return openPairingWindowWithPINCallback(devicePtr, duration, 1000, 0, null, callback);
    }

    public boolean openPairingWindowWithPIN(long devicePtr, int duration, long iteration, int discriminator,
            Long setupPinCode) {
        Session s = SESSIONS.get(devicePtr);
        // iteration, discriminator and setupPinCode are not passed to the device model, while the
        // library opens the enhanced window with a verifier built from them.
        return s != null && s.device.invoke(0, MatterDeviceStandIn.ADMINISTRATOR_COMMISSIONING, 0, null, s.fabricIndex);
    }

    /** Opens an enhanced window and answers its manual and QR codes, in CHIP's order. */
    public boolean openPairingWindowWithPINCallback(long devicePtr, int duration, long iteration, int discriminator,
            Long setupPinCode, OpenCommissioningCallback callback) {
        boolean opened = openPairingWindowWithPIN(devicePtr, duration, iteration, discriminator, setupPinCode);
        if (!opened) {
            callback.onError(0x30, devicePtr);
            return false;
        }
        try {
            MatterDeviceStandIn device = SESSIONS.get(devicePtr).device;
            com.calverex.sdk.matterlib.OnboardingPayload payload = new com.calverex.sdk.matterlib.OnboardingPayload();
            payload.setVendorId(device.vendorId);
            payload.setProductId(device.productId);
            payload.setDiscriminator(discriminator);
            payload.setSetupPinCode(setupPinCode == null ? device.passcode : setupPinCode);
            payload.setDiscoveryCapabilities(java.util.EnumSet.of(matter.onboardingpayload.DiscoveryCapability.ON_NETWORK));
            com.calverex.sdk.matterlib.PayloadCodec codec = new com.calverex.sdk.matterlib.PayloadCodec();
            callback.onSuccess(devicePtr, codec.encodeManualCode(payload), codec.encodeQrCode(payload));
        } catch (Exception e) {
            callback.onError(0x2F, devicePtr);
        }
        return true;
    }

    /** The SPAKE2+ verifier inputs: PBKDF2-HMAC-SHA256 of the passcode over the salt (w0s || w1s). */
    public PaseVerifierParams computePaseVerifier(long devicePtr, long setupPincode, long iterations, byte[] salt) {
        try {
            byte[] pin = ByteBuffer.allocate(4).putInt(Integer.reverseBytes((int) setupPincode)).array();
            char[] chars = new char[pin.length];
            for (int i = 0; i < pin.length; i++) {
                chars[i] = (char) (pin[i] & 0xFF);
            }
            SecretKeyFactory f = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256");
            byte[] w = f.generateSecret(new PBEKeySpec(chars, salt, (int) iterations, 80 * 8)).getEncoded();
            return new PaseVerifierParams(setupPincode, w);
        } catch (Exception e) {
            return null;
        }
    }

    public byte[] extractSkidFromPaaCert(byte[] paaCert) {
        try {
            X509Certificate cert = (X509Certificate) CertificateFactory.getInstance("X.509")
                    .generateCertificate(new ByteArrayInputStream(paaCert));
            byte[] ext = cert.getExtensionValue("2.5.29.14");
            return ext == null ? null : Arrays.copyOfRange(ext, ext.length - 20, ext.length);
        } catch (Exception e) {
            return null;
        }
    }

    public byte[] convertX509CertToMatterCert(byte[] x509Cert) {
        // Returns the input unchanged; the library re-encodes the X.509 certificate in Matter's
        // TLV certificate format.
        return x509Cert;
    }

    public byte[] getAttestationChallenge(long devicePtr) {
        // Packs the two pointers into 16 bytes; the library returns the challenge derived from the
        // device's secure session.
        return ByteBuffer.allocate(16).putLong(devicePtr).putLong(deviceControllerPtr).array();
    }

    /**
     * Empty here, so getDiscoveredDevice always gives null; the library starts discovery and fills
     * those results.
     */
    public void discoverCommissionableNodes() {
    }

    public DiscoveredDevice getDiscoveredDevice(int idx) {
        return null;
    }

    public void cleanSession() {
        shutdownSubscriptions();
        SESSIONS.values().removeIf(s -> s.controller == this);
    }

    /** Closes the commissioning link (PASE or BLE); the controller stays usable, as its callers reuse it. */
    public void close() {
        shutdownCommissioning();
    }

    public interface CompletionListener {
        void onConnectDeviceComplete();

        void onStatusUpdate(int status);

        void onPairingComplete(int errorCode);

        void onPairingDeleted(int errorCode);

        void onCommissioningComplete(long nodeId, int errorCode);

        void onCommissioningStatusUpdate(long nodeId, String stage, int errorCode);

        void onReadCommissioningInfo(int vendorId, int productId, int wifiEndpointId, int threadEndpointId);

        void onConnectNetworkResponse(long nodeId, int networkStatus, String debugText);

        void onNotifyChipConnectionClosed();

        void onCloseBleComplete();

        void onError(Throwable error);

        void onOpCSRGenerationComplete(byte[] csr);

        void onICDRegistrationInfoRequired();

        void onICDRegistrationComplete(int errorCode, ICDDeviceInfo icdDeviceInfo);
    }

    public interface NOCChainIssuer {
        void onNOCChainGenerationNeeded(CSRInfo csrInfo, AttestationInfo attestationInfo);
    }
}
