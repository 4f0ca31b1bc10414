/*
 * Reads and sets the music stream volume as a ratio from 0 to 1. Mute is done by setting the
 * volume to 0 while savedVolume remembers the earlier ratio, which unmute then restores.
 */
package com.pribevik.volume_controller

import android.media.AudioManager
import kotlin.math.round

class VolumeController(private val audioManager: AudioManager) {
    private var savedVolume: Double? = null

    fun getVolume(): Double {
        return audioManager.volumeRatio()
    }

    fun setVolume(volume: Double, showSystemUI: Boolean) {
        val volume = volume.coerceAtLeast(0.0).coerceAtMost(1.0)
        // For example, a maximum of 15 and a volume of 0.5 gives round(7.5) = 8 steps.
        val setting = round(audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC) * volume)
            .toInt()

        if (volume != 0.0) {
            savedVolume = null
        }

        audioManager.setStreamVolume(
            AudioManager.STREAM_MUSIC,
            setting, if (showSystemUI) animate else hideUI
        )
    }

    fun isMuted(): Boolean {
        return getVolume() == 0.0
    }

    fun setMute(isMute: Boolean, showSystemUI: Boolean) {
        if (isMute) {
            // Saves the ratio only when the volume is not already 0, so a second mute keeps the
            // earlier ratio instead of 0.
            if (!isMuted()) savedVolume = getVolume()
            setVolume(0.0, showSystemUI)

        } else {
            // Unmute does nothing when no ratio was saved, for example after a nonzero setVolume
            // has cleared it.
            savedVolume?.let {
                setVolume(savedVolume!!, showSystemUI)
                savedVolume = null

            }

        }

    }

}
