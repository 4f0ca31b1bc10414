/*
 * Turns a linkage rule into one manual run and folds the outcome into the plug-in's two-valued
 * status: the rule's SceneAction items go to ExecuteScene, which is handed executeOnCloud as its
 * cloud path.
 */
package com.calverex.smart.scene.execute

import com.calverex.scene.core.execute.interface_.ISceneExecute
import com.calverex.scene.core.execute.model.PlugSceneExecuteStatus
import com.calverex.scene.core.model.ILinkageRule
import com.calverex.smart.scene.execute.DeviceUtil.sceneService
import com.calverex.smart.scene.execute.model.ExecuteScene
import com.calverex.smart.scene.execute.model.ExecuteStatus
import com.calverex.smart.scene.model.NormalScene
import com.calverex.smart.scene.model.action.SceneAction
import com.calverex.smart.sdk.api.IResultCallback
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlin.coroutines.resume

/**
 * The SDK's manual execution, for the app to plug in (PlugSceneExecute.instance.setUp): the
 * rule's actions run through ExecuteScene (pre-checks, local, gateway or cloud), the cloud
 * through the scene service.
 */
object ManualSceneExecute : ISceneExecute {

    override suspend fun executeManual(rule: ILinkageRule): PlugSceneExecuteStatus {
        val scene = rule as? NormalScene
        val actions = rule.actions().orEmpty().filterIsInstance<SceneAction>()
        // A null rule id becomes an empty id, and a rule that is not a NormalScene passes null for
        // both the local-scene flag and the gateway id.
        val status = ExecuteScene(rule.id() ?: "", actions, scene?.isNewLocalScene, scene?.gwId)
            .execute { sceneId, _ -> executeOnCloud(sceneId) }
        return when (status) {
            // Only these two statuses count as success; every other ExecuteStatus,
            // EXECUTE_EXCEPTION from the cloud included, maps to FAILURE.
            ExecuteStatus.EXECUTE_CAN_DO, ExecuteStatus.EXECUTE_PUSH_COMPLETE -> PlugSceneExecuteStatus.SUCCESS
            else -> PlugSceneExecuteStatus.FAILURE
        }
    }

    /**
     * Suspends until the scene service calls back; a cloud failure resumes with EXECUTE_EXCEPTION,
     * and its code and message are dropped.
     */
    private suspend fun executeOnCloud(sceneId: String): ExecuteStatus =
        suspendCancellableCoroutine { continuation ->
            sceneService.executeService().executeSceneOnCloud(sceneId, object : IResultCallback {
                override fun onError(code: String?, error: String?) {
                    continuation.resume(ExecuteStatus.EXECUTE_EXCEPTION)
                }

                override fun onSuccess() {
                    continuation.resume(ExecuteStatus.EXECUTE_PUSH_COMPLETE)
                }
            })
        }
}
