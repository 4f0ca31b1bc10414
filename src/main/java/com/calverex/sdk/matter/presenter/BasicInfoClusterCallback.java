/*
 * Second step of the passcode lookup. Once ClusterManager hands over the device's Basic
 * Information cluster, this starts the vendor ID read, and VendorIdReadCallback chains that into
 * the product ID read. The same passcode object travels down the chain and is filled in place.
 * Every failure ends at the device's stored passcode callback.
 */
package com.calverex.sdk.matter.presenter;

import chip.devicecontroller.ChipClusters;

import com.calverex.sdk.matter.config.MatterErrorCode;
import com.calverex.smart.android.common.utils.L;
import com.calverex.smart.sdk.api.IThingDataCallback;
import com.calverex.smart.sdk.api.IThingMatterMultipleFabricDevice;

public class BasicInfoClusterCallback implements ClusterManager.ClusterCallback<ChipClusters.BasicInformationCluster>{

    /**
     * The passcode being completed. Vendor and product IDs are written into this object by the
     * later steps, and the same object is delivered at the end.
     */
    public final IThingMatterMultipleFabricDevice.MultipleFabricPasscode passcode;
    public final FabricPasscodeCallback fabricPasscodeCallback;

    public BasicInfoClusterCallback(FabricPasscodeCallback fabricPasscodeCallback, IThingMatterMultipleFabricDevice.MultipleFabricPasscode passcode){
        this.fabricPasscodeCallback = fabricPasscodeCallback;
        this.passcode = passcode;
    }

    /**
     * A null cluster means no connection was obtained. The stored passcode callback gets
     * CONNECT_DEVICE_FAILED, and the slot is cleared so it fires only once.
     */
    @Override
    public void onResult(long fabricId, ChipClusters.BasicInformationCluster cluster) {
        if (null != cluster) {
            cluster.readVendorIDAttribute(new VendorIdReadCallback(this, cluster));
        } else {
            L.e("ThingMatterMultipleFabricDevice", "getMultipleFabricPasscode onConnectionFailure");
            IThingDataCallback<IThingMatterMultipleFabricDevice.MultipleFabricPasscode> callback = ((ThingMatterMultipleFabricDevice.getPasscodeDataCallback(fabricPasscodeCallback.device)));
            if (null != callback) {
                callback.onError(MatterErrorCode.CONNECT_DEVICE_FAILED, "Connect failed.");
                ThingMatterMultipleFabricDevice.setPasscodeDataCallback(fabricPasscodeCallback.device, null);
            }
        }
    }
}
