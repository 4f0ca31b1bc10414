/*
 * Builds a rule holding a single map of loops, time and date strings, plus an optional time zone
 * id. The three-argument newInstance omits the time zone.
 */
package com.calverex.scene.core.protocol.expr.usualimpl

import android.text.TextUtils
import com.calverex.scene.core.protocol.expr.Rule

/**
 * Scheduled tasks
 */
class TimerRule private constructor(timeZoneId: String?, loops: String, time: String, date: String) : Rule() {

    init {
        expr.clear()
        HashMap<String, Any?>().also {
            // TextUtils.isEmpty treats null and "" alike, so either one leaves the timeZoneId key
            // out of the map instead of storing it.
            if (!TextUtils.isEmpty(timeZoneId)) {
                it["timeZoneId"] = timeZoneId
            }
            it["loops"] = loops
            it["time"] = time
            it["date"] = date
            expr.add(it)
        }
    }

    companion object {

        fun newInstance(timeZoneId: String?, loops: String, time: String, date: String): TimerRule {
            return TimerRule(timeZoneId, loops, time, date)
        }

        fun newInstance(loops: String, time: String, date: String): TimerRule {
            return TimerRule(null, loops, time, date)
        }
    }
}
