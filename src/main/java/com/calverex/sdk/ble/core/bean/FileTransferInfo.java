package com.calverex.sdk.ble.core.bean;

/**
 * A file to send over BLE.
 */
public class FileTransferInfo {
}
