/*
 * An action builder that sets nullable executor and extra property maps; each setter returns a
 * builder of the caller's chosen type T.
 */
package com.calverex.scene.core.protocol.b

interface IActionBuilder : IBuilder {

    fun <T : IActionBuilder> setExecutorProperty(executorProperty: Map<String, Any>?): T

    fun <T : IActionBuilder> setExtraProperty(extraProperty: Map<String, Any>?): T
}
