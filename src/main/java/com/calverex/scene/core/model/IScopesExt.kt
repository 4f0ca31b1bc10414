package com.calverex.scene.core.model

/**
 * A wrapped scene bean that carries an extension bean of type T beside the protocol fields.
 */
interface IScopesExt<T> {

    /**
     * The result's nullability follows whatever type T is declared as.
     */
    fun scopesExtBean(): T
}
