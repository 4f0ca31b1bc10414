package com.calverex.smart.sdk.device.filetrans

/**
 * Hears the app's file server start (or fail to) and stop by itself.
 */
interface FileServerListener {
    /**
     * When success is false, msg carries the reason, and it may still be null.
     */
    fun onStart(success: Boolean, msg: String?)

    fun onStopped()
}
