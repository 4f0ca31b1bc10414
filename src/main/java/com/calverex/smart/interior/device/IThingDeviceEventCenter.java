package com.calverex.smart.interior.device;

import com.calverex.smart.sdk.api.IDevListener;

/**
 * Hands every cached device's events to global listeners; an IDevExtendListener also hears where
 * a data-point update came from.
 */
public interface IThingDeviceEventCenter {
    /**
     * A listener here hears every cached device, not one device id.
     */
    void registerGlobalDevListener(IDevListener listener);
}
