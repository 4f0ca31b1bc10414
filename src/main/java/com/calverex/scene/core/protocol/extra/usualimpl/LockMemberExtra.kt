/*
 * Stores the given members string unchanged under the "members" key.
 */
package com.calverex.scene.core.protocol.extra.usualimpl

import com.calverex.scene.core.protocol.extra.ExtraInfo

class LockMemberExtra(
    members: String
):ExtraInfo(){

    init {
        extra["members"] = members
    }

}
