package com.calverex.scene.core

/**
 * A business container that a scene context carries for its pages.
 */
interface ISceneBizContainer
