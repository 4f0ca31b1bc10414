/*
 * Carries settings that outside code reads through getters only: a network name and password, a
 * timeout, a numeric id, a token and a map of extra data. The outer class has no setters, so these
 * values are set through the nested Builder, whose build copies each builder field into a new
 * instance.
 */
package com.calverex.smart.sdk.bean;

import java.util.Map;

public class MultiModeActivatorConfig {

    String ssid;

    String pwd;

    long timeout;

    long gid;

    /**
     * Stored by reference from the builder, so the config and the builder that built it share one
     * map.
     */
    Map<String, Object> extendsData;

    String token;

    public Map<String, Object> getExtendsData() {
        return extendsData;
    }

    public long getGid() {
        return gid;
    }

    public String getPwd() {
        return pwd;
    }

    public String getSsid() {
        return ssid;
    }

    public long getTimeout() {
        return timeout;
    }

    public String getToken() {
        return token;
    }

    /**
     * Every field starts as null or zero, and build passes it on unchanged if no setter was
     * called. Each build call makes a new config, so one builder can produce several.
     */
    public static class Builder {
        String ssid;
        String pwd;
        long timeout;
        long gid;
        String token;
        Map<String, Object> extendsData;


        public MultiModeActivatorConfig build() {
            MultiModeActivatorConfig config = new MultiModeActivatorConfig();
            config.ssid = ssid;
            config.pwd = pwd;
            config.timeout = timeout;
            config.token = token;
            config.gid = gid;
            config.extendsData = extendsData;
            return config;
        }

        public Builder setExtendsData(Map<String, Object> extendsData) {
            this.extendsData = extendsData;
            return this;
        }

        public Builder setGid(long gid) {
            this.gid = gid;
            return this;
        }

        public Builder setPwd(String pwd) {
            this.pwd = pwd;
            return this;
        }

        public Builder setSsid(String ssid) {
            this.ssid = ssid;
            return this;
        }

        public Builder setTimeout(long timeout) {
            this.timeout = timeout;
            return this;
        }

        public Builder setToken(String token) {
            this.token = token;
            return this;
        }

    }
}
