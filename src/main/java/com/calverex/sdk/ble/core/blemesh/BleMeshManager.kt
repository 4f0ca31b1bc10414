/*
 * Holds the single current BLE mesh bean and a nid byte derived from its app key. createBleMesh
 * asks BleMeshBusiness to create a mesh, and CreateMeshCallback sends the result back through
 * updateBleMeshBean.
 */
package com.calverex.sdk.ble.core.blemesh

import android.text.TextUtils
import com.calverex.sdk.bluetooth.BleMeshBusiness
import com.calverex.sdk.bluetooth.MeshKeyUtils
import com.calverex.smart.android.blemesh.ble.IBleMeshManager
import com.calverex.smart.android.common.utils.AESECBUtil
import com.calverex.smart.android.common.utils.L
import com.calverex.smart.home.sdk.callback.IThingResultCallback
import com.calverex.smart.sdk.bean.BleMeshBean

object BleMeshManager : IBleMeshManager {
    private val TAG = "BleMeshManager"

    var bleMeshBean: BleMeshBean? = null
    /**
     * First byte of the AES-ECB encryption of a fixed string under the app key. It stays 0 until
     * an app key is processed and keeps its old value if the calculation throws.
     */
    var nid: Byte = 0

    private val business: BleMeshBusiness by lazy { BleMeshBusiness() }

    private fun calculateNid(appkey: String?) {
        if (appkey == null || TextUtils.isEmpty(appkey)) {
            return
        }
        try {
            val input: ByteArray = "net_id_calculate".toByteArray(Charsets.UTF_8)
            val result: ByteArray = AESECBUtil.encrypt(input, MeshKeyUtils.keyToBytes(appkey))
            nid = result[0]
            L.i(TAG, "calculateNid, nid:" + nid)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun createBleMesh(bleMeshId: Long, callback: IThingResultCallback<BleMeshBean>?) {
        business.createBleMesh(bleMeshId, CreateMeshCallback(callback))
    }

    override fun getBleMeshBean(bleMeshId: String?): BleMeshBean? {
        // A null id matches only when no bean is held, and then the result is null anyway.
        if (bleMeshId == bleMeshBean?.meshId) {
            return bleMeshBean
        }
        return null
    }

    override fun updateBleMeshBean(bleMeshBeans: List<BleMeshBean>?) {
        this.updateBleMeshBean(bleMeshBeans, false)
    }

    /**
     * Only the first element is used. An empty or null list leaves the old bean and nid in place.
     * A null first element clears the bean but keeps the previous nid.
     */
    internal fun updateBleMeshBean(bleMeshBeans: List<BleMeshBean?>?, isCreate: Boolean) {
        L.i(TAG, "updateBleMeshBean, isUpdateByCreate:" + isCreate)
        if (bleMeshBeans.isNullOrEmpty()) {
            L.e(TAG, "updateBleMeshBean error , the bleMeshBeans is empty")
        } else {
            bleMeshBean=bleMeshBeans[0]
            bleMeshBean?.let {
                L.i(TAG, "updateBleMeshBean, meshId:" + it.meshId)
                if (!TextUtils.isEmpty(it.appKey)) {
                    calculateNid(it.appKey)
                }
            }
        }
    }
}
