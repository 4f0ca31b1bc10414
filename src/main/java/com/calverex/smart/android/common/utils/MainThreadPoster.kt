package com.calverex.smart.android.common.utils

import android.os.Handler
import android.os.Looper

/**
 * Runs work on the main thread.
 */
object MainThreadPoster {

    /**
     * Created on the first post, then reused. A post from the main thread is still queued, not run
     * inline.
     */
    private val handler by lazy { Handler(Looper.getMainLooper()) }

    @JvmStatic
    fun post(runnable: Runnable) {
        handler.post(runnable)
    }
}
