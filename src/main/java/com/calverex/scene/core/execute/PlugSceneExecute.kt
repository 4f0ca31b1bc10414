/*
 * Holds one shared instance that passes manual scene execution on to an ISceneExecute registered
 * through setUp. setUp must be called before execute, or execute throws a RuntimeException.
 */
package com.calverex.scene.core.execute

import com.calverex.scene.core.execute.interface_.ISceneExecute
import com.calverex.scene.core.execute.model.PlugSceneExecuteStatus
import com.calverex.scene.core.model.ILinkageRule

class PlugSceneExecute private constructor() {

    companion object {
        val instance: PlugSceneExecute
            get() = SingletonHolder.holder
    }

    object SingletonHolder {
        val holder = PlugSceneExecute()
    }

    /**
     * Each setUp call replaces this.
     */
    private var sceneExecute: ISceneExecute? = null

    suspend fun execute(scene: ILinkageRule): PlugSceneExecuteStatus {
        if (sceneExecute == null) {
            throw RuntimeException("sceneExecute must has a implement")
        }
        // Returns whatever status the registered implementation's executeManual produces.
        return sceneExecute!!.executeManual(scene)
    }

    fun setUp(sceneExecute: ISceneExecute) {
        this.sceneExecute = sceneExecute
    }

}
