/*
 * Carries a ScanDeviceBean together with encryptedKey and random strings. Values enter only
 * through the nested Builder's chained setters followed by build, and the built object exposes
 * getters only.
 */
package com.calverex.smart.android.ble.bean;

import com.calverex.smart.android.ble.api.ScanDeviceBean;

public class ResetBleSetting {
    private String encryptedKey;
    private ScanDeviceBean packet;
    private String random;

    public String getEncryptedKey() {
        return encryptedKey;
    }

    public ScanDeviceBean getPacket() {
        return packet;
    }

    public String getRandom() {
        return random;
    }

    public static class Builder {

        private String encryptedKey;
        private ScanDeviceBean packet;
        private String random;

        public ResetBleSetting build() {
            // Each build returns a fresh instance holding the builder's current values; any field
            // never set stays null, as it does for a direct new ResetBleSetting().
            ResetBleSetting setting = new ResetBleSetting();
            setting.packet = this.packet;
            setting.encryptedKey = this.encryptedKey;
            setting.random = this.random;
            return setting;
        }

        public Builder setEncryptedKey(String encryptedKey) {
            this.encryptedKey = encryptedKey;
            return this;
        }

        public Builder setPacket(ScanDeviceBean packet) {
            this.packet = packet;
            return this;
        }

        public Builder setRandom(String random) {
            this.random = random;
            return this;
        }
    }
}
