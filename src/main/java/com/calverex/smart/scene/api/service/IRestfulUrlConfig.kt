package com.calverex.smart.scene.api.service

/**
 * Its only property is mutable.
 */
interface IRestfulUrlConfig {
    var getHomeSceneAllByType: Pair<String, String>
}
