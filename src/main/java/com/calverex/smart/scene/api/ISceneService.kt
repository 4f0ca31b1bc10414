/*
 * Gathers the scene feature behind one entry point. Each accessor hands out one sub-service per
 * area, such as the string-pair request configuration, basic scene operations or actions. Three
 * Flow accessors expose the scene update, scene change and recommended-scene update streams.
 */
package com.calverex.smart.scene.api

import com.calverex.smart.scene.api.service.IActionService
import com.calverex.smart.scene.api.service.IAtopUrlConfig
import com.calverex.smart.scene.api.service.IBaseService
import com.calverex.smart.scene.api.service.IConditionService
import com.calverex.smart.scene.api.service.IDeviceService
import com.calverex.smart.scene.api.service.IExecuteService
import com.calverex.smart.scene.api.service.IExtService
import com.calverex.smart.scene.api.service.ILogService
import com.calverex.smart.scene.api.service.IRecommendService
import com.calverex.smart.scene.model.home.RecommendSceneUpdateModel
import com.calverex.smart.scene.model.home.SceneChangeV1
import com.calverex.smart.scene.model.home.SceneUpdateModel
import kotlinx.coroutines.flow.Flow

interface ISceneService {
    fun atopUrlConfig(): IAtopUrlConfig
    fun baseService(): IBaseService
    fun conditionService(): IConditionService
    fun actionService(): IActionService
    fun extService(): IExtService
    fun executeService(): IExecuteService
    fun logService(): ILogService
    fun recommendService(): IRecommendService
    fun deviceService(): IDeviceService
    /**
     * onDestroy is also declared on sub-services such as IActionService and IBaseService; whether
     * this call reaches them is left to the implementation.
     */
    fun onDestroy()
    /**
     * These return Flow values, so consumers collect them from a coroutine and receive nothing
     * before collection starts.
     */
    fun loadSceneUpdateFlow(): Flow<SceneUpdateModel>
    fun loadSceneChangeFlow(): Flow<SceneChangeV1>
    fun loadRecommendSceneUpdateFlow(): Flow<RecommendSceneUpdateModel>
}
