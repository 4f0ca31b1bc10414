/*
 * Logs the result of the group dps upload started by updateGroupDps on the 0x000D group path of
 * DirectConnectControl; both outcomes only log, so a failed upload changes no cached state.
 */
package com.calverex.sdk.ble.core.manager

import com.calverex.smart.android.common.utils.L
import com.calverex.smart.android.network.Business
import com.calverex.smart.android.network.http.BusinessResponse

class GroupDpUpdateListener : Business.ResultListener<Boolean> {
    override fun onFailure(bizResponse: BusinessResponse?, bizResult: Boolean?, apiName: String?) {
        L.e(DirectConnectControl.LOG_TAG, "onFailure:, update group dps failed")
    }

    override fun onSuccess(bizResponse: BusinessResponse?, bizResult: Boolean?, apiName: String?) {
        L.i(DirectConnectControl.LOG_TAG, "onSuccess. update group dps success")
    }
}
