package com.calverex.smart.interior.api;

import com.calverex.smart.home.sdk.api.IThingHomeScene;
import com.calverex.smart.home.sdk.api.IThingHomeSceneManager;

/**
 * The home SDK's older scene API: the home's scene manager and one scene.
 */
public interface IThingScenePlugin {
    IThingHomeSceneManager getSceneManagerInstance();

    /**
     * Scene ids are strings, unlike home and group ids.
     */
    IThingHomeScene newSceneInstance(String sceneId);
}
