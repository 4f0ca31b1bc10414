package com.calverex.sdk.matter.api;

/**
 * Hears a commissioning: done, failed, attestation failed, commissioning info, NOC sent.
 */
public interface ICompletionListener {
    void onCommissioningComplete(long nodeId, int errorCode);

    void onDeviceAttestationFailed(long nodeId, long errorCode, int errorDetail);

    void onError(String code, String error);

    /**
     * The endpoints are the device's Wi-Fi and Thread network commissioning endpoints.
     */
    void onReadCommissioningInfo(int vendorId, int productId, int wifiEndpointId, int threadEndpointId);

    void onSendNOC(long nodeId);
}
