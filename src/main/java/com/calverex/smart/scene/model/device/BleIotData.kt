/*
 * Immutable record of a byte payload plus its action type, sub-command and packet-size limit.
 */
package com.calverex.smart.scene.model.device

data class BleIotData(
    val actionType: Int,
    val data: List<Byte>,
    val subCmd: Int,
    val packetMaxSize: Int
)
