/*
 * Declares the device activator plug-in: one method hands out the device activator, and the other
 * builds a status checker from an Application, a token and a listener.
 */
package com.calverex.smart.interior.api;

import android.app.Application;

import com.calverex.smart.home.sdk.api.IThingDeviceActivator;
import com.calverex.smart.interior.config.ICheckDevAcitveStatusByToken;
import com.calverex.smart.interior.config.ICheckDevActiveStatusByTokenListener;

/**
 * The device activator plug-in.
 */
public interface IThingDeviceActivatorPlugin {
    IThingDeviceActivator getActivatorInstance();

    ICheckDevAcitveStatusByToken newCheckDevAcitveStatusByToken(Application application, String token,
            ICheckDevActiveStatusByTokenListener listener);
}
