package com.calverex.sdk.aistream

/**
 * <p>
 * Callback interface for session creation.
 * </p>
 */
interface SessionCallback {
    
    /**
     * <p>
     * Called when session is created successfully.
     * </p>
     *
     * @param sessionId Session ID
     * @param sendDataChannels Map of send data channels
     * @param revDataChannels Map of receive data channels
     */
    fun onSuccess(
        sessionId: String?, 
        sendDataChannels: MutableMap<String, Int>?, 
        revDataChannels: MutableMap<String, Int>?
    )
    
    /**
     * <p>
     * Called when session creation fails.
     * </p>
     *
     * @param errorCode Error code
     * @param errorMessage Error message
     */
    fun onError(errorCode: Int, errorMessage: String)
}
