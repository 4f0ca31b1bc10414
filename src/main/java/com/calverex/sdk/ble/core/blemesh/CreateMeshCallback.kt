/*
 * Relays the result of a create-mesh request. On success it stores the new bean as
 * BleMeshManager's current mesh before passing it on; on failure it passes the response's error
 * code and message to the caller.
 */
package com.calverex.sdk.ble.core.blemesh

import com.calverex.smart.android.common.utils.L
import com.calverex.smart.android.network.Business
import com.calverex.smart.android.network.http.BusinessResponse
import com.calverex.smart.home.sdk.callback.IThingResultCallback
import com.calverex.smart.sdk.bean.BleMeshBean
import java.util.Collections

class CreateMeshCallback(private val callback: IThingResultCallback<BleMeshBean>?) :
    Business.ResultListener<BleMeshBean> {
    override fun onFailure(
        bizResponse: BusinessResponse?,
        bizResult: BleMeshBean?,
        apiName: String?
    ) {
        L.e(
            "BleMeshManager",
            "createBleMesh, errorCode:" + bizResponse?.errorCode + ",errorMsg:" + bizResponse?.errorMsg
        )
        callback?.onError(bizResponse?.errorCode, bizResponse?.errorMsg)
    }

    override fun onSuccess(bizResponse: BusinessResponse?, bizResult: BleMeshBean?, apiName: String?) {
        // Stored before the caller is told, so BleMeshManager already holds the new mesh inside
        // the caller's onSuccess.
        BleMeshManager.updateBleMeshBean(Collections.singletonList(bizResult), true)
        callback?.onSuccess(bizResult)
    }

}
