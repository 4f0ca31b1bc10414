/*
 * Lists the command channels, each fixed to an integer value.
 */
package com.calverex.smart.sdk.device.filetrans

enum class CmdChannel(val value:Int) {
    BLE(1),
    LAN(2),
    AP(3);
}
