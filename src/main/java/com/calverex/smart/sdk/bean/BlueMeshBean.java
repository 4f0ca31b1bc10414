/*
 * Plain holder with one getter and setter per field and no checks. Until set, every String field
 * is null and resptime is 0.
 */
package com.calverex.smart.sdk.bean;

/**
 * A BLE mesh of a home: its id, name, keys and when it was answered.
 */
public class BlueMeshBean {
    private String meshId;
    private String name;
    private String code;
    /**
     * password and localKey are kept as plain Strings and handed back exactly as set.
     */
    private String password;
    private String localKey;
    private String pv;
    /**
     * A long that the bean stores as given; nothing in the bean derives or compares it.
     */
    private long resptime;

    public String getMeshId() {
        return meshId;
    }

    public void setMeshId(String meshId) {
        this.meshId = meshId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getLocalKey() {
        return localKey;
    }

    public void setLocalKey(String localKey) {
        this.localKey = localKey;
    }

    public String getPv() {
        return pv;
    }

    public void setPv(String pv) {
        this.pv = pv;
    }

    public long getResptime() {
        return resptime;
    }

    public void setResptime(long resptime) {
        this.resptime = resptime;
    }
}
