/*
 * Public-field carrier for one device's state in a channel message: its id, DP string, online flag
 * and DP time.
 */
package com.calverex.sdk.yu.api.bean;

/**
 * @desc: 设备通信对象
 */
public class YuChannelDevStatusBean {
    public String devId;
    public String dps;
    public boolean online;
    public String dpsTime;
    /**
     * Leaves online false and every string null; no constructor sets dpsTime.
     */
    public YuChannelDevStatusBean() {
    }
    public YuChannelDevStatusBean(String devId, String dps) {
        this.devId = devId;
        this.dps = dps;
        this.online = true;
    }

    public YuChannelDevStatusBean(String devId) {
        this.devId = devId;
        this.online = true;
    }

    public YuChannelDevStatusBean(String devId, String dps, boolean online) {
        this.devId = devId;
        this.dps = dps;
        this.online = online;
    }
}
