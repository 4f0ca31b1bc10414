package com.calverex.smart.scene.api.service

/**
 * Public, unlike the internal service interfaces, and its only property is mutable.
 */
interface IRestfulUrlConfig {
    var getHomeSceneAllByType: Pair<String, String>
}
