/*
 * Declares no methods; the Matter device, multi-fabric device and operation handles take it in
 * registerThingLinkMessageListener.
 */
package com.calverex.smart.sdk.api;

public interface IThingLinkDeviceListener {
}
