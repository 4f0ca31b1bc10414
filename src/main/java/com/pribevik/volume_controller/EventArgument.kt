package com.pribevik.volume_controller

/**
 * The system broadcast whose arrival makes the event channel send the volume.
 */
object EventArgument {
    const val VOLUME_CHANGED_ACTION = "android.media.VOLUME_CHANGED_ACTION"
}
