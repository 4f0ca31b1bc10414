package com.calverex.sdk.bluetooth;

/**
 * Hears the answer to a sub-device state query.
 */
public interface QueryRespCallback {
}
