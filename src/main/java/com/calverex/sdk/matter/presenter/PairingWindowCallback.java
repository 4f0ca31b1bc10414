package com.calverex.sdk.matter.presenter;

import chip.devicecontroller.OpenCommissioningCallback;

import com.calverex.sdk.matter.config.MatterErrorCode;
import com.calverex.smart.android.common.utils.L;
import com.calverex.smart.sdk.api.IThingDataCallback;
import com.calverex.smart.sdk.api.IThingMatterMultipleFabricDevice;

/**
 * Hands the result of opening a device's commissioning window to the multi-admin caller: the codes
 * with the window's duration, or code 3999.
 */
public class PairingWindowCallback implements OpenCommissioningCallback {
    public final ControllerConnectCallback connectCallback;

    public PairingWindowCallback(ControllerConnectCallback connectCallback) {
        this.connectCallback = connectCallback;
    }

    private IThingDataCallback<IThingMatterMultipleFabricDevice.SetupCodePayload> takeCallback() {
        IThingDataCallback<IThingMatterMultipleFabricDevice.SetupCodePayload> callback =
                ThingMatterMultipleFabricDevice.getEnhancedCommissioningDataCallback(connectCallback.device);
        ThingMatterMultipleFabricDevice.setEnhancedCommissioningDataCallback(connectCallback.device, null);
        return callback;
    }

    @Override
    public void onError(int status, long deviceId) {
        L.e("ThingMatterMultipleFabricDevice", "open pairing window failed: " + status);
        IThingDataCallback<IThingMatterMultipleFabricDevice.SetupCodePayload> callback = takeCallback();
        if (callback != null) {
            callback.onError(MatterErrorCode.ERROR_CODE_LOCAL_EXCEPTION, "open pairing window failed: " + status);
        }
    }

    @Override
    public void onSuccess(long deviceId, String manualPairingCode, String qrCode) {
        IThingDataCallback<IThingMatterMultipleFabricDevice.SetupCodePayload> callback = takeCallback();
        if (callback != null) {
            IThingMatterMultipleFabricDevice.SetupCodePayload payload =
                    new IThingMatterMultipleFabricDevice.SetupCodePayload(qrCode, manualPairingCode);
            payload.duration = connectCallback.passcode.duration;
            callback.onSuccess(payload);
        }
    }
}
