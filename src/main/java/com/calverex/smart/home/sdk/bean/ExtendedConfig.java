/*
 * Holds three strings (uuid, pin, ip) that outside code can fill only through the nested Builder,
 * because ExtendedConfig has getters but no setters.
 */
package com.calverex.smart.home.sdk.bean;

public class ExtendedConfig {

    private String uuid;
    private String pin;
    private String ip;

    public String getIp() {
        return ip;
    }

    public String getPin() {
        return pin;
    }

    public String getUuid() {
        return uuid;
    }

    public static class Builder {

        private String uuid;
        private String pin;
        private String ip;

        public Builder() {
        }

        /**
         * Copies the builder's current values into a new instance on each call. One builder can
         * therefore produce several configs, and later setter calls do not change configs already
         * built; unset fields stay null.
         */
        public ExtendedConfig build() {
            ExtendedConfig ec = new ExtendedConfig();
            ec.uuid = this.uuid;
            ec.pin = this.pin;
            ec.ip = this.ip;
            return ec;
        }

        public Builder setUuid(String uuid) {
            this.uuid = uuid;
            return this;
        }

        public Builder setPin(String pin) {
            this.pin = pin;
            return this;
        }

        public Builder setIp(String ip) {
            this.ip = ip;
            return this;
        }
    }
}
