package com.calverex.smart.sdk.bean;

/**
 * What the cloud needs to give a beacon Wi-Fi device's flash data: its MAC, random and sign.
 */
public class BWAuthData {
    /**
     * All fields start null, and the setters store whatever they are given without checks.
     */
    private String mac;
    private String random;
    private String sign;

    public String getMac() { return mac; }
    public void setMac(String mac) { this.mac = mac; }
    public String getRandom() { return random; }
    public void setRandom(String random) { this.random = random; }
    public String getSign() { return sign; }
    public void setSign(String sign) { this.sign = sign; }
}
