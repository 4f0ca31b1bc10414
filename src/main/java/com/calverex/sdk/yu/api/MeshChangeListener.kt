/*
 * Listener with one method that receives a SigMeshBean and one that takes no arguments.
 */
package com.calverex.sdk.yu.api

import com.calverex.smart.sdk.bean.SigMeshBean

interface MeshChangeListener {
    fun onMeshChanged(meshBean: SigMeshBean)
    fun changeMesh()
}
