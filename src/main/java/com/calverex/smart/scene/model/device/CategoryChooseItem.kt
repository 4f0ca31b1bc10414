/*
 * Immutable category entry with its name, id and a chosen flag.
 */
package com.calverex.smart.scene.model.device

data class CategoryChooseItem(
    val categoryName: String,
    val categoryId: String,
    val choose: Boolean
)
