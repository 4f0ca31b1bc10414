package com.calverex.sdk.aistream

/**
 * <p>
 * Callback for event start operation
 * </p>
 */
interface EventStartCallback {
    /**
     * Called when event start succeeds.
     *
     * @param eventId The event ID
     */
    fun onSuccess(eventId: String?)
    
    /**
     * Called when event start fails.
     *
     * @param errorCode Error code
     * @param errorMessage Error message
     */
    fun onError(errorCode: Int, errorMessage: String?)
}
