package com.calverex.smart.android.ble.api.audio;

/**
 * LE audio data of the audio API.
 */
public class LEAudioAlarmClockRequest {
}
