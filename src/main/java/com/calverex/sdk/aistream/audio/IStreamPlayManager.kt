/*
 * Drives stream audio playback: start a player for a PCM format with a callback, feed it bytes or
 * a StreamAudio, then signal completion, stop, or destroy.
 */
package com.calverex.sdk.aistream.audio

import com.calverex.smart.android.aistream.data.StreamAudio

/**
 * Plays received stream audio through an [IAudioPlayer].
 */
interface IStreamPlayManager {

    fun startPlayer(sampleRate: Int, channel: Int, bitWidth: Int, callback: AudioPlayCallback)

    fun playAudioData(data: ByteArray): Int

    fun startPlayAudio(audio: StreamAudio, callback: AudioPlayCallback)

    fun stopPlayAudio(): Int

    fun signalDataComplete()

    fun destroy()
}
