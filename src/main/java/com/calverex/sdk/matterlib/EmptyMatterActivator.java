/*
 * Supplies an activator that does no work: every method returns at once, none of them invokes the
 * callback or builder it is given, and parseSetupCode yields null. Code that waits on a discovery,
 * commissioning or Wi-Fi list callback from this activator is never called back.
 */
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

public class EmptyMatterActivator implements IMatterActivator {
    @Override
    public IMatterSupport getMatterSupport() {
        // A new anonymous support object is built on each call; its register, unregister and
        // Thread attach methods are all empty, so the bridge passed in is not kept and the
        // callbacks never fire.
        return new IMatterSupport() {
            @Override
            public void registerMatterSupportBridge(IMatterBridge bridge) {
            }

            @Override
            public void unregisterMatterSupportBridge() {
            }

            @Override
            public void attachThreadDeviceToMatter(String devId, IThingDataCallback<String> callback) {
            }

            @Override
            public void isThreadDeviceCanAttachedToMatter(String devId, IThingDataCallback<Boolean> callback) {
            }
        };
    }

    @Override
    public SetupPayload parseSetupCode(String setupPinCode) {
        // Callers must handle null here, since no setup code is ever parsed.
        return null;
    }

    @Override
    public void startDiscover(SetupPayload setupPayload, long homeId, long timeout, MatterDiscoveryCallback callback) {
    }

    @Override
    public void connectDevice(ConnectDeviceBuilder builder) {
    }

    @Override
    public void cancelActivator() {
    }

    @Override
    public void continueCommissioningDevice(long userDeviceId, long matterNodeId, boolean pair) {
    }

    @Override
    public void commissionDevice(CommissioningParameters commissioningParams, MatterActivatorCallback callback) {
    }

    @Override
    public void searchMatterDeviceAvailableWiFiList(ConnectResult connectResult, IThingMatterAvailableWiFiListCallback callback) {
    }
}
