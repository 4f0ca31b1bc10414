/*
 * A scene context that returns, unchanged, the environment code, the input bundle, the output flag
 * and the container it was built with.
 */
package com.calverex.scene.core

import android.content.Context
import android.os.Bundle

open class ThingSceneContext(
    val ctx: Context,
    private val env: Int,
    private val bundle: Bundle?,
    override val needOutputs: Boolean,
    override val container: ISceneBizContainer
) : ContainerHolder, ISceneContext {

    override fun env(): Int {
        return env
    }

    override fun inputs(): Bundle? {
        return bundle
    }

}
