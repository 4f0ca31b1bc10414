/*
 * Last step of the passcode chain. It stores the product ID read from the Basic Information
 * cluster into the shared passcode, whose vendor ID the previous step already set, and delivers
 * the finished passcode to the device's stored callback. It reaches that passcode and device only
 * through the VendorIdReadCallback it was built with.
 */
package com.calverex.sdk.matter.presenter;

import chip.devicecontroller.ChipClusters;

import com.calverex.sdk.matter.config.MatterErrorCode;
import com.calverex.smart.android.common.utils.L;
import com.calverex.smart.sdk.api.IThingDataCallback;
import com.calverex.smart.sdk.api.IThingMatterMultipleFabricDevice;

public class ProductIdReadCallback implements ChipClusters.IntegerAttributeCallback{

    public final VendorIdReadCallback vendorIdCallback;

    public ProductIdReadCallback(VendorIdReadCallback vendorIdCallback){
        this.vendorIdCallback = vendorIdCallback;
    }

    @Override
    public void onSuccess(int pid) {
        vendorIdCallback.basicInfoCallback.passcode.pid = pid;
        L.i("ThingMatterMultipleFabricDevice", "getMultipleFabricPasscode onSuccess: " + vendorIdCallback.basicInfoCallback.passcode);
        IThingDataCallback<IThingMatterMultipleFabricDevice.MultipleFabricPasscode> callback = ((ThingMatterMultipleFabricDevice.getPasscodeDataCallback(vendorIdCallback.basicInfoCallback.fabricPasscodeCallback.device)));
        if (null != callback) {
            callback.onSuccess(vendorIdCallback.basicInfoCallback.passcode);
            ThingMatterMultipleFabricDevice.setPasscodeDataCallback(vendorIdCallback.basicInfoCallback.fabricPasscodeCallback.device, null);
        }
    }

    /**
     * A failed product read reports ERROR_CODE_READ_ATTRIBUTE_FAILED with the exception's text
     * appended. The vendor ID may already be written into the passcode, but the passcode is not
     * delivered.
     */
    @Override
    public void onError(Exception error) {
        L.e("ThingMatterMultipleFabricDevice", "getMultipleFabricPasscode readProductIDAttribute onError: ", error);
        IThingDataCallback<IThingMatterMultipleFabricDevice.MultipleFabricPasscode> callback = ((ThingMatterMultipleFabricDevice.getPasscodeDataCallback(this.vendorIdCallback.basicInfoCallback.fabricPasscodeCallback.device)));
        if (null != callback) {
            callback.onError(MatterErrorCode.ERROR_CODE_READ_ATTRIBUTE_FAILED, "read product id failed." + error);
            ThingMatterMultipleFabricDevice.setPasscodeDataCallback(vendorIdCallback.basicInfoCallback.fabricPasscodeCallback.device, null);
        }
    }
}
