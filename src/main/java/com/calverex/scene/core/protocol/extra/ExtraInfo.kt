/*
 * Base holder whose mutable extra map subclasses fill with protocol key-value entries.
 */
package com.calverex.scene.core.protocol.extra

abstract class ExtraInfo {
    var extra: MutableMap<String, Any> = mutableMapOf()
}
