/*
 * Wraps an optional callback so the light-scene list request can report through
 * Business.ResultListener. Failure and success are each forwarded once.
 */
package com.calverex.smart.scene.lib.service.action

import com.calverex.smart.android.network.Business
import com.calverex.smart.android.network.http.BusinessResponse
import com.calverex.smart.scene.api.IResultCallback
import com.calverex.smart.scene.model.action.LinkLightScene

class GetLinkShowLightSceneListener(
    private val callback: IResultCallback<ArrayList<LinkLightScene>>?
) : Business.ResultListener<ArrayList<LinkLightScene>> {
    override fun onFailure(bizResponse: BusinessResponse?, bizResult: ArrayList<LinkLightScene>?, apiName: String?) {
        // Only the response's error fields are forwarded. bizResult and apiName are dropped on
        // failure.
        callback?.onError(bizResponse?.errorCode, bizResponse?.errorMsg)
    }

    override fun onSuccess(bizResponse: BusinessResponse?, bizResult: ArrayList<LinkLightScene>?, apiName: String?) {
        // The list type matches the callback exactly, so the list is passed along as-is, including
        // null.
        callback?.onSuccess(bizResult)
    }
}
