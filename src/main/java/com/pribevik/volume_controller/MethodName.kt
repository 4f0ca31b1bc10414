package com.pribevik.volume_controller

/**
 * The methods that the method channel answers.
 */
object MethodName {
    const val GET_VOLUME = "getVolume"
    const val SET_VOLUME = "setVolume"
    const val IS_MUTED = "isMuted"
    const val SET_MUTE = "setMute"
}
