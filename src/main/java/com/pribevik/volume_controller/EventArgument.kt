package com.pribevik.volume_controller

/**
 * Empty holder object with no members; referencing a member on it will not compile.
 */
object EventArgument
