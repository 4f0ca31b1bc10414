/*
 * The phases a FileStatusInfo step reports for one file's transfer.
 */
package com.calverex.smart.sdk.device.filetrans

enum class Status {
    Begin,
    Working,
    Success,
    Failure
}
