/*
 * Fetches action-related data for scenes, and each result is delivered through a nullable
 * IResultCallback rather than returned.
 */
package com.calverex.smart.scene.api.service

import com.calverex.smart.scene.api.IResultCallback
import com.calverex.smart.scene.model.action.LinkLightScene
import com.calverex.smart.scene.model.action.SMSServiceInfo
import com.calverex.smart.scene.model.action.ServiceInfo
import com.calverex.smart.scene.model.action.ServiceLeftTime
import com.calverex.smart.scene.model.action.VoiceServiceInfo
import com.calverex.smart.scene.model.ext.ExtendItem

interface IActionService {
    fun getActionsExtendList(relationId: Long, callback: IResultCallback<List<ExtendItem>>?)
    fun getAddServiceAll(callback: IResultCallback<List<ServiceInfo>>?)
    /**
     * Unlike the other lookups, this one delivers a concrete ArrayList, so implementations must
     * build that type.
     */
    fun getLinkShowLightScene(relationId: Long, callback: IResultCallback<ArrayList<LinkLightScene>>?)
    fun getSupportSecurity(callback: IResultCallback<Boolean>?)
    /**
     * Mobile and SMS info are looked up per sceneId, while the matching left-times calls take no
     * scene argument and so are not scoped to one scene.
     */
    fun getMobileInfo(sceneId: String, callback: IResultCallback<VoiceServiceInfo>?)
    fun getMobileLeftTimes(callback: IResultCallback<ServiceLeftTime>?)
    fun getSMSInfo(sceneId: String, callback: IResultCallback<SMSServiceInfo>?)
    fun getSMSLeftTimes(callback: IResultCallback<ServiceLeftTime>?)
    fun onDestroy()
}
