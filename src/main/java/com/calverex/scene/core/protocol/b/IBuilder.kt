package com.calverex.scene.core.protocol.b

/**
 * Builds a scene bean (an action or a condition) from the values it was given.
 */
interface IBuilder {

    /**
     * Returns Any; what the result actually is depends on the builder.
     */
    fun build(): Any
}
