package com.calverex.smart.android.ble;

import com.calverex.smart.android.ble.api.audio.AudioCommnonResponse;
import com.calverex.smart.android.ble.api.audio.AudioCommonCommand;
import com.calverex.smart.android.ble.api.audio.AudioTokenBean;
import com.calverex.smart.android.ble.api.audio.AudioTransparentResult;
import com.calverex.smart.android.ble.api.audio.LEAudioAlarmClockRequest;
import com.calverex.smart.android.ble.api.audio.LEAudioRequest;
import com.calverex.smart.android.ble.api.audio.LEAudioResult;
import com.calverex.smart.android.ble.api.audio.OnAudioStatusListener;
import com.calverex.smart.android.ble.api.audio.ThingLEAudioEnum;
import com.calverex.smart.home.sdk.callback.IThingResultCallback;
import com.calverex.smart.sdk.api.IResultCallback;

/**
 * The management class for the LE-Audio function
 */
public interface IThingAudioManager {

    /**
     * Selects which audio channel the manager addresses; the parameter docs note GENERIC still
     * works wherever NORMAL is optional.
     */
    public enum AudioCategory {
        NORMAL,
        GENERIC
    }

    /**
     * @param deviceId the device id of ble
     * @return boolean the status of ble connection
     */
    public boolean isConnected(String deviceId);

    /**
     * register audio listener
     *
     * @param category optional AudioCategory.NORMAL,you still using AudioCategory.GENERIC to run well..
     * @param deviceId ble device id
     * @param listener see{@link OnAudioStatusListener}
     */
    public void registerAudioListener(AudioCategory category, String deviceId, OnAudioStatusListener listener);

    /**
     * unregister audio listener
     *
     * @param category optional AudioCategory.NORMAL,you still using AudioCategory.GENERIC to run well..
     * @param deviceId ble device id
     * @param listener see{@link OnAudioStatusListener}
     */
    public void unregisterAudioListener(AudioCategory category, String deviceId, OnAudioStatusListener listener);

    /**
     * unregister audio listener
     *
     * @param category optional AudioCategory.NORMAL,you still using AudioCategory.GENERIC to run well..
     * @param deviceId ble device id
     */
    public void unregisterAudioListener(AudioCategory category, String deviceId);

    /**
     * get audio auth token
     *
     * @param category    optional AudioCategory.NORMAL,you still using AudioCategory.GENERIC to run well..
     * @param deviceId    the ble device id
     * @param delaySecond delay in seconds
     * @param callback    callback
     */
    public void getAudioAuthorizationToken(AudioCategory category, String deviceId, int delaySecond, IThingResultCallback<AudioTokenBean> callback);

    /**
     * send custom dps command to audio-device
     *
     * @param deviceId the device id
     * @param dps      dps format
     * @param cbk      result callback
     */
    public void publishDps(String deviceId, String dps, IResultCallback cbk);

    /**
     * tell device that app select one speech endpoint([start-speech stop-speech]is a pair)
     *
     * @param category  optional AudioCategory.NORMAL,you still using AudioCategory.GENERIC to run well..
     * @param deviceId  the device id
     * @param sessionId speech session id
     */
    public void publishAudioEndpoint(AudioCategory category, String deviceId, String sessionId);


    /**
     * tell the device the current status of app recognition (keep-active or idle)
     *
     * @param category  optional AudioCategory.NORMAL,you still using AudioCategory.GENERIC to run well..
     * @param txStatus  current status of recognition
     * @param deviceId  the device id
     * @param sessionId speech session id
     */
    public void publishAudioSpeechState(AudioCategory category, ThingLEAudioEnum.LEAudioState txStatus, String deviceId, String sessionId);


    /**
     * tell the device to finish speech( finish speech service)
     *
     * @param category  optional AudioCategory.NORMAL,you still using AudioCategory.GENERIC to run well..
     * @param code      the error code of stop the speech
     * @param deviceId  the device id
     * @param sessionId speech session id
     */
    public void publishAudioStopSpeech(AudioCategory category, ThingLEAudioEnum.LEAudioCode code, String deviceId, String sessionId);


    /**
     * the recognition's result should be sent to device
     *
     * @param category    optional AudioCategory.NORMAL,you still using AudioCategory.GENERIC to run well..
     * @param deviceId    the device id
     * @param sessionId   speech session id
     * @param audioResult the recognition result
     */
    public void publishAudioResult(AudioCategory category, String deviceId, String sessionId, LEAudioResult audioResult);

    /**
     * tell the device that has entered the recognition mode
     *
     * @param category          optional AudioCategory.NORMAL,you still using AudioCategory.GENERIC to run well..
     * @param type              be support for this feature
     * @param deviceId          the device id of ble
     * @param audioTransferType get codeformat
     */
    public void publishAudioStartSpeech(AudioCategory category, int type, String deviceId, String audioTransferType);


    /**
     * Interrupt the recognition and cancel the current recognition session
     *
     * @param category  optional AudioCategory.NORMAL,you still using AudioCategory.GENERIC to run well..
     * @param deviceId  the device id of ble
     * @param sessionId speech session id
     */
    public void publishAudioProvideSpeech(AudioCategory category, String deviceId, String sessionId);


    /**
     * the recognition's token should be sent to device (which is get by cloud)
     *
     * @param category  optional AudioCategory.NORMAL,you still using AudioCategory.GENERIC to run well..
     * @param deviceId  the device id
     * @param sessionId speech session id
     * @param token     the recognition token
     * @param callback  callback
     */
    public void publishAudioTokenDelivery(AudioCategory category, String deviceId, String sessionId, String token, IThingResultCallback<Boolean> callback);


    /**
     * @param category optional AudioCategory.NORMAL,you still using AudioCategory.GENERIC to run well..
     * @param deviceId the device id
     * @param common   parameters
     * @param callback callback
     */
    public void publishAudioCommonCommand(AudioCategory category, String deviceId, AudioCommonCommand common, IThingResultCallback<AudioCommnonResponse> callback);


    /**
     * transparent transmission is used for exchanging information between APP/ServerApp
     *
     * @param deviceId the device id
     * @param isSilent Whether to send silently
     * @param cmd      the command
     * @param payload  the raw data for transferring
     * @param retryCnt retry count for transferring
     * @param cbk      callback which is transferred by device's response
     */
    public void publishAudioTransparentData(String deviceId, boolean isSilent, LEAudioRequest.RequestCmd cmd, byte[] payload, int retryCnt, IThingResultCallback<AudioTransparentResult> cbk);


    /**
     * Sends alarm clock settings to the device; the callback receives a Boolean result.
     */
    public void publishAudioAlarmClockSettings(AudioCategory category,String deviceId, LEAudioAlarmClockRequest request, IThingResultCallback<Boolean> callback);

}
