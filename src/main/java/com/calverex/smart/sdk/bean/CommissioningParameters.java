/*
 * Values for commissioning a Matter device: setup payload, connection result, space, token,
 * timeout, Wi-Fi credentials and gateway. Instances come only from Builder.build, because the
 * constructor is private. The class has no setters, so its fields cannot be reassigned after
 * construction. The constructor copies each builder field once, so later builder changes do not
 * reach an instance already built.
 */
package com.calverex.smart.sdk.bean;

import com.calverex.sdk.matter.activator.SetupPayload;

import java.io.Serializable;

public class CommissioningParameters implements Serializable {

    private SetupPayload setupPayload;
    @Deprecated
    private DiscoveryResult discoveryResult;
    private ConnectResult connectResult;
    private long spaceId;
    private String token;
    // default timeout: 100 s
    private long timeOut = 100 * 1000;
    private String ssid;
    private String password;
    private String gwId;
    private boolean isAttachToMatter;

    public ConnectResult getConnectResult() {
        return connectResult;
    }

    public DiscoveryResult getDiscoveryResult() {
        return discoveryResult;
    }

    public String getGwId() {
        return gwId;
    }

    public String getPassword() {
        return password;
    }

    public SetupPayload getSetupPayload() {
        return setupPayload;
    }

    public long getSpaceId() {
        return spaceId;
    }

    public String getSsid() {
        return ssid;
    }

    public long getTimeOut() {
        return timeOut;
    }

    public String getToken() {
        return token;
    }

    public boolean isAttachToMatter() {
        return isAttachToMatter;
    }

    @Override
    public String toString() {
        // Omits connectResult, gwId and isAttachToMatter. The password appears only as *** when
        // set, or null when absent, so its text stays out of the string.
        return "CommissioningParameters{" +
            "setupPayload=" + setupPayload +
            ", discoveryResult=" + discoveryResult +
            ", spaceId=" + spaceId +
            ", token='" + token + '\'' +
            ", timeOut=" + timeOut +
            ", ssid='" + ssid + '\'' +
            ", password='" + (password == null ? null : "***") + '\'' +
            '}';
    }

    /** A simple Builder for the {@link com.calverex.smart.sdk.bean.CommissioningParameters}. */
    public static final class Builder {
        /**
         * Becomes isAttachToMatter; false unless atm(true) is called.
         */
        private boolean atm = false;
        private ConnectResult connectResult;
        private String gwId;
        private String password;
        private String ssid;
        private long spaceId;
        /**
         * Defaults to 100000 milliseconds, so a build without timeOut(...) carries this value.
         */
        private long timeOut = 100 * 1000;
        private String token;
        @Deprecated
        private DiscoveryResult discoveryResult;
        private SetupPayload setupPayload;

        public Builder atm(boolean atm) {
            this.atm = atm;
            return this;
        }

        /**
         * Each call creates a new instance from the current builder values, so one builder can
         * produce several instances that differ only in what was set between calls.
         */
        public CommissioningParameters build() {
            return new CommissioningParameters(this);
        }

        /**
         * Named connectDeviceResult, but fills the connectResult field read by getConnectResult.
         */
        public Builder connectDeviceResult(ConnectResult connectResult) {
            this.connectResult = connectResult;
            return this;
        }

        public Builder discoveryResult(DiscoveryResult discoveryResult) {
            this.discoveryResult = discoveryResult;
            return this;
        }

        public Builder gwId(String gwId) {
            this.gwId = gwId;
            return this;
        }

        public Builder password(String password) {
            this.password = password;
            return this;
        }

        public Builder setupPayload(SetupPayload setupPayload) {
            this.setupPayload = setupPayload;
            return this;
        }

        public Builder spaceId(long spaceId) {
            this.spaceId = spaceId;
            return this;
        }

        public Builder ssid(String ssid) {
            this.ssid = ssid;
            return this;
        }

        public Builder timeOut(long timeOut) {
            this.timeOut = timeOut;
            return this;
        }

        public Builder token(String token) {
            this.token = token;
            return this;
        }
    }

    /**
     * Copies every builder field; atm becomes isAttachToMatter.
     */
    private CommissioningParameters(Builder builder) {
        this.setupPayload = builder.setupPayload;
        this.discoveryResult = builder.discoveryResult;
        this.connectResult = builder.connectResult;
        this.spaceId = builder.spaceId;
        this.token = builder.token;
        this.timeOut = builder.timeOut;
        this.ssid = builder.ssid;
        this.password = builder.password;
        this.gwId = builder.gwId;
        this.isAttachToMatter = builder.atm;
    }
}
