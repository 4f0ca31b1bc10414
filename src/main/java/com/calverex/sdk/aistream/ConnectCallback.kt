package com.calverex.sdk.aistream

/**
 * <p>
 * Callback interface for aistream connection operations.
 * </p>
 */
interface ConnectCallback {
    
    /**
     * <p>
     * Called when aistream connection is established successfully.
     * </p>
     *
     * @param connectionId The connection ID
     */
    fun onSuccess(connectionId: String?)
    
    /**
     * <p>
     * Called when aistream connection operations fail.
     * </p>
     *
     * @param errorCode Error code
     * @param errorMessage Error message
     */
    fun onError(errorCode: Int, errorMessage: String)
}
