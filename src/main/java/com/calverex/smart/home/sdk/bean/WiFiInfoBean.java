package com.calverex.smart.home.sdk.bean;

/**
 * A type the AP-pairing interfaces take; nothing in the SDK reads its fields yet.
 */
public class WiFiInfoBean {
}
