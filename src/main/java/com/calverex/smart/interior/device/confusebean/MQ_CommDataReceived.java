/*
 * Plain mutable holder for a received payload string, a device id and an integer protocol; no
 * setter checks its input, so fields can stay null or zero.
 */
package com.calverex.smart.interior.device.confusebean;

public class MQ_CommDataReceived {
    private String data;
    private String devId;
    private int protocol;

    public String getData() {
        return this.data;
    }

    public String getDevId() {
        return this.devId;
    }

    public int getProtocol() {
        return this.protocol;
    }

    public void setData(String data) {
        this.data = data;
    }

    public void setDevId(String devId) {
        this.devId = devId;
    }

    public void setProtocol(int protocol) {
        this.protocol = protocol;
    }

    @Override
    public String toString() {
        // Quotes protocol like the strings, so protocol 5 prints as protocol='5'.
        return "MQ_CommDataReceived{data='" + this.data + "', devId='" + this.devId + "', protocol='" + this.protocol + "'}";
    }
}
