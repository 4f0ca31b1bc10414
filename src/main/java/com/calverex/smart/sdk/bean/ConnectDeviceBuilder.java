/*
 * Mutable holder for the inputs of a Matter device connection: setup payload, callbacks, timeout,
 * gateway id, space id and a hook for launching IntentSenders. Despite its name it has no build
 * method, and the object itself is passed on. Every setter except the deprecated setCallback
 * returns this for chaining.
 */
package com.calverex.smart.sdk.bean;

import com.calverex.sdk.matter.activator.SetupPayload;
import com.calverex.smart.sdk.api.IThingConnectDeviceCallback;
import com.calverex.smart.sdk.api.IThingMatterSupportIntent;
import com.calverex.smart.sdk.api.MatterDiscoveryCallback;

import java.io.Serializable;

public class ConnectDeviceBuilder implements Serializable {
    private SetupPayload setupPayload;
    @Deprecated
    private MatterDiscoveryCallback callback;
    private IThingConnectDeviceCallback deviceCallback;
    /**
     * No default is set, so timeout stays 0 unless setTimeout is called, unlike the 100000 default
     * in CommissioningParameters.Builder.
     */
    private long timeout;
    private String gwId;
    private long spaceId;
    private IThingMatterSupportIntent matterSupportIntent;

    /**
     * Returns the deprecated MatterDiscoveryCallback, not the IThingConnectDeviceCallback that
     * getConnectCallback returns.
     */
    public MatterDiscoveryCallback getCallback() {
        return callback;
    }

    public IThingConnectDeviceCallback getConnectCallback() {
        return deviceCallback;
    }

    public String getGwId() {
        return gwId;
    }

    public IThingMatterSupportIntent getMatterSupportIntent() {
        return matterSupportIntent;
    }

    public SetupPayload getSetupPayload() {
        return setupPayload;
    }

    public long getSpaceId() {
        return spaceId;
    }

    public long getTimeout() {
        return timeout;
    }

    /**
     * Returns void, so it ends a setter chain and must be called as a separate statement.
     */
    public void setCallback(
        MatterDiscoveryCallback callback
    ) {
        this.callback = callback;
    }

    public ConnectDeviceBuilder setConnectCallback(
        IThingConnectDeviceCallback deviceCallback
    ) {
        this.deviceCallback = deviceCallback;
        return this;
    }

    public ConnectDeviceBuilder setGwId(
        String gwId
    ) {
        this.gwId = gwId;
        return this;
    }

    public ConnectDeviceBuilder setMatterSupportIntent(
        IThingMatterSupportIntent matterSupportIntent
    ) {
        this.matterSupportIntent = matterSupportIntent;
        return this;
    }

    public ConnectDeviceBuilder setSetupPayload(
        SetupPayload setupPayload
    ) {
        this.setupPayload = setupPayload;
        return this;
    }

    public ConnectDeviceBuilder setSpaceId(long spaceId) {
        this.spaceId = spaceId;
        return this;
    }

    public ConnectDeviceBuilder setTimeout(
        long timeout
    ) {
        this.timeout = timeout;
        return this;
    }

    @Override
    public String toString() {
        // Leaves out deviceCallback and matterSupportIntent, and prints the deprecated callback
        // through its own toString.
        return "ConnectDeviceBuilder{" +
            "setupPayload=" + setupPayload +
            ", timeout=" + timeout +
            ", gwId=" + gwId +
            ", spaceId=" +  spaceId +
            ", callback=" + callback +
            '}';
    }
}
