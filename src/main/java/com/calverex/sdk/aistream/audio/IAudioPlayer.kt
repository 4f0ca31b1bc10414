package com.calverex.sdk.aistream.audio

/**
 * A PCM player: init with the format, start, write chunks, then signal that no more data comes.
 */
interface IAudioPlayer {

    fun setPlayCallback(callback: AudioPlayCallback)

    /** [channels] is a count (1 mono, 2 stereo); 0 when the player is ready. */
    fun initPlayer(sampleRate: Int, channels: Int, bitWidth: Int): Int

    /**
     * Call after initPlayer; AudioTrackPlayer answers a nonzero code before init.
     */
    fun startPlayer(): Int

    fun isPlayerInitialized(): Boolean

    fun isPlayStarted(): Boolean

    /** Bytes written, or a negative error. */
    fun playAudioData(data: ByteArray): Int

    /** Plays out what was written, then tells the callback that playback finished. */
    fun signalDataComplete()

    /**
     * 0 on success, or an error code when stopping fails.
     */
    fun stopPlay(): Int

    fun releasePlayer()
}
