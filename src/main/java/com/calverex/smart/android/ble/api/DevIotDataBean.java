package com.calverex.smart.android.ble.api;

/**
 * IoT data for a device.
 */
public class DevIotDataBean {
}
