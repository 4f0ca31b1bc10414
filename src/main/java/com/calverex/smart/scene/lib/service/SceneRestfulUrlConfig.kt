package com.calverex.smart.scene.lib.service

import com.calverex.smart.scene.api.service.IRestfulUrlConfig

/**
 * 智能场景的 fusion 接口路径配置
 */
object SceneRestfulUrlConfig: IRestfulUrlConfig {

    /**
     * The first element is the path and the second is the version prefix; callers concatenate them
     * in reverse order. Replacing the pair affects every later request, since this object is a
     * process-wide singleton.
     */
    override var getHomeSceneAllByType: Pair<String, String> = Pair("/m/scene/homepage/rule/list", "/v1.0")
}
