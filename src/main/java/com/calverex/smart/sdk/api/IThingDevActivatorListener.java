package com.calverex.smart.sdk.api;

/**
 * A listener that Bluetooth self-activation takes; nothing in the SDK calls its methods yet.
 */
public interface IThingDevActivatorListener {
}
