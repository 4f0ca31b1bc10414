/*
 * Lists the BLE channel states, from idle and ready through start acknowledgement, writing, sync
 * and reading.
 */
package com.calverex.sdk.blelib.channel;

/**
 * BLE 信道状态机
 */
public enum ChannelState {

    /**
     * 空闲状态
     */
    IDLE,

    /**
     * 准备好状态
     */
    READY,

    WAIT_START_ACK,

    WRITING,

    SYNC,

    SYNC_ACK,

    SYNC_WAIT_PACKET,

    READING
}
