package com.calverex.scene.core.execute.interface_

import com.calverex.scene.core.execute.model.PlugSceneExecuteStatus
import com.calverex.scene.core.model.ILinkageRule

/**
 * Runs a manual scene; the app hands one to PlugSceneExecute.setUp.
 */
interface ISceneExecute {

    /**
     * Suspending, so callers need a coroutine; the outcome is SUCCESS or FAILURE.
     */
    suspend fun executeManual(rule: ILinkageRule): PlugSceneExecuteStatus
}
