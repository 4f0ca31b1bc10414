/*
 * Acts as the single entry point to the scene module: each accessor returns a shared sub-service
 * object instead of building a new one, so repeated calls reach the same state. The three flow
 * methods hand scene and recommendation update streams over to MqttSubscribeUtil. onDestroy then
 * tears the sub-services down through the same accessors.
 */
package com.calverex.smart.scene.lib

import com.calverex.smart.scene.api.ISceneService
import com.calverex.smart.scene.api.service.IActionService
import com.calverex.smart.scene.api.service.IAtopUrlConfig
import com.calverex.smart.scene.api.service.IBaseService
import com.calverex.smart.scene.api.service.IConditionService
import com.calverex.smart.scene.api.service.IDeviceService
import com.calverex.smart.scene.api.service.IExecuteService
import com.calverex.smart.scene.api.service.IExtService
import com.calverex.smart.scene.api.service.ILogService
import com.calverex.smart.scene.api.service.IRecommendService
import com.calverex.smart.scene.lib.service.SceneAtopUrlConfig
import com.calverex.smart.scene.lib.service.action.ActionService
import com.calverex.smart.scene.lib.service.base.BaseService
import com.calverex.smart.scene.lib.service.condition.ConditionService
import com.calverex.smart.scene.lib.service.device.DeviceService
import com.calverex.smart.scene.lib.service.execute.ExecuteService
import com.calverex.smart.scene.lib.service.ext.ExtService
import com.calverex.smart.scene.lib.service.log.LogService
import com.calverex.smart.scene.lib.service.recommend.RecommendService
import com.calverex.smart.scene.lib.util.MqttSubscribeUtil
import com.calverex.smart.scene.model.home.RecommendSceneUpdateModel
import com.calverex.smart.scene.model.home.SceneChangeV1
import com.calverex.smart.scene.model.home.SceneUpdateModel

import kotlinx.coroutines.flow.Flow

object SceneService : ISceneService {

    override fun baseService(): IBaseService {
        return BaseService
    }

    override fun deviceService(): IDeviceService {
        return DeviceService
    }

    override fun conditionService(): IConditionService {
        return ConditionService
    }

    override fun actionService(): IActionService {
        return ActionService
    }

    override fun loadRecommendSceneUpdateFlow(): Flow<RecommendSceneUpdateModel> {
        return MqttSubscribeUtil.loadRecommendSceneUpdate()
    }

    override fun loadSceneUpdateFlow(): Flow<SceneUpdateModel> {
        return MqttSubscribeUtil.loadSceneUpdate()
    }

    override fun loadSceneChangeFlow(): Flow<SceneChangeV1> {
        // Passes the instance from executeService(), so the scene-change flow and callers of
        // executeService() work with the same execute service.
        return MqttSubscribeUtil.loadSceneChange(executeService())
    }

    override fun logService(): ILogService {
        return LogService
    }

    override fun executeService(): IExecuteService {
        return ExecuteService
    }

    override fun recommendService(): IRecommendService {
        return RecommendService
    }

    /**
     * This config object has no onDestroy call in the teardown below.
     */
    override fun atopUrlConfig(): IAtopUrlConfig {
        return SceneAtopUrlConfig
    }

    override fun extService(): IExtService {
        return ExtService
    }

    /**
     * Runs device, condition, action, recommend, base, log, execute and ext teardown in that
     * order. The accessors return shared objects, so any later call to an accessor gets a service
     * that has already been destroyed.
     */
    override fun onDestroy() {
        deviceService().onDestroy()
        conditionService().onDestroy()
        actionService().onDestroy()
        recommendService().onDestroy()
        baseService().onDestroy()
        logService().onDestroy()
        executeService().onDestroy()
        extService().onDestroy()
    }
}
