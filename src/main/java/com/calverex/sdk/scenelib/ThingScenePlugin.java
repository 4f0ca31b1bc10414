/*
 * Registers this class as the IThingScenePlugin component and hands out scene objects.
 * getSceneManagerInstance creates one ThingHomeSceneManager on its first call and returns that
 * same instance afterwards. newSceneInstance builds a new SceneManager for the given scene id.
 */
package com.calverex.sdk.scenelib;

import android.app.Application;

import com.calverex.sdk.core.AbstractComponentService;
import com.calverex.smart.components.annotation.ThingComponentsService;
import com.calverex.smart.home.sdk.api.IThingHomeScene;
import com.calverex.smart.home.sdk.api.IThingHomeSceneManager;
import com.calverex.smart.interior.api.IThingScenePlugin;
import com.calverex.smart.scene.api.IThingNewScenePlugin;

/**
 * The older scene API on top of the scene service: one home scene manager, and SceneManager for
 * one scene.
 */
@ThingComponentsService(IThingScenePlugin.class)
public class ThingScenePlugin extends AbstractComponentService implements IThingScenePlugin {

    private IThingHomeSceneManager manager;

    @Override
    public void dependencies() {
        // Declares IThingNewScenePlugin as a dependency of this component; init itself does no
        // work.
        dependsOn(IThingNewScenePlugin.class);
    }

    @Override
    public void init(Application application) {
    }

    @Override
    public synchronized IThingHomeSceneManager getSceneManagerInstance() {
        // The method is synchronized, so concurrent first calls still create only one manager.
        if (manager == null) {
            manager = new ThingHomeSceneManager();
        }
        return manager;
    }

    @Override
    public IThingHomeScene newSceneInstance(String sceneId) {
        // Nothing is cached here, so two calls with the same id return two separate objects.
        return new SceneManager(sceneId);
    }
}
