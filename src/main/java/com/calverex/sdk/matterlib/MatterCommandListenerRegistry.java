/*
 * Contract for adding and removing callbacks that receive string data for a command name.
 */
package com.calverex.sdk.matterlib;

import com.calverex.smart.sdk.api.IThingDataCallback;

public interface MatterCommandListenerRegistry {
    void registerCommandListener(String cmd, IThingDataCallback<String> callback);

    void unRegisterCommandListener(String cmd, IThingDataCallback<String> callback);
}
