package com.calverex.smart.scene.model.constant

/** A condition that triggers the rule (as opposed to one that only holds). */
const val CONDITION_STYLE_TRIGGER = 1
