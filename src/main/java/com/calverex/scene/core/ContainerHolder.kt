/*
 * Exposes the scene business container that an implementing object carries.
 */
package com.calverex.scene.core

interface ContainerHolder {

    val container: ISceneBizContainer
}
