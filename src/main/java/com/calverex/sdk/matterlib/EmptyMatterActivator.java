package com.calverex.sdk.matterlib;

import com.calverex.sdk.matter.activator.IMatterActivator;
import com.calverex.sdk.matter.activator.IMatterBridge;
import com.calverex.sdk.matter.activator.IMatterSupport;
import com.calverex.sdk.matter.activator.SetupPayload;
import com.calverex.smart.sdk.api.IThingDataCallback;
import com.calverex.smart.sdk.api.IThingMatterAvailableWiFiListCallback;
import com.calverex.smart.sdk.api.MatterActivatorCallback;
import com.calverex.smart.sdk.api.MatterDiscoveryCallback;
import com.calverex.smart.sdk.bean.CommissioningParameters;
import com.calverex.smart.sdk.bean.ConnectDeviceBuilder;
import com.calverex.smart.sdk.bean.ConnectResult;

/**
 * No-op activator: nothing is discovered or commissioned, and no callback passed in is ever
 * invoked. A caller that waits on a callback will wait forever.
 */
public class EmptyMatterActivator implements IMatterActivator {
    @Override // com.calverex.sdk.matter.activator.IMatterActivator
    public IMatterSupport getMatterSupport() {
        // Returns a new no-op instance on every call. Registration and the Thread queries do
        // nothing and never answer their callbacks.
        return new IMatterSupport() {
            @Override // com.calverex.sdk.matter.activator.IMatterSupport
            public void registerMatterSupportBridge(IMatterBridge bridge) {
            }

            @Override // com.calverex.sdk.matter.activator.IMatterSupport
            public void unregisterMatterSupportBridge() {
            }

            @Override // com.calverex.sdk.matter.activator.IMatterSupport
            public void attachThreadDeviceToMatter(String devId, IThingDataCallback<String> callback) {
            }

            @Override // com.calverex.sdk.matter.activator.IMatterSupport
            public void isThreadDeviceCanAttachedToMatter(String devId, IThingDataCallback<Boolean> callback) {
            }
        };
    }

    @Override // com.calverex.sdk.matter.activator.IMatterActivator
    public SetupPayload parseSetupCode(String setupPinCode) {
        // Always null, so callers must handle a null payload.
        return null;
    }

    @Override // com.calverex.sdk.matter.activator.IMatterActivator
    public void startDiscover(SetupPayload setupPayload, long homeId, long timeout, MatterDiscoveryCallback callback) {
    }

    @Override // com.calverex.sdk.matter.activator.IMatterActivator
    public void connectDevice(ConnectDeviceBuilder builder) {
    }

    @Override // com.calverex.sdk.matter.activator.IMatterActivator
    public void cancelActivator() {
    }

    @Override // com.calverex.sdk.matter.activator.IMatterActivator
    public void continueCommissioningDevice(long userDeviceId, long matterNodeId, boolean pair) {
    }

    @Override // com.calverex.sdk.matter.activator.IMatterActivator
    public void commissionDevice(CommissioningParameters commissioningParams, MatterActivatorCallback callback) {
    }

    @Override // com.calverex.sdk.matter.activator.IMatterActivator
    public void searchMatterDeviceAvailableWiFiList(ConnectResult connectResult, IThingMatterAvailableWiFiListCallback callback) {
    }
}
