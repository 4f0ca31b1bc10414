package com.calverex.sdk.aistream

/**
 * <p>
 * Callback interface for stream operations.
 * </p>
 */
interface StreamResultCallback {
    
    /**
     * <p>
     * Called when the stream operation completes successfully.
     * </p>
     */
    fun onSuccess()
    
    /**
     * <p>
     * Called when the stream operation fails.
     * </p>
     *
     * @param errorCode Error code
     * @param errorMessage Error message
     */
    fun onError(errorCode: Int, errorMessage: String)
}
