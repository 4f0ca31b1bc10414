/*
 * Lists the file transfer channels, each fixed to an integer value.
 */
package com.calverex.smart.sdk.device.filetrans

enum class FileChannel(val value:Int) {
    HttpsPsk(1),
    Ble(2),
    Http(3);
}
