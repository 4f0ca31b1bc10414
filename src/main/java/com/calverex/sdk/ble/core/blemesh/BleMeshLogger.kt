/*
 * Holds static logging hooks with empty bodies, so every call is a no-op and the inline variants
 * never run their message lambdas.
 */
package com.calverex.sdk.ble.core.blemesh

/**
 * description: Logging tool; output is currently disabled.
 */
class BleMeshLogger {
    companion object {
        @JvmField
        var EnableDebug = false

        fun log(any: Any?) {
        }

        inline fun logInfo(tag: String?, log: () -> String) {
        }

        inline fun logDebug(tag: String?, log: () -> String) {
        }
    }
}
