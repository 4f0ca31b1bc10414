/*
 * Declares ZigBee activation over BLE: a packet-map activation and an older parameterless one,
 * both answered through ActionResponse<Boolean>.
 */
package com.calverex.sdk.ble.core.protocol.api.custom;

import com.calverex.sdk.ble.core.protocol.api.ActionResponse;

import java.util.Map;

/**
 * zigbee相关控制，配网
 */
public interface IThingZigBeeFlow {
    void sendZigBeeActivateInfo(Map<String, Object> packetMap, ActionResponse<Boolean> response);

    /**
     * 旧版zigbee激活
     */
    void sendZigBeeOldActivate(ActionResponse<Boolean> response);
}
