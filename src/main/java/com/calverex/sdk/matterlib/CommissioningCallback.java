/*
 * Callback contract for one pairing and commissioning run: pairing and commissioning completion,
 * stage updates, network results, attestation failure, generic errors, and the vendor, product and
 * endpoint ids read from the device.
 */
package com.calverex.sdk.matterlib;

public interface CommissioningCallback {

    void onPairingComplete(int errorCode);

    void onCommissioningComplete(long nodeId, int errorCode);

    void onCommissioningStatusUpdate(long nodeId, String stage, int errorCode);

    void onConnectNetworkResponse(long nodeId, int errorCode, String debugText);

    void onDeviceAttestationFailed(long nodeId, long compressedFabricId, int failReason);

    void onError(String errCode, String errMsg);

    void onReadCommissioningInfo(int vendorId, int productId, int wifiEndpointId, int threadEndpointId);
}
