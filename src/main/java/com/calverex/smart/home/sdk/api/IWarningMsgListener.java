package com.calverex.smart.home.sdk.api;

/**
 * Hears a device's warning messages.
 */
public interface IWarningMsgListener {
}
