package com.calverex.scene.core.protocol.v

/**
 * Checks a built bean; what it answers (null for accepted, or a reason) is the checker's own.
 */
fun interface IChecker<T> {

    /**
     * A fun interface, so a Kotlin lambda can serve as a checker.
     */
    fun check(t: T): Any?
}
