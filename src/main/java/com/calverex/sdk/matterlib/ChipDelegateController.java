/*
 * Wraps the Matter controller from chip.devicecontroller so that every call through it leaves a
 * debug log line. Each override first writes one message under TAG through L.d, then calls the
 * superclass method with the same arguments and returns its result unchanged. No fields are added,
 * so all controller state, such as sessions, subscriptions and device pointers, stays in the
 * superclass. Setup PIN codes are written as *** rather than their value, and several methods log
 * only their name. Overloads that add a csrNonce or a trailing devType are wrapped the same way as
 * their shorter forms.
 */
package com.calverex.sdk.matterlib;

import android.bluetooth.BluetoothGatt;

import chip.devicecontroller.ChipDeviceController;
import chip.devicecontroller.ControllerParams;
import chip.devicecontroller.DiscoveredDevice;
import chip.devicecontroller.GetConnectedDeviceCallbackJni;
import chip.devicecontroller.InvokeCallback;
import chip.devicecontroller.NetworkCredentials;
import chip.devicecontroller.NetworkLocation;
import chip.devicecontroller.OpenCommissioningCallback;
import chip.devicecontroller.PaseVerifierParams;
import chip.devicecontroller.ReportCallback;
import chip.devicecontroller.ResubscriptionAttemptCallback;
import chip.devicecontroller.SubscriptionEstablishedCallback;
import chip.devicecontroller.UnpairDeviceCallback;
import chip.devicecontroller.WriteAttributesCallback;
import chip.devicecontroller.model.AttributeWriteRequest;
import chip.devicecontroller.model.ChipAttributePath;
import chip.devicecontroller.model.ChipEventPath;
import chip.devicecontroller.model.InvokeElement;

import com.calverex.smart.android.common.utils.L;

import java.util.List;

/**
 * Can stand in anywhere a ChipDeviceController is expected. Behaviour matches the superclass
 * except for the extra log lines, so call order and lifecycle rules are those of
 * ChipDeviceController.
 */
public class ChipDelegateController extends ChipDeviceController {
    /**
     * Used as the log tag for every message below, so filtering on it shows all controller traffic
     * from this class.
     */
    public static final String TAG = "matter-ChipDelegateController";

    /**
     * Passes params through untouched, and the subclass keeps nothing of its own beyond what the
     * superclass builds from them.
     */
    public ChipDelegateController(ControllerParams params) {
        super(params);
    }

    @Override
    public void cleanSession() {
        // The log line is written before delegating, so it appears even when the superclass call
        // throws; the same order holds in every override below.
        L.d(TAG, "cleanSession: ");
        super.cleanSession();
    }

    @Override
    public void close() {
        L.d(TAG, "close() called");
        super.close();
    }

    @Override
    public void commissionDevice(long deviceId, NetworkCredentials networkCredentials) {
        // String concatenation calls toString on networkCredentials, so whatever that method
        // prints ends up in the log.
        L.d(TAG, "commissionDevice() called with: deviceId = [" + deviceId + "], networkCredentials = [" + networkCredentials + "]");
        super.commissionDevice(deviceId, networkCredentials);
    }

    @Override
    public PaseVerifierParams computePaseVerifier(long devicePtr, long setupPincode, long iterations, byte[] salt) {
        // Only the method name is logged; the pincode, iterations and salt reach super without
        // being written out.
        L.d(TAG, "computePaseVerifier: ");
        return super.computePaseVerifier(devicePtr, setupPincode, iterations, salt);
    }

    @Override
    public void continueCommissioning(long devicePtr, boolean ignoreAttestationFailure) {
        // Both arguments are logged so a trace shows whether commissioning went on with
        // attestation failures ignored.
        L.d(TAG, "continueCommissioning() called with: devicePtr = [" + devicePtr + "], ignoreAttestationFailure = [" + ignoreAttestationFailure + "]");
        super.continueCommissioning(devicePtr, ignoreAttestationFailure);
    }

    @Override
    public byte[] convertX509CertToMatterCert(byte[] x509Cert) {
        // The certificate bytes are not logged, and the converted bytes from super are returned as
        // they are.
        L.d(TAG, "convertX509CertToMatterCert: ");
        return super.convertX509CertToMatterCert(x509Cert);
    }

    @Override
    public void discoverCommissionableNodes() {
        L.d(TAG, "discoverCommissionableNodes() called");
        super.discoverCommissionableNodes();
    }

    @Override
    public void establishPaseConnection(long deviceId, int connId, long setupPincode) {
        // The literal *** takes the place of setupPincode in the message, while the real value is
        // still passed to super.
        L.d(TAG, "establishPaseConnection() called with: deviceId = [" + deviceId + "], connId = [" + connId + "], setupPincode = [***]");
        super.establishPaseConnection(deviceId, connId, setupPincode);
    }

    @Override
    public byte[] extractSkidFromPaaCert(byte[] paaCert) {
        L.d(TAG, "extractSkidFromPaaCert: ");
        return super.extractSkidFromPaaCert(paaCert);
    }

    @Override
    public long generateCompressedFabricId(byte[] rcac, byte[] noc) {
        // Concatenating a byte array prints its type and identity hash, for example [B@1a2b3c, not
        // its contents, so these fields identify the array object rather than the certificate.
        L.d(TAG, "generateCompressedFabricId() called with: rcac = [" + rcac + "], noc = [" + noc + "]");
        return super.generateCompressedFabricId(rcac, noc);
    }

    @Override
    public byte[] getAttestationChallenge(long devicePtr) {
        L.d(TAG, "getAttestationChallenge() called with: devicePtr = [" + devicePtr + "]");
        // Only the input pointer is logged; the challenge returned by super is not.
        return super.getAttestationChallenge(devicePtr);
    }

    @Override
    public long getCompressedFabricId() {
        L.d(TAG, "getCompressedFabricId() called");
        return super.getCompressedFabricId();
    }

    @Override
    public void getConnectedDevicePointer(long nodeId, GetConnectedDeviceCallbackJni.GetConnectedDeviceCallback callback) {
        // The callback appears through its toString, which for a plain anonymous class is the
        // class name and identity hash.
        L.d(TAG, "getConnectedDevicePointer() called with: nodeId = [" + nodeId + "], callback = [" + callback + "]");
        super.getConnectedDevicePointer(nodeId, callback);
    }

    @Override
    public long getDeviceBeingCommissionedPointer(long nodeId) {
        L.d(TAG, "getDeviceBeingCommissionedPointer() called with: nodeId = [" + nodeId + "]");
        // The pointer returned by super is passed back without being logged.
        return super.getDeviceBeingCommissionedPointer(nodeId);
    }

    @Override
    public DiscoveredDevice getDiscoveredDevice(int idx) {
        L.d(TAG, "getDiscoveredDevice() called with: idx = [" + idx + "]");
        // idx goes to super without a range check here, so out-of-range handling is whatever the
        // superclass does.
        return super.getDiscoveredDevice(idx);
    }

    @Override
    public int getFabricIndex() {
        L.d(TAG, "getFabricIndex() called");
        return super.getFabricIndex();
    }

    @Override
    public String getIpAddress(long deviceId) {
        L.d(TAG, "getIpAddress() called with: deviceId = [" + deviceId + "]");
        return super.getIpAddress(deviceId);
    }

    @Override
    public NetworkLocation getNetworkLocation(long deviceId) {
        L.d(TAG, "getNetworkLocation() called with: deviceId = [" + deviceId + "]");
        return super.getNetworkLocation(deviceId);
    }

    @Override
    public void invoke(InvokeCallback callback, long devicePtr, InvokeElement invokeElement, int timedReqTimeoutMs, int imTimeoutMs) {
        // Logs the name only; the callback, pointer, invoke element and both timeouts are not
        // written out.
        L.d(TAG, "invoke: ");
        super.invoke(callback, devicePtr, invokeElement, timedReqTimeoutMs, imTimeoutMs);
    }

    @Override
    public int onNOCChainGeneration(ControllerParams controllerParams) {
        // The int result of super is returned unchanged to whoever triggered NOC chain generation.
        L.d(TAG, "onNOCChainGeneration() called with: params = [" + controllerParams + "]");
        return super.onNOCChainGeneration(controllerParams);
    }

    @Override
    public boolean openPairingWindow(long devicePtr, int duration) {
        L.d(TAG, "openPairingWindow() called with: devicePtr = [" + devicePtr + "], duration = [" + duration + "]");
        return super.openPairingWindow(devicePtr, duration);
    }

    @Override
    public boolean openPairingWindowCallback(long devicePtr, int duration, OpenCommissioningCallback callback) {
        // Same as openPairingWindow, with the callback added to the message; the boolean from
        // super is returned as is.
        L.d(TAG, "openPairingWindowCallback() called with: devicePtr = [" + devicePtr + "], duration = [" + duration + "], callback = [" + callback + "]");
        return super.openPairingWindowCallback(devicePtr, duration, callback);
    }

    @Override
    public boolean openPairingWindowWithPIN(long devicePtr, int duration, long iteration, int discriminator, Long setupPinCode) {
        // setupPinCode is a boxed Long, and since the message prints a literal instead of it, a
        // null value is not touched here and is handed to super as given.
        L.d(TAG, "openPairingWindowWithPIN() called with: devicePtr = [" + devicePtr + "], duration = [" + duration + "], iteration = [" + iteration + "], discriminator = [" + discriminator + "], setupPinCode = [***]");
        return super.openPairingWindowWithPIN(devicePtr, duration, iteration, discriminator, setupPinCode);
    }

    @Override
    public boolean openPairingWindowWithPINCallback(long devicePtr, int duration, long iteration, int discriminator, Long setupPinCode, OpenCommissioningCallback callback) {
        L.d(TAG, "openPairingWindowWithPINCallback() called with: devicePtr = [" + devicePtr + "], duration = [" + duration + "], iteration = [" + iteration + "], discriminator = [" + discriminator + "], setupPinCode = [***], callback = [" + callback + "]");
        return super.openPairingWindowWithPINCallback(devicePtr, duration, iteration, discriminator, setupPinCode, callback);
    }

    @Override
    public void pairDevice(BluetoothGatt bleServer, int connId, long deviceId, long setupPincode, NetworkCredentials networkCredentials) {
        // bleServer is logged as an empty placeholder in this overload, while the csrNonce
        // overload further down prints the object itself.
        L.d(TAG, "pairDevice() called with: bleServer = [], connId = [" + connId + "], deviceId = [" + deviceId + "], setupPincode = [***], networkCredentials = [" + networkCredentials + "]");
        super.pairDevice(bleServer, connId, deviceId, setupPincode, networkCredentials);
    }

    @Override
    public void pairDeviceWithAddress(long deviceId, String address, int port, int discriminator, long pincode, byte[] csrNonce) {
        // address and port are printed as given; csrNonce shows only as an array identity and the
        // pin code as ***.
        L.d(TAG, "pairDeviceWithAddress() called with: deviceId = [" + deviceId + "], address = [" + address + "], port = [" + port + "], discriminator = [" + discriminator + "], pinCode = [***], csrNonce = [" + csrNonce + "]");
        super.pairDeviceWithAddress(deviceId, address, port, discriminator, pincode, csrNonce);
    }

    @Override
    public void readAttributePath(ReportCallback report, long devicePtr, List<ChipAttributePath> attributePaths, int imTimeoutMs) {
        // The read overloads log just their names, so paths, pointers and timeouts are not visible
        // in the trace.
        L.d(TAG, "readAttributePath: ");
        super.readAttributePath(report, devicePtr, attributePaths, imTimeoutMs);
    }

    @Override
    public void readEventPath(ReportCallback report, long devicePtr, List<ChipEventPath> eventPaths, int imTimeoutMs) {
        L.d(TAG, "readEventPath: ");
        super.readEventPath(report, devicePtr, eventPaths, imTimeoutMs);
    }

    @Override
    public void readPath(ReportCallback report, long devicePtr, List<ChipAttributePath> attributePaths, List<ChipEventPath> eventPath, boolean isFabricFiltered, int imTimeoutMs) {
        L.d(TAG, "readPath: ");
        // Both path lists and the isFabricFiltered flag go to super unchanged.
        super.readPath(report, devicePtr, attributePaths, eventPath, isFabricFiltered, imTimeoutMs);
    }

    @Override
    public void releaseConnectedDevicePointer(long devicePtr) {
        L.d(TAG, "releaseConnectedDevicePointer() called with: devicePtr = [" + devicePtr + "]");
        // Logging the pointer here lets it be matched against the getConnectedDevicePointer
        // callback for the same device.
        super.releaseConnectedDevicePointer(devicePtr);
    }

    @Override
    public void shutdownCommissioning() {
        L.d(TAG, "shutdownCommissioning: ");
        // Logs the name only, then hands shutdown of commissioning to super.
        super.shutdownCommissioning();
    }

    @Override
    public void shutdownSubscriptions() {
        L.d(TAG, "shutdownSubscriptions() called");
        // This no-argument form is wrapped separately from the overloads that narrow the shutdown
        // by fabric, peer and subscription.
        super.shutdownSubscriptions();
    }

    @Override
    public void subscribeToAttributePath(SubscriptionEstablishedCallback subscriptionEstablishedCallback, ReportCallback reportCallback, long devicePtr, List<ChipAttributePath> attributePaths, int minInterval, int maxInterval, int imTimeoutMs) {
        // Lists are printed through List.toString, which includes the toString of each path, so
        // many paths make one long log line.
        L.d(TAG, "subscribeToAttributePath() called with: subscriptionEstablishedCallback = [" + subscriptionEstablishedCallback + "], reportCallback = [" + reportCallback + "], devicePtr = [" + devicePtr + "], attributePaths = [" + attributePaths + "], minInterval = [" + minInterval + "], maxInterval = [" + maxInterval + "], imTimeoutMs = [" + imTimeoutMs + "]");
        super.subscribeToAttributePath(subscriptionEstablishedCallback, reportCallback, devicePtr, attributePaths, minInterval, maxInterval, imTimeoutMs);
    }

    @Override
    public void subscribeToEventPath(SubscriptionEstablishedCallback subscriptionEstablishedCallback, ReportCallback reportCallback, long devicePtr, List<ChipEventPath> eventPaths, int minInterval, int maxInterval, int imTimeoutMs) {
        // Matches the attribute form but carries event paths; intervals and timeout are logged as
        // given.
        L.d(TAG, "subscribeToEventPath() called with: subscriptionEstablishedCallback = [" + subscriptionEstablishedCallback + "], reportCallback = [" + reportCallback + "], devicePtr = [" + devicePtr + "], eventPaths = [" + eventPaths + "], minInterval = [" + minInterval + "], maxInterval = [" + maxInterval + "], imTimeoutMs = [" + imTimeoutMs + "]");
        super.subscribeToEventPath(subscriptionEstablishedCallback, reportCallback, devicePtr, eventPaths, minInterval, maxInterval, imTimeoutMs);
    }

    @Override
    public void subscribeToPath(SubscriptionEstablishedCallback subscriptionEstablishedCallback, ResubscriptionAttemptCallback resubscriptionAttemptCallback, ReportCallback reportCallback, long devicePtr, List<ChipAttributePath> attributePaths, List<ChipEventPath> eventPaths, int minInterval, int maxInterval, boolean keepSubscriptions, boolean isFabricFiltered, int imTimeoutMs) {
        // Logs only the name, unlike the single-kind subscribe methods above that print every
        // argument.
        L.d(TAG, "subscribeToPath: ");
        super.subscribeToPath(subscriptionEstablishedCallback, resubscriptionAttemptCallback, reportCallback, devicePtr, attributePaths, eventPaths, minInterval, maxInterval, keepSubscriptions, isFabricFiltered, imTimeoutMs);
    }

    @Override
    public void unpairDevice(long deviceId) {
        L.d(TAG, "unpairDevice() called with: deviceId = [" + deviceId + "]");
        // Only deviceId is logged; super decides how unpairing proceeds.
        super.unpairDevice(deviceId);
    }

    @Override
    public void unpairDeviceCallback(long deviceId, UnpairDeviceCallback callback) {
        L.d(TAG, "unpairDeviceCallback() called with: deviceId = [" + deviceId + "], callback = [" + callback + "]");
        // The callback form logs the callback object too, and its outcome arrives through that
        // callback from super.
        super.unpairDeviceCallback(deviceId, callback);
    }

    @Override
    public void updateAdminVendorID(int adminVendorId) {
        L.d(TAG, "updateAdminVendorID: ");
        // The vendor id is not in the message, though it is passed to super.
        super.updateAdminVendorID(adminVendorId);
    }

    @Override
    public void updateCommissioningNetworkCredentials(NetworkCredentials networkCredentials) {
        // Unlike commissionDevice, the credentials are left out of this message.
        L.d(TAG, "updateCommissioningNetworkCredentials() called ");
        super.updateCommissioningNetworkCredentials(networkCredentials);
    }

    @Override
    public void write(WriteAttributesCallback callback, long devicePtr, List<AttributeWriteRequest> attributeWriteRequests, int timedReqTimeoutMs, int imTimeoutMs) {
        L.d(TAG, "write: ");
        super.write(callback, devicePtr, attributeWriteRequests, timedReqTimeoutMs, imTimeoutMs);
    }

    @Override
    public void commissionDevice(long deviceId, byte[] csrNonce, NetworkCredentials networkCredentials) {
        // Overload with csrNonce; the nonce shows as an array identity, not its bytes.
        L.d(TAG, "commissionDevice() called with: deviceId = [" + deviceId + "], csrNonce = [" + csrNonce + "], networkCredentials = [" + networkCredentials + "]");
        super.commissionDevice(deviceId, csrNonce, networkCredentials);
    }

    @Override
    public void establishPaseConnection(long deviceId, String address, int port, long setupPincode) {
        // Address-based PASE overload; the pincode is again masked with ***.
        L.d(TAG, "establishPaseConnection() called with: deviceId = [" + deviceId + "], address = [" + address + "], port = [" + port + "], setupPincode = [***]");
        super.establishPaseConnection(deviceId, address, port, setupPincode);
    }

    @Override
    public void pairDevice(BluetoothGatt bleServer, int connId, long deviceId, long setupPincode, byte[] csrNonce, NetworkCredentials networkCredentials) {
        // This overload prints bleServer through its toString, where the shorter pairDevice prints
        // empty brackets.
        L.d(TAG, "pairDevice() called with: bleServer = [" + bleServer + "], connId = [" + connId + "], deviceId = [" + deviceId + "], setupPincode = [***], csrNonce = [" + csrNonce + "], networkCredentials = [" + networkCredentials + "]");
        super.pairDevice(bleServer, connId, deviceId, setupPincode, csrNonce, networkCredentials);
    }

    @Override
    public void readEventPath(ReportCallback report, long devicePtr, List<ChipEventPath> eventPaths, int imTimeoutMs, Long devType) {
        L.d(TAG, "readEventPath: ");
        // The trailing Long devType is not logged but is forwarded to super, null included.
        super.readEventPath(report, devicePtr, eventPaths, imTimeoutMs, devType);
    }

    @Override
    public void readPath(ReportCallback report, long devicePtr, List<ChipAttributePath> attributePaths, List<ChipEventPath> eventPath, boolean isFabricFiltered, int imTimeoutMs, Long devType) {
        L.d(TAG, "readPath: ");
        // Same as the shorter readPath, with devType passed along unlogged.
        super.readPath(report, devicePtr, attributePaths, eventPath, isFabricFiltered, imTimeoutMs, devType);
    }

    @Override
    public void shutdownSubscriptions(int fabricIndex) {
        L.d(TAG, "shutdownSubscriptions() called with: fabricIndex = [" + fabricIndex + "]");
        // Limits the shutdown to one fabric index; the next two overloads narrow it further to a
        // peer node and then to one subscription.
        super.shutdownSubscriptions(fabricIndex);
    }

    @Override
    public void subscribeToEventPath(SubscriptionEstablishedCallback subscriptionEstablishedCallback, ReportCallback reportCallback, long devicePtr, List<ChipEventPath> eventPaths, int minInterval, int maxInterval, int imTimeoutMs, Long devType) {
        L.d(TAG, "subscribeToEventPath: ");
        // devType overload of the event subscription, logging only the method name.
        super.subscribeToEventPath(subscriptionEstablishedCallback, reportCallback, devicePtr, eventPaths, minInterval, maxInterval, imTimeoutMs, devType);
    }

    @Override
    public void subscribeToPath(SubscriptionEstablishedCallback subscriptionEstablishedCallback, ResubscriptionAttemptCallback resubscriptionAttemptCallback, ReportCallback reportCallback, long devicePtr, List<ChipAttributePath> attributePaths, List<ChipEventPath> eventPaths, int minInterval, int maxInterval, boolean keepSubscriptions, boolean isFabricFiltered, int imTimeoutMs, Long devType) {
        L.d(TAG, "subscribeToPath: ");
        // Every argument, including keepSubscriptions and devType, reaches super unchanged.
        super.subscribeToPath(subscriptionEstablishedCallback, resubscriptionAttemptCallback, reportCallback, devicePtr, attributePaths, eventPaths, minInterval, maxInterval, keepSubscriptions, isFabricFiltered, imTimeoutMs, devType);
    }

    @Override
    public void shutdownSubscriptions(int fabricIndex, long peerNodeId) {
        L.d(TAG, "shutdownSubscriptions() called with: fabricIndex = [" + fabricIndex + "], peerNodeId = [" + peerNodeId + "]");
        // The message shows both the fabric index and the peer node the shutdown is limited to.
        super.shutdownSubscriptions(fabricIndex, peerNodeId);
    }

    @Override
    public void shutdownSubscriptions(int fabricIndex, long peerNodeId, long subscriptionId) {
        L.d(TAG, "shutdownSubscriptions() called with: fabricIndex = [" + fabricIndex + "], peerNodeId = [" + peerNodeId + "], subscriptionId = [" + subscriptionId + "]");
        // The narrowest shutdown form, naming one subscription of one peer in one fabric.
        super.shutdownSubscriptions(fabricIndex, peerNodeId, subscriptionId);
    }
}
