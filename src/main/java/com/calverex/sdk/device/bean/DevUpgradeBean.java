/*
 * Serializable data holder describing one device firmware upgrade record: identifiers, a firmware
 * key, two status strings, several version strings and a channel. Every field is a plain String
 * with a matching getter and setter, and nothing is validated, derived or defaulted, so unset
 * fields read as null.
 */
package com.calverex.sdk.device.bean;

import java.io.Serializable;

/**
 * 设备升级类
 */
public class DevUpgradeBean implements Serializable {

    /**
     * Record identifier, kept separate from devId. Like every other field it is held as a String
     * and is never parsed here.
     */
    private String id;

    /**
     * 设备id
     */
    private String devId;

    /**
     * 固件key
     */
    private String firmwareKey;

    /**
     * Both status and upgradeStatus are free-form strings. No mapping to RomUpdateEnum happens in
     * this class, so callers convert them if needed.
     */
    private String status;

    private String upgradeStatus;

    /**
     * The ver* fields hold version strings as given, and nothing here compares or orders them.
     */
    private String verBaseline;

    private String verCAD;

    private String verCD;

    private String verProtocol;

    private String verSw;

    private String channel;

    public String getChannel() {
        return channel;
    }

    public String getDevId() {
        return devId;
    }

    public String getFirmwareKey() {
        return firmwareKey;
    }

    public String getId() {
        return id;
    }

    public String getStatus() {
        return status;
    }

    public String getUpgradeStatus() {
        return upgradeStatus;
    }

    public String getVerBaseline() {
        return verBaseline;
    }

    public String getVerCAD() {
        return verCAD;
    }

    public String getVerCD() {
        return verCD;
    }

    public String getVerProtocol() {
        return verProtocol;
    }

    public String getVerSw() {
        return verSw;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public void setDevId(String devId) {
        this.devId = devId;
    }

    public void setFirmwareKey(String firmwareKey) {
        this.firmwareKey = firmwareKey;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setUpgradeStatus(String upgradeStatus) {
        this.upgradeStatus = upgradeStatus;
    }

    public void setVerBaseline(String verBaseline) {
        this.verBaseline = verBaseline;
    }

    public void setVerCAD(String verCAD) {
        this.verCAD = verCAD;
    }

    public void setVerCD(String verCD) {
        this.verCD = verCD;
    }

    public void setVerProtocol(String verProtocol) {
        this.verProtocol = verProtocol;
    }

    public void setVerSw(String verSw) {
        this.verSw = verSw;
    }
}
