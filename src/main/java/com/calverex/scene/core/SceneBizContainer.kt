/*
 * Casts a holder's container to the reified type T, or returns null.
 */
@file:JvmName("ISceneBizContainerKt")

package com.calverex.scene.core

inline fun <reified T : ISceneBizContainer> ContainerHolder.getSceneBizContainer(): T? {
    return if (container is T) container as T else null
}
