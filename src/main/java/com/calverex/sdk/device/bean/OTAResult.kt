/*
 * Models an OTA outcome as either a success carrying typed data or an error wrapping an exception.
 */
package com.calverex.sdk.device.bean

sealed class OTAResult<out R> {
    data class Success<T>(val data: T) : OTAResult<T>()
    data class Error(val exception: Exception) : OTAResult<Nothing>()

    override fun toString(): String =
        when (this) {
            is Success<*> -> "Success[data=$data]"
            is Error -> "Error[exception=$exception]"
        }
}
