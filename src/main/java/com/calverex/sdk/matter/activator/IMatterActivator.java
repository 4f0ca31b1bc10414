/*
 * Contract for bringing a Matter device onto the network. A setup code is parsed into a
 * SetupPayload, and the Wi-Fi networks a connected device reports can be listed. The device is
 * then commissioned with parameters and a result callback, and the run can be continued,
 * redirected through connectDevice, or cancelled. getMatterSupport exposes the Thread-to-Matter
 * bridging helpers.
 */
package com.calverex.sdk.matter.activator;

import com.calverex.smart.sdk.api.IThingMatterAvailableWiFiListCallback;
import com.calverex.smart.sdk.api.MatterActivatorCallback;
import com.calverex.smart.sdk.api.MatterDiscoveryCallback;
import com.calverex.smart.sdk.bean.CommissioningParameters;
import com.calverex.smart.sdk.bean.ConnectDeviceBuilder;
import com.calverex.smart.sdk.bean.ConnectResult;

public interface IMatterActivator {
    @Deprecated
    void startDiscover(SetupPayload setupPayload, long timeOut, long discriminator, MatterDiscoveryCallback callback);

    void searchMatterDeviceAvailableWiFiList(ConnectResult connectResult, IThingMatterAvailableWiFiListCallback callback);
    void commissionDevice(CommissioningParameters commissioningParameters, MatterActivatorCallback callback);

    void continueCommissioningDevice(long deviceId, long timeOut, boolean discriminator);
    void connectDevice(ConnectDeviceBuilder connectDeviceBuilder);
    void cancelActivator();
    SetupPayload parseSetupCode(String setupCode);

    IMatterSupport getMatterSupport();
}
