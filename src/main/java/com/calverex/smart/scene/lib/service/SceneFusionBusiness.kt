/*
 * Sends one GET request that lists the home-page scenes of one rule genre for a relation id, with
 * optional paging. The URL, query and header are built here, and the parsed page result goes to
 * the listener. The path comes from the shared SceneRestfulUrlConfig, so replacing that pair
 * changes every later call.
 */
package com.calverex.smart.scene.lib.service

import com.alibaba.fastjson.JSONObject
import com.calverex.smart.android.network.fusion.FusionApiParams
import com.calverex.smart.android.network.fusion.FusionBusiness
import com.calverex.smart.scene.model.FusionPageNormalScenes

/**
 * 智能场景的业务执行类
 */
class SceneFusionBusiness : FusionBusiness() {

    fun getHomeSceneListByType(
        relationId: Long,
        sceneType: Int,
        page: Int?,
        pageSize: Int?,
        listener: ResultListener<FusionPageNormalScenes>,
    ) {
        val config = SceneRestfulUrlConfig.getHomeSceneAllByType
        // The pair is joined version prefix first, then path, so the default pair gives
        // "/v1.0/m/scene/homepage/rule/list".
        val api = FusionApiParams(config.second+config.first)
        api.setHttpMethod("GET")

        val pageQuery = mutableMapOf<String, Any>()

        pageQuery["ruleGenre"] = sceneType
        // A null page or pageSize leaves its key out instead of sending a default. For example,
        // page=2 and pageSize=null sends only ruleGenre and offset=2. The page value is sent
        // unchanged as offset.
        if (page != null) pageQuery["offset"] = page
        if (pageSize != null) pageQuery["limit"] = pageSize

        val body = JSONObject()
        body.put("rulePageQuery", pageQuery)

        api.setQueryParams(body)

        val header = JSONObject()
        header.put("X-gid", relationId)

        api.setHeaderParams(header)


        // The response body is parsed into FusionPageNormalScenes before the listener receives it.
        asyncRequest(api, FusionPageNormalScenes::class.java, listener)
    }

}
