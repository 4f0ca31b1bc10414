/*
 * Holds values from a BLE scan plus a node-id reuse flag and a bit field whose bit 0 marks
 * multiple gateways.
 */
package com.calverex.smart.sdk.bean;

import java.io.Serializable;

public class UuidInfo implements Serializable {
    public String uuid;//	ble	扫描到的设备标识符
    public String counter;//	ble	扫描到的设备配网信息的计数器
    public String encryptedData;//	ble	扫描到的设备配网信息，加密过的。

    public boolean nodeIdReuseFlag;
    public int flag = 0;//		FLAG 信息,具体看下面 flag BIT 设计.

    /**
     * FLAG_BIT_POS0	多网关
     */
    public static final int FLAG_POS0_MULTI_GW = 0;


    /**
     * 多网关标志
     */
    public boolean isMultiGw() {
        // Tests bit 0 directly, matching FLAG_POS0_MULTI_GW: flag 3 gives true, flag 2 gives
        // false, and the other bits never affect the result.
        return ((flag) & 1) > 0;
    }

    @Override
    public String toString() {
        return "UuidInfo{" +
                "uuid='" + uuid + '\'' +
                ", counter='" + counter + '\'' +
                ", encryptedData='" + encryptedData + '\'' +
                ", nodeIdReuseFlag=" + nodeIdReuseFlag +
                ", flag=" + flag +
                '}';
    }
}
