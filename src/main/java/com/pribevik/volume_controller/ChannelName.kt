package com.pribevik.volume_controller

/**
 * Empty holder object; it declares no members, so nothing can be looked up through it yet.
 */
object ChannelName
