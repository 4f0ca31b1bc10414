package com.calverex.smart.sdk.bean;

/**
 * Activation data for a Thread BLE device, held in public fields with no checks.
 */
public class ThreadBleActiveBean {

    public String devId;//	设备 ID
    public String localKey;//	设备密钥
    public String schema;
    public String schemaId;
    public String secKey;
    public String uid;//	用户 id
    public String uuid;//	设备标识
}
