/*
 * Registers the scene module under IThingNewScenePlugin through the annotation and declares that
 * it needs the device and geo-fence plugins. It then exposes the shared SceneService.
 */
package com.calverex.smart.scene.lib

import android.app.Application

import com.calverex.sdk.core.AbstractComponentService
import com.calverex.smart.components.annotation.ThingComponentsService
import com.calverex.smart.interior.api.IThingDevicePlugin
import com.calverex.smart.interior.api.IThingGeoFencePlugin
import com.calverex.smart.scene.api.ISceneService
import com.calverex.smart.scene.api.IThingNewScenePlugin

@ThingComponentsService(IThingNewScenePlugin::class)
class ThingNewScenePlugin : AbstractComponentService(), IThingNewScenePlugin {
    /**
     * Nothing is set up here; SceneService needs no initialisation from this plugin.
     */
    override fun init(application: Application?) {

    }

    override fun dependencies() {
        dependsOn(IThingDevicePlugin::class.java)
        dependsOn(IThingGeoFencePlugin::class.java)
    }

    override fun sceneServiceInstance(): ISceneService {
        return SceneService
    }
}
