package com.calverex.smart.sdk.bean;

/**
 * A Wi-Fi network a Matter device sees: security bitmap, SSID, BSSID, channel, band and signal.
 */
public class WiFiScanResult {
    public int security;
    public String ssid;
    public String bssid;
    public int channel;
    public int wiFiBand;
    public int rssi;

    public WiFiScanResult() {
    }

    public WiFiScanResult(int security, String ssid, String bssid, int channel, int wiFiBand, int rssi) {
        this.security = security;
        this.ssid = ssid;
        this.bssid = bssid;
        this.channel = channel;
        this.wiFiBand = wiFiBand;
        this.rssi = rssi;
    }

    @Override
    public String toString() {
        // Shows only SSID and RSSI; security, BSSID, channel and band are left out of the text.
        return "WiFiScanResult{ssid='" + ssid + "', rssi=" + rssi + '}';
    }
}
