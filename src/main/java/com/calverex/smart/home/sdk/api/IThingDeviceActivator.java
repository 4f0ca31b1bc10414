package com.calverex.smart.home.sdk.api;

import com.calverex.smart.home.sdk.builder.ThingGwSubDevActivatorBuilder;
import com.calverex.smart.sdk.api.IThingActivator;

/**
 * Makes device activators.
 */
public interface IThingDeviceActivator {
    /** An activator that waits for a Thread sub-device to join a gateway. */
    IThingActivator newGwThreadSubDevActivator(ThingGwSubDevActivatorBuilder builder);
}
