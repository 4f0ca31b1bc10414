/*
 * Mutable data holder for one device record: device ID, etag, beacon, local and sec keys, name,
 * icon URL, schema and schema ID, uid, a cloud-dependence flag and an error code and message.
 * Every field is read and written only through its plain getter and setter, with no validation and
 * no defaults beyond Java's null for strings and false for the boolean.
 */
package com.calverex.sdk.config.bean;

public class BLEActiveBean {

    /**
     * Like every string field here, this stays null until its setter is called.
     */
    private String beaconKey;

    /**
     * etag
     */
    private String devEtag;

    /**
     * The generated device ID from the back-end
     */
    private String devId;

    /**
     * If an error is reported, this value is not empty
     */
    private String errorCode;

    /**
     *  If an error is reported, this value is not empty
     */
    private String errorMsg;

    /**
     * device iconUrl
     */
    private String iconUrl;

    /**
     * local key
     */
    private String localKey;

    /**
     * device name
     */
    private String name;

    private String schema;

    private String schemaId;

    /**
     * secKey
     */
    private String secKey;

    private String uid;

    /**
     * 设备是否需要依赖云端
     */
    private boolean relyCloud;


    public String getBeaconKey() {
        return beaconKey;
    }

    public String getDevEtag() {
        return devEtag;
    }

    public String getDevId() {
        return devId;
    }

    /**
     * Null until set; per the field note, a non-empty value marks a reported error, so callers can
     * test it before relying on the other fields.
     */
    public String getErrorCode() {
        return errorCode;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public String getLocalKey() {
        return localKey;
    }

    public String getName() {
        return name;
    }

    /**
     * Reads false until setRelyCloud is called, so a bean that never had it set reports no cloud
     * dependence.
     */
    public boolean isRelyCloud() {
        return relyCloud;
    }

    public String getSchema() {
        return schema;
    }

    public String getSchemaId() {
        return schemaId;
    }

    public String getSecKey() {
        return secKey;
    }

    public String getUid() {
        return uid;
    }


    public void setBeaconKey(String beaconKey) {
        this.beaconKey = beaconKey;
    }

    public void setDevEtag(String devEtag) {
        this.devEtag = devEtag;
    }


    public void setDevId(String devId) {
        this.devId = devId;
    }


    public void setErrorCode(String errorCode) {
        this.errorCode = errorCode;
    }

    public void setErrorMsg(String errorMsg) {
        this.errorMsg = errorMsg;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public void setLocalKey(String localKey) {
        this.localKey = localKey;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * The only primitive field, so it is the only value that cannot be null.
     */
    public void setRelyCloud(boolean relyCloud) {
        this.relyCloud = relyCloud;
    }

    public void setSchema(String schema) {
        this.schema = schema;
    }

    public void setSchemaId(String schemaId) {
        this.schemaId = schemaId;
    }

    public void setSecKey(String secKey) {
        this.secKey = secKey;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }



}
