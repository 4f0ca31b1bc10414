package com.pribevik.volume_controller

import android.media.AudioManager
import kotlin.math.round

// Current music stream volume as a ratio of the maximum, rounded to four decimals
fun AudioManager.volumeRatio(): Double {
    // Integer stream volume over its maximum, both read from STREAM_MUSIC, giving a value from 0.0
    // to 1.0.
    val rate = getStreamVolume(AudioManager.STREAM_MUSIC).toDouble() /
            getStreamMaxVolume(AudioManager.STREAM_MUSIC)

    // Rounds to four decimals, e.g. 7 of 15 gives 0.46666… and becomes 0.4667.
    return round(10000.0 * rate) / 10000.0
}
