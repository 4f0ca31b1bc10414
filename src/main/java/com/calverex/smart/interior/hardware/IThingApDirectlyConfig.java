/*
 * Contract for starting and stopping a direct device configuration, in normal and reduced forms,
 * with each start reporting results to a listener.
 */
package com.calverex.smart.interior.hardware;

import android.content.Context;

public interface IThingApDirectlyConfig {
    void startDirectlyDeviceConfig(Context context, String data, IDeviceHardwareResultListener listener);

    void startDirectlyReduceDeviceConfig(Context context, String data, IDeviceHardwareResultListener listener);

    void stopDirectlyDeviceConfig();

    void stopDirectlyReduceDeviceConfig();
}
