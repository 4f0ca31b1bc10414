/*
 * Third step of the passcode chain. It stores the vendor ID read from the Basic Information
 * cluster into the shared passcode, then reads the product ID from the same cluster. The cluster
 * is kept so the second read uses the same object without asking ClusterManager again.
 */
package com.calverex.sdk.matter.presenter;

import chip.devicecontroller.ChipClusters;

import com.calverex.sdk.matter.config.MatterErrorCode;
import com.calverex.smart.android.common.utils.L;
import com.calverex.smart.sdk.api.IThingDataCallback;
import com.calverex.smart.sdk.api.IThingMatterMultipleFabricDevice;

public class VendorIdReadCallback implements ChipClusters.IntegerAttributeCallback{

    public final BasicInfoClusterCallback basicInfoCallback;
    /**
     * The cluster the vendor ID came from, reused for the product ID read.
     */
    public final ChipClusters.BasicInformationCluster cluster;

    public VendorIdReadCallback(BasicInfoClusterCallback callback, ChipClusters.BasicInformationCluster cluster){
        this.basicInfoCallback = callback;
        this.cluster = cluster;
    }

    @Override
    public void onSubscriptionEstablished(long subscriptionId) {
        ChipClusters.IntegerAttributeCallback.super.onSubscriptionEstablished(subscriptionId);
    }

    /**
     * The product read starts only after the vendor ID is stored, so the two reads run one after
     * the other, never in parallel.
     */
    @Override
    public void onSuccess(int vendorId) {
        basicInfoCallback.passcode.vendorId = vendorId;
        this.cluster.readProductIDAttribute(new ProductIdReadCallback(this));
    }

    /**
     * A vendor read failure ends the chain here, and the product ID is never read.
     */
    @Override
    public void onError(Exception error) {
        L.e("ThingMatterMultipleFabricDevice", "getMultipleFabricPasscode readVendorIDAttribute onError: ", error);
        IThingDataCallback<IThingMatterMultipleFabricDevice.MultipleFabricPasscode> callback = ((ThingMatterMultipleFabricDevice.getPasscodeDataCallback(basicInfoCallback.fabricPasscodeCallback.device)));
        if (null != callback) {
            callback.onError(MatterErrorCode.ERROR_CODE_READ_ATTRIBUTE_FAILED, "read vendor id failed." + error);
            ThingMatterMultipleFabricDevice.setPasscodeDataCallback(basicInfoCallback.fabricPasscodeCallback.device, null);
        }
    }
}
