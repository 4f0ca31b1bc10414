/*
 * Registers five action creators and five condition creators, each set in its own CreatorFactory.
 * A factory indexes its creators by the string that their type() returns, so a lookup by type key
 * gives the matching creator, or null for an unknown key.
 */
package com.calverex.scene.core.protocol.factory

import com.calverex.scene.core.protocol.c.IActionCreator
import com.calverex.scene.core.protocol.c.IConditionCreator
import com.calverex.scene.core.protocol.c.usualimpl.DelayActionCreator
import com.calverex.scene.core.protocol.c.usualimpl.DeviceActionCreator
import com.calverex.scene.core.protocol.c.usualimpl.DeviceConditionCreator
import com.calverex.scene.core.protocol.c.usualimpl.DeviceGroupActionCreator
import com.calverex.scene.core.protocol.c.usualimpl.GeofenceConditionCreator
import com.calverex.scene.core.protocol.c.usualimpl.LinkageRuleActionCreator
import com.calverex.scene.core.protocol.c.usualimpl.NotifyActionCreator
import com.calverex.scene.core.protocol.c.usualimpl.SunRiseSetConditionCreator
import com.calverex.scene.core.protocol.c.usualimpl.TimingConditionCreator
import com.calverex.scene.core.protocol.c.usualimpl.WeatherConditionCreator

/**
 * The action and condition creators, each found by its type() key ("delay", "meteorology", ...).
 */
class LinkageRuleFactory {

    val actionFactory = CreatorFactory(
        listOf<IActionCreator>(
            DelayActionCreator(), DeviceActionCreator(), DeviceGroupActionCreator(),
            LinkageRuleActionCreator(), NotifyActionCreator()
        )
    ) { it.type() }

    val conditionFactory = CreatorFactory(
        listOf<IConditionCreator>(
            DeviceConditionCreator(), GeofenceConditionCreator(), SunRiseSetConditionCreator(),
            TimingConditionCreator(), WeatherConditionCreator()
        )
    ) { it.type() }

    /**
     * Generic over the creator type; the type lambda reads each creator's key once at
     * construction, and the map is fixed from then on.
     */
    class CreatorFactory<C>(creators: List<C>, type: (C) -> String) {
        /**
         * associateBy keeps the last creator when two share a type key, so a later duplicate
         * shadows the earlier one; each lookup is a single map get.
         */
        private val byType = creators.associateBy(type)

        /** The creator registered for [type], or null for an unknown type. */
        fun getByType(type: String): C? = byType[type]
    }
}
