package com.calverex.smart.config;

import android.content.Context;

import com.calverex.smart.interior.hardware.IDeviceHardwareResultListener;

/**
 * AP "directly reduce" pairing: finds the device on the LAN with the local key from the schema and
 * asks it for its info.
 */
public interface IThingAPDirectlyConfig {
    void startConfig(Context context, String schemaInfo, IDeviceHardwareResultListener resultListener);

    /**
     * Ends a pairing that startConfig began.
     */
    void stopConfig();
}
