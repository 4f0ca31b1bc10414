/*
 * Pairs a device's supported command channels with its file channels.
 */
package com.calverex.smart.sdk.device.filetrans

data class DeviceCapabilities(
    val cmdChannels: List<CmdChannel>,
    val fileChannels: List<FileChannel>
)
