package com.calverex.smart.sdk.enums;

/**
 * The answer of a low-power device to a wake request; nothing reads its fields yet.
 */
public class LowPowerAwakeRsp {
}
