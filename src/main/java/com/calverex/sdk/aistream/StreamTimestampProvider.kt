/*
 * Supplies stream timestamps from TimeStampManager's current time in milliseconds, through one
 * shared instance that is created on first use.
 */
package com.calverex.sdk.aistream

import com.calverex.smart.android.aistream.TimestampProvider
import com.calverex.smart.android.network.util.TimeStampManager

/**
 * TimeStampManager-based implementation of TimestampProvider
 */
class StreamTimestampProvider private constructor() : TimestampProvider {
    companion object {
        @Volatile
        private var instance: StreamTimestampProvider? = null
        
        @JvmStatic
        fun getInstance(): StreamTimestampProvider {
            // The volatile field lets the fast path skip the lock. The second null check inside
            // synchronized stops two threads from each creating an instance.
            return instance ?: synchronized(this) {
                instance ?: StreamTimestampProvider().also { instance = it }
            }
        }
    }
    
    override fun getCurrentTimestamp(): Long {
        return TimeStampManager.instance().currentTimeStampMillis
    }
}
