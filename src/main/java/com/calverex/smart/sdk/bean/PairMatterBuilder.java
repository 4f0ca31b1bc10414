/*
 * Collects the inputs for pairing a Matter device through chained setters: a setup payload, a
 * Wi-Fi name and password, a timeout, a token, a gateway id, a space id and a callback. Getters
 * expose them again. Each setter returns this so calls can be chained, and the timeout is the only
 * value the class converts.
 */
package com.calverex.smart.sdk.bean;

import com.calverex.sdk.matter.activator.SetupPayload;
import com.calverex.smart.sdk.api.MatterActivatorCallback;

import java.io.Serializable;

public class PairMatterBuilder implements Serializable {
    private SetupPayload setupPayload;
    private String ssid;
    private String password;
    /**
     * Defaults to 100 * 1000 = 100000 milliseconds, that is 100 seconds, when setTimeOut is never
     * called.
     */
    private long timeOut = 100 * 1000L;
    private String token;
    private String gwId;
    /**
     * The callback is held by reference. Java serialization of this object succeeds only if the
     * object set here is itself serializable or null.
     */
    private MatterActivatorCallback mListener;
    private long spaceId;

    public String getGwId() {
        return gwId;
    }

    public MatterActivatorCallback getListener() {
        return mListener;
    }

    public String getPassword() {
        return password;
    }

    public SetupPayload getSetupPayload() {
        return setupPayload;
    }

    public long getSpaceId() {
        return spaceId;
    }

    public String getSsid() {
        return ssid;
    }

    public long getTimeOut() {
        return timeOut;
    }

    public String getToken() {
        return token;
    }

    public PairMatterBuilder setGwId(String gwId) {
        this.gwId = gwId;
        return this;
    }

    public PairMatterBuilder setListener(MatterActivatorCallback mListener) {
        this.mListener = mListener;
        return this;
    }

    public PairMatterBuilder setPassword(String password) {
        this.password = password;
        return this;
    }

    public PairMatterBuilder setSetupPayload(SetupPayload setupPayload) {
        this.setupPayload = setupPayload;
        return this;
    }

    public PairMatterBuilder setSpaceId(long spaceId) {
        this.spaceId = spaceId;
        return this;
    }

    public PairMatterBuilder setSsid(String ssid) {
        this.ssid = ssid;
        return this;
    }

    // seconds, stored as milliseconds
    public PairMatterBuilder setTimeOut(long timeOut) {
        // Passing 60 stores 60000. getTimeOut returns that millisecond value, so feeding it back
        // into setTimeOut would multiply it by 1000 again.
        this.timeOut = timeOut * 1000;
        return this;
    }

    public PairMatterBuilder setToken(String token) {
        this.token = token;
        return this;
    }


    @Override
    public String toString() {
        return "PairMatterBuilder{" +
                "setupPayload=" + setupPayload +
                ", ssid='" + ssid + '\'' +
                ", password='" + password + '\'' +
                ", timeOut=" + timeOut +
                ", token='" + token + '\'' +
                ", gwId='" + gwId + '\'' +
                ", spaceId=" + spaceId +
                '}';
    }
}
