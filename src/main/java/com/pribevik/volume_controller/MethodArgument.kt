package com.pribevik.volume_controller

/**
 * The argument names of the method channel's calls.
 */
object MethodArgument {
    const val VOLUME = "volume"
    const val SHOW_SYSTEM_UI = "showSystemUI"
    const val IS_MUTE = "isMute"
}
