/*
 * Read-only parameter object made only through the nested PASEParametersBuilder. The constructor
 * and every setter are private, so outside code can only read the five values through getters. The
 * builder's fluent methods collect a setup pin code, a timeout, a space id, a discovery result and
 * a gateway id, and build copies them into a fresh instance.
 */
package com.calverex.smart.sdk.bean;

import java.io.Serializable;

public class PASEParameters implements Serializable {

    private long timeout;

    private String gwId;

    private DiscoveryResult discoveryResult;

    private long spaceId;

    private long setupPinCode;

    /**
     * Private so that instances come only from the builder's build method, which can call it
     * because it is nested.
     */
    private PASEParameters() {
    }

    /**
     * The private setters are used only by build. After build returns, the long fields cannot
     * change, though the DiscoveryResult object itself is shared by reference.
     */
    private void setSetupPinCode(long setupPinCode) {
        this.setupPinCode = setupPinCode;
    }

    private void setTimeout(long timeout) {
        this.timeout = timeout;
    }

    private void setSpaceId(long spaceId) {
        this.spaceId = spaceId;
    }

    private void setDiscoveryResult(DiscoveryResult discoveryResult) {
        this.discoveryResult = discoveryResult;
    }

    private void setGwId(String gwId) {
        this.gwId = gwId;
    }

    public DiscoveryResult getDiscoveryResult() {
        return discoveryResult;
    }

    public String getGwId() {
        return gwId;
    }

    public long getSetupPinCode() {
        return setupPinCode;
    }

    public long getSpaceId() {
        return spaceId;
    }

    public long getTimeout() {
        return timeout;
    }

    public static final class PASEParametersBuilder {
        private long setupPinCode;
        private long timeout;
        private long spaceId;
        private DiscoveryResult discoveryResult;
        private String gwId;

        public PASEParametersBuilder() {
        }

        public PASEParametersBuilder setupPinCode(long setupPinCode) {
            this.setupPinCode = setupPinCode;
            return this;
        }

        public PASEParametersBuilder timeout(long timeout) {
            this.timeout = timeout;
            return this;
        }

        public PASEParametersBuilder spaceId(long spaceId) {
            this.spaceId = spaceId;
            return this;
        }

        public PASEParametersBuilder discoveryResult(DiscoveryResult discoveryResult) {
            this.discoveryResult = discoveryResult;
            return this;
        }

        public PASEParametersBuilder gwId(String gwId) {
            this.gwId = gwId;
            return this;
        }

        /**
         * Unset builder fields pass through as zero or null. For example, a builder given only
         * timeout(30000) yields a result with setupPinCode and spaceId 0 and with gwId and
         * discoveryResult null.
         */
        public PASEParameters build() {
            PASEParameters paseParameters = new PASEParameters();
            paseParameters.setSetupPinCode(setupPinCode);
            paseParameters.setTimeout(timeout);
            paseParameters.setSpaceId(spaceId);
            paseParameters.setDiscoveryResult(discoveryResult);
            paseParameters.setGwId(gwId);
            return paseParameters;
        }
    }
}
