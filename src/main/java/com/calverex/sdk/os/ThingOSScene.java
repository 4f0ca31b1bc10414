/*
 * Static entry point that looks up the scene plugin from PluginManager on every call and forwards
 * the request to it, returning null when no plugin is registered.
 */
package com.calverex.sdk.os;

import com.calverex.sdk.core.PluginManager;
import com.calverex.smart.home.sdk.api.IThingHomeScene;
import com.calverex.smart.home.sdk.api.IThingHomeSceneManager;
import com.calverex.smart.interior.api.IThingScenePlugin;

public class ThingOSScene {
    private static IThingScenePlugin mScenePlugin;

    public static IThingHomeSceneManager getSceneManagerInstance() {
        // The field is overwritten on each call, so it only holds the latest lookup.
        mScenePlugin = PluginManager.service(IThingScenePlugin.class);

        if (mScenePlugin == null) {
            return null;
        }

        return mScenePlugin.getSceneManagerInstance();
    }

    public static IThingHomeScene newSceneInstance(String str) {
        mScenePlugin = PluginManager.service(IThingScenePlugin.class);

        if (mScenePlugin == null) {
            return null;
        }

        return mScenePlugin.newSceneInstance(str);
    }
}
