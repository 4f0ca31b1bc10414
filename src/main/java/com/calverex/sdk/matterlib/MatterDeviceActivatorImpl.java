/*
 * Joins a cluster write callback to an activator listener so one object can receive both. The
 * constructor stores the device id and listener, then registers the object with
 * ThingMatterActivatorManager. A successful write does not finish activation: it moves the shared
 * pairing stage to cloud configuration and asks the manager to check whether deviceId is active.
 * Each path that forwards a result clears the listener afterwards, so the caller receives at most
 * one result.
 */
package com.calverex.sdk.matterlib;

import chip.devicecontroller.ChipClusters;

import com.calverex.sdk.matter.api.IMatterActivatorListener;
import com.calverex.sdk.matter.config.MatterErrorCode;
import com.calverex.smart.android.common.utils.L;
import com.calverex.smart.sdk.bean.DeviceBean;

public class MatterDeviceActivatorImpl implements ChipClusters.DefaultClusterCallback, IMatterActivatorListener {

    public final static String TAG = "thing_matter _ThingMatterDeviceActivatorImpl";

    public IMatterActivatorListener listener;

    public String deviceId;

    public MatterDeviceActivatorImpl(String deviceId, IMatterActivatorListener listener) {
        this.deviceId = deviceId;
        this.listener = listener;
        // Registration runs after both fields are set, so the manager already sees deviceId and
        // listener.
        registerSelf();
    }

    public final void registerSelf() {
        ThingMatterActivatorManager.getInstance().setActivatorListener(this);
    }

    @Override
    public void onActivatorSuccess(DeviceBean deviceBean) {
        if (listener != null) {
            listener.onActivatorSuccess(deviceBean);
            // Clearing the listener turns any later success or error call into a no-op.
            listener = null;
        }
    }

    @Override
    public void onError(String errorCode, String error) {
        if (listener != null) {
            listener.onError(errorCode, error);
            listener = null;
        }
    }

    @Override
    public void onSuccess() {
        MatterConstants.currentStatus = MatterConstants.STATUS_CONFIG_CLOUD;
        L.i(TAG, "[PAIR_MATTER_ ] current activator status is: " + MatterConstants.currentStatus);
        // The listener is not notified here; it hears the outcome later through onActivatorSuccess
        // or onError.
        ThingMatterActivatorManager.getInstance().checkDeviceActiveStatus(deviceId);
    }

    @Override
    public void onError(Exception error) {
        L.i(TAG, "writeActiveToken failed. e=" + error);
        if (listener != null) {
            // Any write exception maps to COMMISSION_FAILED; the exception text appears only in
            // the log.
            listener.onError(MatterErrorCode.COMMISSION_FAILED, "Device wrote token failed");
            listener = null;
        }
    }
}
