package com.calverex.smart.scene.api;

/**
 * The scene plug-in: hands out the scene services.
 */
public interface IThingNewScenePlugin {
    /**
     * DeviceUtil.sceneService calls this on every access rather than keeping the instance.
     */
    ISceneService sceneServiceInstance();
}
