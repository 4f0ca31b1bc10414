package com.calverex.sdk.aistream

/**
 * <p>
 * Callback interface for receiving audio amplitude data.
 * </p>
 */
interface AudioAmplitudesCallback {
    
    /**
     * <p>
     * Called when amplitude data is available.
     * </p>
     *
     * @param amplitudes Array of amplitude values
     */
    fun onSuccess(amplitudes: DoubleArray)
    
    /**
     * <p>
     * Called when audio amplitude extraction fails.
     * </p>
     *
     * @param errorCode Error code
     * @param errorMessage Error message
     */
    fun onError(errorCode: Int, errorMessage: String?)
}
