package com.pribevik.volume_controller

/**
 * Empty holder object with no members declared.
 */
object MethodArgument
