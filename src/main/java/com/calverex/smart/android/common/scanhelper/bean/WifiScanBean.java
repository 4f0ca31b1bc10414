/*
 * Holds one scanned Wi-Fi network's SSID, BSSID, signal level, capabilities string and frequency
 * type, plus a deprecated int type, as a mutable bean with getters and setters. Only the
 * six-argument constructor derives isNeedPwd from capabilities. The other constructors and
 * setCapabilities leave it unchanged, and it is true by default.
 */
package com.calverex.smart.android.common.scanhelper.bean;

import com.alibaba.fastjson.annotation.JSONField;

public class WifiScanBean {
    private int wifiFrequencyType;
    @Deprecated
    private int wifiType;
    private String ssid;
    private String bssid;
    private int level;
    /**
     * Defaults to true, so a bean built by the no-argument or deprecated constructor reports that
     * a password is required until setNeedPwd changes it.
     */
    private boolean isNeedPwd = true;
    private String capabilities;
    /**
     * No constructor sets this, so it stays 0 until setSignalStrengthLevel is called. It is kept
     * separately from level.
     */
    private int signalStrengthLevel;

    /**
     * Any non-empty capabilities other than exactly "[ESS]" or "[ess]" counts as secured. For
     * example, "[WPA2-PSK-CCMP][ESS]" gives true, "[ESS]" gives false, an empty string gives
     * false, and the mixed case "[Ess]" gives true. A null argument throws NullPointerException at
     * isEmpty.
     */
    private boolean isWifiPasswordRequired(String capabilities) {
        return !capabilities.isEmpty() && !capabilities.equals("[ESS]") && !capabilities.equals("[ess]");
    }

    @Deprecated
    public WifiScanBean(int wifiType, String ssid, String bssid, int level) {
        this.wifiType = wifiType;
        this.ssid = ssid;
        this.bssid = bssid;
        this.level = level;
    }

    public WifiScanBean() {
    }

    public WifiScanBean(int wifiFrequencyType, int wifiType, String ssid, String bssid, int level, String capabilities) {
        this.wifiFrequencyType = wifiFrequencyType;
        this.wifiType = wifiType;
        this.ssid = ssid;
        this.bssid = bssid;
        this.level = level;
        // Computed from the argument at construction only. A later setCapabilities does not
        // recompute it, so the flag and the string can then describe different networks.
        this.isNeedPwd = isWifiPasswordRequired(capabilities);
        this.capabilities = capabilities;
    }

    public int getSignalStrengthLevel() {
        return signalStrengthLevel;
    }

    public void setSignalStrengthLevel(int signalStrengthLevel) {
        this.signalStrengthLevel = signalStrengthLevel;
    }

    public int getWifiFrequencyType() {
        return wifiFrequencyType;
    }

    public void setWifiFrequencyType(int wifiFrequencyType) {
        this.wifiFrequencyType = wifiFrequencyType;
    }

    /**
     * Returns the int wifiType despite the boolean-style "is" prefix; the annotation lets the
     * JSON cache keep it.
     */
    @JSONField(name = "wifiType")
    public int isWifiType() {
        return wifiType;
    }

    public void setWifiType(int wifiType) {
        this.wifiType = wifiType;
    }

    public String getSsid() {
        return ssid;
    }

    public void setSsid(String ssid) {
        this.ssid = ssid;
    }

    public String getBssid() {
        return bssid;
    }

    public void setBssid(String bssid) {
        this.bssid = bssid;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public boolean isNeedPwd() {
        return isNeedPwd;
    }

    public void setNeedPwd(boolean needPwd) {
        isNeedPwd = needPwd;
    }

    public String getCapabilities() {
        return capabilities;
    }

    public void setCapabilities(String capabilities) {
        this.capabilities = capabilities;
    }

    @Override
    public String toString() {
        // Prints isNeedPwd as stored rather than recomputing it from capabilities.
        return "WifiScanBean{" +
                "wifiType=" + wifiType +
                ", ssid='" + ssid + '\'' +
                ", bssid='" + bssid + '\'' +
                ", level=" + level +
                ", isNeedPwd=" + isNeedPwd +
                ", capabilities='" + capabilities + '\'' +
                ", signalStrengthLevel=" + signalStrengthLevel +
                ", wifiFrequencyType=" + wifiFrequencyType +
                '}';
    }
}
