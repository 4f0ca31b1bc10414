package com.calverex.smart.android.ble.bean;

/**
 * A scan request of the inner scanner API.
 */
public class ScanReq {
}
