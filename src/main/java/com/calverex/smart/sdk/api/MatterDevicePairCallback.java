/*
 * Hears pairing: the EstablishResult on success, an error, or the vendor id, product id,
 * discriminator and commissioning mode read during pairing.
 */
package com.calverex.smart.sdk.api;

import com.calverex.smart.sdk.bean.EstablishResult;

public interface MatterDevicePairCallback {
    void matterPairSuccess(EstablishResult establishResult);

    void onError(String errorCode, String error);

    void onReadCommissioningInfo(int vendorId, int productId, int discriminator, int commissioningMode);
}
