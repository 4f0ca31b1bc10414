package com.calverex.sdk.ble.core.protocol;

/**
 * A flow run over one BLE connection.
 */
public interface IThingBleFlow {
}
