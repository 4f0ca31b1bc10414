package com.pribevik.volume_controller

// Flags passed to AudioManager.setStreamVolume
const val animate = 1
/**
 * Zero flags, so the volume changes without showing any system panel.
 */
const val hideUI = 0
