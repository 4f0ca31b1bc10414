/*
 * Receives the passcode fetched by MatterModel for a device and decides whether the device can be
 * queried. Only a device that the connect manager reports as discovered, and that has a cached
 * bean, moves on to the Basic Information cluster read. Every other outcome, including a failed
 * fetch, goes to the device's stored passcode callback. That slot is then set to null, so each
 * request completes once.
 */
package com.calverex.sdk.matter.presenter;

import com.calverex.sdk.matter.config.MatterErrorCode;
import com.calverex.sdk.matterlib.MatterDeviceCacheManager;
import com.calverex.smart.android.common.utils.L;
import com.calverex.smart.sdk.api.IThingDataCallback;
import com.calverex.smart.sdk.api.IThingMatterMultipleFabricDevice;
import com.calverex.smart.sdk.bean.ThingMatterDeviceBean;

public class FabricPasscodeCallback implements IThingDataCallback<IThingMatterMultipleFabricDevice.MultipleFabricPasscode>{

    /**
     * The device whose static passcode slot is read and cleared by this class and by each later
     * step of the chain.
     */
    public final ThingMatterMultipleFabricDevice device;

    public FabricPasscodeCallback(ThingMatterMultipleFabricDevice device) {
        this.device = device;
    }

    @Override
    public void onSuccess(final IThingMatterMultipleFabricDevice.MultipleFabricPasscode passcode) {
        // A device that is not discovered gives ERROR_CODE_DEVICE_OFFLINE. A discovered device
        // with no cached bean gives ERROR_CODE_DEVICE_CONTROLLER_UNINITIALIZED.
        if (ThingMatterDeviceConnectManager.INSTANCE.isDiscovered(this.device.devId)) {
            ThingMatterDeviceBean matterDeviceBean = MatterDeviceCacheManager.getInstance().getMatterDeviceBean(this.device.devId);
            if (null != matterDeviceBean) {
                // Fabric and node IDs come from the cached bean. The fetched passcode is handed
                // on, to be completed with the vendor and product IDs read from the device.
                ClusterManager.INSTANCE.getBasicInformationCluster(matterDeviceBean.getFabricId(),
                        matterDeviceBean.getNodeId(), new BasicInfoClusterCallback(this, passcode));
            } else {
                IThingDataCallback<IThingMatterMultipleFabricDevice.MultipleFabricPasscode> callback = ((ThingMatterMultipleFabricDevice.getPasscodeDataCallback(this.device)));
                if (null != callback) {
                    callback.onError(MatterErrorCode.ERROR_CODE_DEVICE_CONTROLLER_UNINITIALIZED, "Matter device uninitialized or be removed");
                    ThingMatterMultipleFabricDevice.setPasscodeDataCallback(this.device, null);
                }
            }
        } else {
            IThingDataCallback<IThingMatterMultipleFabricDevice.MultipleFabricPasscode> callback = ((ThingMatterMultipleFabricDevice.getPasscodeDataCallback(this.device)));
            if (null != callback) {
                callback.onError(MatterErrorCode.ERROR_CODE_DEVICE_OFFLINE, "The device is not connected to the matter network.");
                ThingMatterMultipleFabricDevice.setPasscodeDataCallback(this.device, null);
            }
        }
    }

    @Override
    public void onError(String code, String error) {
        // The fetch's own error code and message are passed through unchanged rather than mapped
        // to a MatterErrorCode.
        L.i("ThingMatterMultipleFabricDevice", "getMultipleFabricPasscode onError： " + error);
        IThingDataCallback<IThingMatterMultipleFabricDevice.MultipleFabricPasscode> callback = ((ThingMatterMultipleFabricDevice.getPasscodeDataCallback(this.device)));
        if (null != callback) {
            callback.onError(code, error);
            ThingMatterMultipleFabricDevice.setPasscodeDataCallback(this.device, null);
        }
    }
}
