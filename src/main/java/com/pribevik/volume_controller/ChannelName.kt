package com.pribevik.volume_controller

/**
 * The names of the plug-in's method channel and event channel.
 */
object ChannelName {
    const val METHOD = "com.pribevik.volume_controller.method"
    const val EVENT = "com.pribevik.volume_controller.volume_listener_event"
}
