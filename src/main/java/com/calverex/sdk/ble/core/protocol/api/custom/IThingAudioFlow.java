/*
 * Declares the audio operations a BLE device flow offers, such as token exchange, listener
 * registration, result and common-command sending, control requests and alarm clock settings.
 * Replies that exist arrive asynchronously through ActionResponse callbacks. sendAudioResult,
 * sendAudioControlRequest and registerAudioListener hand nothing back to the caller.
 */
package com.calverex.sdk.ble.core.protocol.api.custom;

import com.calverex.sdk.ble.core.protocol.api.ActionResponse;
import com.calverex.sdk.bluetooth.bdpppdd;
import com.calverex.smart.android.ble.api.audio.AudioCommnonResponse;
import com.calverex.smart.android.ble.api.audio.AudioCommonCommand;
import com.calverex.smart.android.ble.api.audio.AudioTokenBean;
import com.calverex.smart.android.ble.api.audio.LEAudioAlarmClockRequest;
import com.calverex.smart.android.ble.api.audio.LEAudioRequest;
import com.calverex.smart.android.ble.api.audio.LEAudioResult;

/**
 * ble audio蓝牙数据传输接口
 */
public interface IThingAudioFlow {
    /**
     * Every method in this interface takes this as its first argument, so each call states whether
     * it targets NORMAL or GENERIC handling.
     */
    enum AudioFlowCategory {
        NORMAL,
        GENERIC
    }

    /**
     * 获取设备的token
     */
    void getAudioToken(AudioFlowCategory category, int tolen, ActionResponse<AudioTokenBean> response);

    /**
     * 发送token
     */
    void sendAudioToken(AudioFlowCategory category, String tolen, String mic, ActionResponse<Boolean> response);

    /**
     * 注册Audio数据监听
     */
    void registerAudioListener(AudioFlowCategory category, bdpppdd listener);

    /**
     * 发送Audio结果
     */
    void sendAudioResult(AudioFlowCategory category, String typeId, LEAudioResult result);

    /**
     * 发送音频通用命令
     */
    void sendAudioCommonCommandRequest(AudioFlowCategory category, AudioCommonCommand audioCommonCommand, ActionResponse<AudioCommnonResponse> response);

    /**
     * Unlike the common-command request, this takes no ActionResponse, so the caller gets no reply
     * or completion from this call.
     */
    void sendAudioControlRequest(AudioFlowCategory category, LEAudioRequest audioRequest);

    /**
     * 发送闹钟设置
     */
    void sendAudioAlarmCLockSetting(AudioFlowCategory category, LEAudioAlarmClockRequest leAudioAlarmClockRequest, ActionResponse<Boolean> bleResponse);
}
