/*
 * Plain getter and setter holder that adds protocolVer, pv, networkKey, localKey, type, password,
 * code, respTime and share to what BeaconMeshBean carries. Setters store values without checks, so
 * nulls and any int or long are kept as given. Unset fields read as null, 0 or false.
 */
package com.calverex.smart.sdk.bean;

public class BleMeshBean extends BeaconMeshBean {
    private String protocolVer;
    private String networkKey;
    private String localKey;
    private String pv;
    private int type;
    private String password;
    private String code;
    /**
     * A long with no unit stated in this class; it reads 0 until setRespTime is called.
     */
    private long respTime;
    private boolean share;

    public String getCode() {
        return code;
    }

    public String getLocalKey() {
        return localKey;
    }

    public String getNetworkKey() {
        return networkKey;
    }

    public String getPassword() {
        return password;
    }

    public String getProtocolVer() {
        return protocolVer;
    }

    public String getPv() {
        return pv;
    }

    public long getRespTime() {
        return respTime;
    }

    public int getType() {
        return type;
    }

    public boolean isShare() {
        return share;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setLocalKey(String localKey) {
        this.localKey = localKey;
    }

    public void setNetworkKey(String networkKey) {
        this.networkKey = networkKey;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setProtocolVer(String protocolVer) {
        this.protocolVer = protocolVer;
    }

    public void setPv(String pv) {
        this.pv = pv;
    }

    public void setRespTime(long respTime) {
        this.respTime = respTime;
    }

    public void setShare(boolean share) {
        this.share = share;
    }

    public void setType(int type) {
        this.type = type;
    }
}
