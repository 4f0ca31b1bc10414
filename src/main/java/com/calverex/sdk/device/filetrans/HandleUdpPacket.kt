/*
 * Forwards a received UDP packet to FileTransfer for the current devId.
 */
package com.calverex.sdk.device.filetrans

/**
 * 接收 UDP 文件传输数据
 */
internal suspend fun handleUdpPacket(data: ByteArray) {
    FileTransfer.handleUdpData(data, FileTransfer.devId)
}
