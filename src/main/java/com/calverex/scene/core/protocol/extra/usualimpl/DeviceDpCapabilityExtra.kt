/*
 * Stores one dpId-to-displayValue entry as a nested map under a key derived from the capability.
 */
package com.calverex.scene.core.protocol.extra.usualimpl

import com.calverex.scene.core.protocol.extra.ExtraInfo

class DeviceDpCapabilityExtra(
    capability: String?,
    dpId: String,
    displayValue: String
):ExtraInfo(){

    init {
         // Example: "temp" becomes the key "kelvin", null becomes an empty key, and any other
         // value is used unchanged.
         val p = when(capability){
             "temp" -> "kelvin"
             null -> ""
             else -> capability
         }
         extra[p] = mapOf(dpId to displayValue)
    }

}
