/*
 * Builds a rule whose first element is the list ["$devId","lockRecognition","$allData"], followed
 * by "inRange" and the member ids, which are kept as one string.
 */
package com.calverex.scene.core.protocol.expr.usualimpl

import com.calverex.scene.core.protocol.expr.Rule

/**
 * Lock member rule, matched against the lock recognition data
 */
class LockMemberRule private constructor(memberIds: String) : Rule() {

    init {
        expr.clear()
        expr.add(listOf<String>("\$devId", "lockRecognition", "\$allData"))
        expr.add("inRange")
        expr.add(memberIds)
    }

    companion object {

        fun newInstance(memberIds: String): LockMemberRule {
            return LockMemberRule(memberIds)
        }
    }
}
