/*
 * Pairs a ScanDeviceBean with a shortChain string. Callers fill a Builder through chained setters
 * and call build, and the built object offers only getters.
 */
package com.calverex.smart.android.ble.bean;

import com.calverex.smart.android.ble.api.ScanDeviceBean;

public class CheckDeviceSetting {
    private ScanDeviceBean packet;
    private String shortChain;

    public ScanDeviceBean getPacket() {
        return packet;
    }

    public String getShortChain() {
        return shortChain;
    }

    public static class Builder {

        private ScanDeviceBean packet;
        private String shortChain;

        public CheckDeviceSetting build() {
            // build copies the builder's current references into a new instance, so one builder
            // can be reused and later setter calls leave earlier results unchanged.
            CheckDeviceSetting parms = new CheckDeviceSetting();
            parms.packet = packet;
            parms.shortChain = shortChain;
            return parms;
        }

        public Builder setPacket(ScanDeviceBean packet) {
            this.packet = packet;
            return this;
        }

        public Builder setShortChain(String shortChain) {
            this.shortChain = shortChain;
            return this;
        }

    }
}
