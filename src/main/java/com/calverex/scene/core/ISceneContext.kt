/*
 * Supplies an integer environment code, optional Bundle inputs, and an outputs-needed flag.
 */
package com.calverex.scene.core

import android.os.Bundle

interface ISceneContext {

    val needOutputs: Boolean

    fun env(): Int

    fun inputs(): Bundle?
}
