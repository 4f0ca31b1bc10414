/*
 * A process-wide facade that implements IActionService by forwarding each call to one
 * SceneBusiness instance. Each call wraps the caller's nullable IResultCallback in a new listener
 * adapter from this package, which relays success or failure. A null callback does not stop the
 * request. The result is simply dropped when it arrives. The only state is the shared business
 * object, and it is created once when the object is first used.
 */
package com.calverex.smart.scene.lib.service.action

import com.calverex.smart.scene.api.IResultCallback
import com.calverex.smart.scene.api.service.IActionService
import com.calverex.smart.scene.lib.service.SceneBusiness
import com.calverex.smart.scene.model.action.LinkLightScene
import com.calverex.smart.scene.model.action.SMSServiceInfo
import com.calverex.smart.scene.model.action.ServiceInfo
import com.calverex.smart.scene.model.action.ServiceLeftTime
import com.calverex.smart.scene.model.action.VoiceServiceInfo
import com.calverex.smart.scene.model.ext.ExtendItem

object ActionService : IActionService {

    /**
     * One instance serves every request made through this singleton for as long as the process
     * runs.
     */
    private val actionBusiness = SceneBusiness()

    /**
     * A fresh listener is created for each request, so results from overlapping calls cannot reach
     * the wrong callback.
     */
    override fun getActionsExtendList(relationId: Long, callback: IResultCallback<List<ExtendItem>>?) {
        actionBusiness.getExtendActions(relationId, GetActionsExtendListListener(callback))
    }

    override fun getAddServiceAll(callback: IResultCallback<List<ServiceInfo>>?) {
        actionBusiness.getAddServiceAll(GetAddServiceAllListener(callback))
    }

    /**
     * The listener is typed on ArrayList here, not List, so the business result reaches the caller
     * as the same list type.
     */
    override fun getLinkShowLightScene(relationId: Long, callback: IResultCallback<ArrayList<LinkLightScene>>?) {
        actionBusiness.getLinkShowLightScene(relationId, GetLinkShowLightSceneListener(callback))
    }

    override fun getMobileInfo(sceneId: String, callback: IResultCallback<VoiceServiceInfo>?) {
        actionBusiness.getMobileInfo(sceneId, GetMobileInfoListener(callback))
    }

    override fun getMobileLeftTimes(callback: IResultCallback<ServiceLeftTime>?) {
        actionBusiness.getMobileLeftTimes(GetMobileLeftTimesListener(callback))
    }

    override fun getSMSInfo(sceneId: String, callback: IResultCallback<SMSServiceInfo>?) {
        actionBusiness.getSMSInfo(sceneId, GetSMSInfoListener(callback))
    }

    override fun getSMSLeftTimes(callback: IResultCallback<ServiceLeftTime>?) {
        actionBusiness.getSMSLeftTimes(GetSMSLeftTimesListener(callback))
    }

    override fun getSupportSecurity(callback: IResultCallback<Boolean>?) {
        // This forwards to getSceneActionSupportSecurity, so the public method name and the
        // business method name differ.
        actionBusiness.getSceneActionSupportSecurity(GetSupportSecurityListener(callback))
    }

    override fun onDestroy() {

    }
}
