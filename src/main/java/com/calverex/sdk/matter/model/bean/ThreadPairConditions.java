package com.calverex.sdk.matter.model.bean;

import com.calverex.smart.sdk.bean.ThreadNetworkInfoBean;

/**
 * What decides how a Thread device is paired: how it was found, whether it is already activated over
 * BLE or in the cloud, the gateway and its Thread network, and the device ids that result.
 */
public class ThreadPairConditions {
    public String gwId;
    public boolean isFoundByBle;
    public boolean isThingCloudActivated;
    public boolean isThreadBle;
    public boolean isBleActivated;
    public boolean isGwSupportThread;
    public boolean isAttachToMatter;
    public boolean useATM;
    public String sameSpaceDeviceDevId;
    public String cloudNewDeviceDevId;
    public ThreadNetworkInfoBean networkInfoBean;

    /** Activated over BLE and already a device of this space (the cloud knows its uuid here). */
    public boolean isSameSpaceBleActivated() {
        return isBleActivated && sameSpaceDeviceDevId != null && !sameSpaceDeviceDevId.isEmpty();
    }

    /** The device to bind to the gateway: the one the cloud just made, else the one already here. */
    public String getDeviceIdForBindGw() {
        return cloudNewDeviceDevId != null && !cloudNewDeviceDevId.isEmpty() ? cloudNewDeviceDevId : sameSpaceDeviceDevId;
    }
}
