package com.calverex.sdk.ble.core.bean;

/**
 * What a BLE+Wi-Fi device says of its Wi-Fi.
 */
public class WiFiDevInfo {
}
