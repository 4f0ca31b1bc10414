/*
 * Holds scene and device identifiers and a list of codes; every field is nullable, and the class
 * is Serializable.
 */
package com.calverex.smart.scene.model.rn

import java.io.Serializable

data class WithoutGatewayParamBean(
    val localId: String?,
    val id: Int?,
    val categoryCode: String?,
    val codes: List<String>?,
    val devId: String?,
    val sceneId: String?
) : Serializable
