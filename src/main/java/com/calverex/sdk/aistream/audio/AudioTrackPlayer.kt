/*
 * Plays raw PCM through one shared streaming AudioTrack: initPlayer builds the track, startPlayer
 * begins playback, playAudioData writes chunks, and signalDataComplete or stopPlay ends playback
 * before releasePlayer frees the track. The track reference and the started flag are the shared
 * state. The lifecycle methods are synchronized on the instance, while writes and status queries
 * are not. Errors come back as codes 31019–31021, and 0 means success.
 */
package com.calverex.sdk.aistream.audio

import android.media.AudioAttributes
import android.media.AudioFormat
import android.media.AudioTrack
import com.calverex.smart.android.common.utils.L

/**
 * [IAudioPlayer] over a streaming [AudioTrack].
 */
class AudioTrackPlayer private constructor() : IAudioPlayer {

    /**
     * Null until initPlayer succeeds, and null again after releasePlayer.
     */
    private var audioTrack: AudioTrack? = null
    @Volatile
    private var callback: AudioPlayCallback? = null
    @Volatile
    private var started = false

    override fun setPlayCallback(callback: AudioPlayCallback) {
        this.callback = callback
    }

    @Synchronized
    override fun initPlayer(sampleRate: Int, channels: Int, bitWidth: Int): Int {
        // Releasing first lets initPlayer be called again to replace the previous track; the
        // nested synchronized call reuses the monitor that is already held.
        releasePlayer()
        // Any channel count other than 2 plays mono, and any width other than 8 plays 16-bit; for
        // example, 1 channel at 24 bits gives mono 16-bit.
        val channelMask = if (channels == 2) AudioFormat.CHANNEL_OUT_STEREO else AudioFormat.CHANNEL_OUT_MONO
        val encoding = if (bitWidth == 8) AudioFormat.ENCODING_PCM_8BIT else AudioFormat.ENCODING_PCM_16BIT
        val minSize = AudioTrack.getMinBufferSize(sampleRate, channelMask, encoding)
        // A zero or negative minimum buffer size means the platform rejects this format.
        if (minSize <= 0) {
            L.e(TAG, "initPlayer: unsupported format $sampleRate Hz, $channels channels, $bitWidth bits")
            return AUDIO_TRACK_INIT_FAILED
        }
        val track = try {
            AudioTrack.Builder()
                .setAudioAttributes(AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_MEDIA)
                    .setContentType(AudioAttributes.CONTENT_TYPE_SPEECH)
                    .build())
                .setAudioFormat(AudioFormat.Builder()
                    .setSampleRate(sampleRate)
                    .setChannelMask(channelMask)
                    .setEncoding(encoding)
                    .build())
                .setBufferSizeInBytes(minSize)
                .setTransferMode(AudioTrack.MODE_STREAM)
                .build()
        } catch (e: RuntimeException) {
            L.e(TAG, "initPlayer failed", e)
            return AUDIO_TRACK_INIT_FAILED
        }
        // A built track that failed to initialize is released at once.
        if (track.state != AudioTrack.STATE_INITIALIZED) {
            track.release()
            return AUDIO_TRACK_INIT_FAILED
        }
        audioTrack = track
        return 0
    }

    @Synchronized
    override fun startPlayer(): Int {
        val track = audioTrack ?: return PLAYER_NOT_INITIALIZED
        return try {
            track.play()
            started = true
            0
        } catch (e: IllegalStateException) {
            L.e(TAG, "startPlayer failed", e)
            PLAYER_START_FAILED
        }
    }

    override fun isPlayerInitialized(): Boolean = audioTrack != null

    override fun isPlayStarted(): Boolean = started

    override fun playAudioData(data: ByteArray): Int {
        // Returns -1 when no track exists; otherwise it returns AudioTrack.write's byte count or
        // its negative error.
        val track = audioTrack ?: return -1
        return track.write(data, 0, data.size)
    }

    @Synchronized
    override fun signalDataComplete() {
        audioTrack?.let {
            if (it.playState != AudioTrack.PLAYSTATE_STOPPED) {
                // A streaming track plays out what it holds before it stops.
                it.stop()
            }
        }
        // The flag clears and the callback fires even when no track exists.
        started = false
        callback?.onPlayFinish()
    }

    @Synchronized
    override fun stopPlay(): Int {
        val track = audioTrack ?: return 0
        started = false
        return try {
            // Pause and flush drop data not yet played, unlike signalDataComplete, which lets that
            // data play out.
            if (track.playState != AudioTrack.PLAYSTATE_STOPPED) {
                track.pause()
                track.flush()
                track.stop()
            }
            0
        } catch (e: IllegalStateException) {
            L.e(TAG, "stopPlay failed", e)
            PLAYER_NOT_INITIALIZED
        }
    }

    @Synchronized
    override fun releasePlayer() {
        audioTrack?.let {
            stopPlay()
            it.release()
        }
        audioTrack = null
        started = false
    }

    companion object {
        private const val TAG = "ai_stream_AudioTrackPlayer"
        private const val PLAYER_START_FAILED = 31019
        private const val PLAYER_NOT_INITIALIZED = 31020
        private const val AUDIO_TRACK_INIT_FAILED = 31021

        /**
         * Created lazily on the first getInstance call; the private constructor leaves that call
         * as the only way to get an instance.
         */
        private val player by lazy { AudioTrackPlayer() }

        @JvmStatic
        fun getInstance(): AudioTrackPlayer = player
    }
}
