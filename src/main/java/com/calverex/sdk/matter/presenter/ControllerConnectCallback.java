/*
 * Receives the outcome of connecting to a device for the passcode-based enhanced-commissioning
 * flow. Once connected, it opens a pairing window on the device using the values in the given
 * passcode. Each failure is reported to the device's stored enhanced-commissioning callback, which
 * is then set to null so a later event cannot report again. Handling of the window result is
 * passed to PairingWindowCallback, which receives this whole object.
 */
package com.calverex.sdk.matter.presenter;

import chip.devicecontroller.ChipDeviceController;

import com.calverex.sdk.matter.api.ConnectedDeviceCallback;
import com.calverex.sdk.matter.config.MatterErrorCode;
import com.calverex.sdk.matterlib.ChipDeviceControllerManager;
import com.calverex.sdk.matterlib.MatterPipeline;
import com.calverex.smart.android.common.utils.L;
import com.calverex.smart.sdk.api.IThingDataCallback;
import com.calverex.smart.sdk.api.IThingMatterMultipleFabricDevice;
import com.calverex.smart.sdk.bean.ThingMatterDeviceBean;

public class ControllerConnectCallback implements ConnectedDeviceCallback {

    /**
     * State for the pairing-window call. The object is passed to PairingWindowCallback as a whole,
     * so these public fields are what that callback can reach. The passcode supplies the duration,
     * iteration, discriminator and PIN.
     */
    public final ThingMatterDeviceBean deviceBean;
    public final IThingMatterMultipleFabricDevice.MultipleFabricPasscode passcode;
    public final ThingMatterMultipleFabricDevice device;
    public final long fabricId;


    public ControllerConnectCallback(ThingMatterMultipleFabricDevice device, long fabricId, ThingMatterDeviceBean deviceBean, IThingMatterMultipleFabricDevice.MultipleFabricPasscode passcode) {
        this.device = device;
        this.fabricId = fabricId;
        this.deviceBean = deviceBean;
        this.passcode = passcode;
    }


    /**
     * On connection failure, the library's error text is forwarded unchanged with
     * CONNECT_DEVICE_FAILED, and the slot is cleared.
     */
    @Override
    public void onConnectionFailure(long nodeId, String error) {
        L.e("ThingMatterMultipleFabricDevice", "sendEnhancedCommissioningCommand onConnectionFailure: " + error);
        IThingDataCallback<IThingMatterMultipleFabricDevice.SetupCodePayload> callback = ((ThingMatterMultipleFabricDevice.getEnhancedCommissioningDataCallback(device)));
        if (null != callback) {
            callback.onError(MatterErrorCode.CONNECT_DEVICE_FAILED, error);
            ThingMatterMultipleFabricDevice.setEnhancedCommissioningDataCallback(this.device, null);
        }
    }


    @Override
    public void onDeviceConnected(long devicePointer) {
        // The controller is looked up by the fabric the device was cached under. With no
        // controller for that fabric, the request ends with
        // ERROR_CODE_DEVICE_CONTROLLER_UNINITIALIZED and no window is opened.
        ChipDeviceController controller = ChipDeviceControllerManager.getInstance().getControllerByFabricId(fabricId);
        if (controller != null) {
            // The device's network location is resolved through the same controller before the
            // window is opened.
            MatterPipeline.resolveNetworkLocation(this.deviceBean, controller);
            // 打开配对窗口
            controller.openPairingWindowWithPINCallback(
                    devicePointer, this.passcode.duration, this.passcode.iteration,
                    this.passcode.discriminator, this.passcode.passcode, new PairingWindowCallback(this));
        } else {
            IThingDataCallback<IThingMatterMultipleFabricDevice.SetupCodePayload> callback = ((ThingMatterMultipleFabricDevice.getEnhancedCommissioningDataCallback(this.device)));
            if (null != callback) {
                callback.onError(MatterErrorCode.ERROR_CODE_DEVICE_CONTROLLER_UNINITIALIZED, "Matter device controller uninitialized.");
                ThingMatterMultipleFabricDevice.setEnhancedCommissioningDataCallback(this.device, null);
            }
        }

    }

}
