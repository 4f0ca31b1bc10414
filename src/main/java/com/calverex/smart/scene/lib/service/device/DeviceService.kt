/*
 * Exposes the scene device queries as a singleton that hands each request to one shared
 * SceneBusiness instance and turns its Business.ResultListener replies into IResultCallback calls.
 * Every asynchronous method builds an anonymous listener. On success it passes the result on, or
 * for the device variants it first maps each returned id through DeviceUtil. On failure it
 * forwards the response's errorCode and errorMsg. Most lookups come in pairs (devices versus ids)
 * that send the same SceneBusiness request and differ only in that mapping, and no call depends on
 * another having run first.
 */
package com.calverex.smart.scene.lib.service.device

import com.calverex.smart.android.network.Business
import com.calverex.smart.android.network.http.BusinessResponse
import com.calverex.smart.scene.api.IResultCallback
import com.calverex.smart.scene.api.service.IDeviceService
import com.calverex.smart.scene.lib.service.SceneBusiness
import com.calverex.smart.scene.lib.util.DeviceUtil
import com.calverex.smart.scene.model.condition.ConditionItemDetail
import com.calverex.smart.scene.model.device.ActionDeviceDataPointList
import com.calverex.smart.scene.model.device.ActionDeviceGroup
import com.calverex.smart.scene.model.device.ActionDeviceGroupId
import com.calverex.smart.scene.model.device.FaceDeviceMember
import com.calverex.smart.scene.model.device.StandardSceneInfo
import com.calverex.smart.sdk.bean.DeviceBean

object DeviceService: IDeviceService {

    /**
     * Created once when the object is first used and shared by every call for the life of the
     * process, so any state SceneBusiness keeps between requests, such as the map read by
     * getCategoryDeviceGroups, is common to all callers.
     */
    private val deviceBusiness = SceneBusiness()

    override fun getActionDeviceAll(
        relationId: Long,
        callback: IResultCallback<ActionDeviceGroup>?
    ) {
        // The request is sent even when callback is null; the reply is then just dropped, because
        // every callback use below goes through a safe call.
        deviceBusiness.getActionDeviceAll(relationId, object : Business.ResultListener<ActionDeviceGroupId>{
            override fun onSuccess(
                bizResponse: BusinessResponse?,
                bizResult: ActionDeviceGroupId?,
                apiName: String?
            ) {
                // Both id lists are resolved inside onSuccess, so the lookups reflect DeviceUtil's
                // state when the reply arrives, not when the request was made. A null bizResult
                // still counts as success and yields an ActionDeviceGroup whose three fields are
                // all null. A reply with two device ids and no groupIds gives a two-element device
                // list, in the same order, and a null group list.
                callback?.onSuccess(ActionDeviceGroup(
                    bizResult?.deviceIds?.map { DeviceUtil.getDevice(it) },
                    bizResult?.groupIds?.map { DeviceUtil.getGroupDevice(it) },
                    bizResult?.exts
                ))
            }

            override fun onFailure(
                bizResponse: BusinessResponse?,
                bizResult: ActionDeviceGroupId?,
                apiName: String?
            ) {
                // Any bizResult delivered with a failure is discarded. If bizResponse itself is
                // null, onError gets null for both the code and the message, so callers must
                // accept nulls there.
                callback?.onError(bizResponse?.errorCode, bizResponse?.errorMsg)
            }

        })
    }

    override fun getActionDeviceDpAll(
        deviceId: String,
        callback: IResultCallback<List<ActionDeviceDataPointList?>?>?
    ) {
        // Returns the data point lists of one device unchanged. There is no id-to-device mapping
        // step, unlike getActionDeviceAll.
        deviceBusiness.getActionDeviceDpAll(deviceId, object : Business.ResultListener<ArrayList<ActionDeviceDataPointList>>{
            override fun onSuccess(
                bizResponse: BusinessResponse?,
                bizResult: ArrayList<ActionDeviceDataPointList>?,
                apiName: String?
            ) {
                // The ArrayList from the listener is handed on as the List the callback expects,
                // with no copy. The callback may therefore receive null, and null is passed
                // through rather than treated as an error.
                callback?.onSuccess(bizResult)
            }

            override fun onFailure(
                bizResponse: BusinessResponse?,
                bizResult: ArrayList<ActionDeviceDataPointList>?,
                apiName: String?
            ) {
                callback?.onError(bizResponse?.errorCode, bizResponse?.errorMsg)
            }

        })
    }

    override fun getActionDeviceIdAll(
        relationId: Long,
        callback: IResultCallback<ActionDeviceGroupId?>?
    ) {
        // Sends the same SceneBusiness request as getActionDeviceAll but returns the raw
        // ActionDeviceGroupId. Callers that need DeviceBean objects and group devices should use
        // getActionDeviceAll, which does the DeviceUtil lookups.
        deviceBusiness.getActionDeviceAll(relationId, object : Business.ResultListener<ActionDeviceGroupId>{
            override fun onSuccess(
                bizResponse: BusinessResponse?,
                bizResult: ActionDeviceGroupId?,
                apiName: String?
            ) {
                callback?.onSuccess(bizResult)
            }

            override fun onFailure(
                bizResponse: BusinessResponse?,
                bizResult: ActionDeviceGroupId?,
                apiName: String?
            ) {
                callback?.onError(bizResponse?.errorCode, bizResponse?.errorMsg)
            }
        })
    }

    override fun getActionFunctionAll(
        relationId: Long,
        devId: String?,
        groupId: String?,
        callback: IResultCallback<List<ActionDeviceDataPointList?>?>?
    ) {
        // devId and groupId are both nullable and are forwarded unchanged. Nothing here checks
        // that exactly one of them is set, so whichever combination the caller passes reaches
        // SceneBusiness as is.
        deviceBusiness.getActionFunctionAll(relationId, devId, groupId, object : Business.ResultListener<ArrayList<ActionDeviceDataPointList>>{
            override fun onSuccess(
                bizResponse: BusinessResponse?,
                bizResult: ArrayList<ActionDeviceDataPointList>?,
                apiName: String?
            ) {
                callback?.onSuccess(bizResult)
            }

            override fun onFailure(
                bizResponse: BusinessResponse?,
                bizResult: ArrayList<ActionDeviceDataPointList>?,
                apiName: String?
            ) {
                callback?.onError(bizResponse?.errorCode, bizResponse?.errorMsg)
            }

        })
    }

    override fun getActionGroupDeviceDpAll(
        groupDeviceId: String,
        callback: IResultCallback<List<ActionDeviceDataPointList?>?>?
    ) {
        // The group-device counterpart of getActionDeviceDpAll. It takes a group device id and
        // returns the same ActionDeviceDataPointList shape through the same pass-through listener.
        deviceBusiness.getActionGroupDeviceDpAll(groupDeviceId, object : Business.ResultListener<ArrayList<ActionDeviceDataPointList>>{
            override fun onSuccess(
                bizResponse: BusinessResponse?,
                bizResult: ArrayList<ActionDeviceDataPointList>?,
                apiName: String?
            ) {
                callback?.onSuccess(bizResult)
            }

            override fun onFailure(
                bizResponse: BusinessResponse?,
                bizResult: ArrayList<ActionDeviceDataPointList>?,
                apiName: String?
            ) {
                callback?.onError(bizResponse?.errorCode, bizResponse?.errorMsg)
            }

        })
    }

    override fun getCategoryDeviceGroups(): Map<String, Set<String>> {
        // The only synchronous method. It returns the map SceneBusiness holds at the moment of the
        // call and issues no request, so its contents depend on whatever earlier SceneBusiness
        // work has filled it.
        return deviceBusiness.getCategoryId2DeviceGroups()
    }

    override fun getConditionDeviceAll(
        relationId: Long,
        callback: IResultCallback<List<DeviceBean?>?>?
    ) {
        // Naming the listener argument skips the middle parameter that getStatusConditionDeviceAll
        // sets to "statusCondition". Kotlin only allows this when that parameter has a default, so
        // the default value is what gets sent here.
        deviceBusiness.getConditionDeviceAll(relationId, listener = object : Business.ResultListener<ArrayList<String>>{
            override fun onSuccess(
                bizResponse: BusinessResponse?,
                bizResult: ArrayList<String>?,
                apiName: String?
            ) {
                // One DeviceUtil.getDevice lookup is made per returned id, so three ids give a
                // three-element list in the server's order. A null id list becomes
                // onSuccess(null), not onError.
                callback?.onSuccess(bizResult?.map { DeviceUtil.getDevice(it) })
            }

            override fun onFailure(
                bizResponse: BusinessResponse?,
                bizResult: ArrayList<String>?,
                apiName: String?
            ) {
                callback?.onError(bizResponse?.errorCode, bizResponse?.errorMsg)
            }

        })
    }

    override fun getConditionDeviceDpAll(
        deviceId: String,
        callback: IResultCallback<List<ConditionItemDetail?>?>?
    ) {
        // Asks for one device's condition data points by device id alone.
        // getConditionDeviceDpAllWithStruct is the variant that also sends a relationId.
        deviceBusiness.getConditionDeviceDpAll(deviceId, object: Business.ResultListener<ArrayList<ConditionItemDetail>>{
            override fun onSuccess(
                bizResponse: BusinessResponse?,
                bizResult: ArrayList<ConditionItemDetail>?,
                apiName: String?
            ) {
                callback?.onSuccess(bizResult)
            }

            override fun onFailure(
                bizResponse: BusinessResponse?,
                bizResult: ArrayList<ConditionItemDetail>?,
                apiName: String?
            ) {
                callback?.onError(bizResponse?.errorCode, bizResponse?.errorMsg)
            }

        })
    }

    override fun getConditionDeviceDpAllWithStruct(
        relationId: Long,
        deviceId: String,
        callback: IResultCallback<List<ConditionItemDetail?>?>?
    ) {
        // Same result type as getConditionDeviceDpAll, but relationId is sent along with deviceId.
        // The ConditionItemDetail list is passed on without change.
        deviceBusiness.getConditionDeviceDpAllWithStruct(relationId, deviceId, object : Business.ResultListener<ArrayList<ConditionItemDetail>> {
            override fun onSuccess(
                bizResponse: BusinessResponse?,
                bizResult: ArrayList<ConditionItemDetail>?,
                apiName: String?
            ) {
                callback?.onSuccess(bizResult)
            }

            override fun onFailure(
                bizResponse: BusinessResponse?,
                bizResult: ArrayList<ConditionItemDetail>?,
                apiName: String?
            ) {
                callback?.onError(bizResponse?.errorCode, bizResponse?.errorMsg)
            }

        })
    }

    override fun getConditionDeviceIdAll(
        relationId: Long,
        callback: IResultCallback<List<String?>?>?
    ) {
        // Sends the same request as getConditionDeviceAll, again with the middle parameter left at
        // its default. It returns the id strings without DeviceUtil lookups.
        deviceBusiness.getConditionDeviceAll(relationId, listener = object : Business.ResultListener<ArrayList<String>>{
            override fun onSuccess(
                bizResponse: BusinessResponse?,
                bizResult: ArrayList<String>?,
                apiName: String?
            ) {
                callback?.onSuccess(bizResult)
            }

            override fun onFailure(
                bizResponse: BusinessResponse?,
                bizResult: ArrayList<String>?,
                apiName: String?
            ) {
                callback?.onError(bizResponse?.errorCode, bizResponse?.errorMsg)
            }

        })
    }

    override fun getFaceDeviceAll(
        relationId: Long,
        callback: IResultCallback<List<DeviceBean?>?>?
    ) {
        // 9 selects face devices
        deviceBusiness.getLockOrFaceDeviceAll(relationId, 9, object : Business.ResultListener<ArrayList<String>>{
            override fun onSuccess(
                bizResponse: BusinessResponse?,
                bizResult: ArrayList<String>?,
                apiName: String?
            ) {
                // Each face device id is resolved through DeviceUtil.getDevice in the order
                // received. A null id list reaches the callback as a null success.
                callback?.onSuccess(bizResult?.map { DeviceUtil.getDevice(it) })
            }

            override fun onFailure(
                bizResponse: BusinessResponse?,
                bizResult: ArrayList<String>?,
                apiName: String?
            ) {
                callback?.onError(bizResponse?.errorCode, bizResponse?.errorMsg)
            }

        })
    }

    override fun getFaceDeviceIdAll(
        relationId: Long,
        callback: IResultCallback<List<String?>?>?
    ) {
        // Uses the same selector value 9 as getFaceDeviceAll, so both methods query the same
        // device set. This one returns the ids instead of DeviceBean objects.
        deviceBusiness.getLockOrFaceDeviceAll(relationId, 9, object : Business.ResultListener<ArrayList<String>>{
            override fun onSuccess(
                bizResponse: BusinessResponse?,
                bizResult: ArrayList<String>?,
                apiName: String?
            ) {
                callback?.onSuccess(bizResult)
            }

            override fun onFailure(
                bizResponse: BusinessResponse?,
                bizResult: ArrayList<String>?,
                apiName: String?
            ) {
                callback?.onError(bizResponse?.errorCode, bizResponse?.errorMsg)
            }

        })
    }

    override fun getFaceMemberAll(
        relationId: Long,
        callback: IResultCallback<List<FaceDeviceMember?>?>?
    ) {
        // Loads the face members under relationId and passes the FaceDeviceMember list through
        // unchanged, including null.
        deviceBusiness.getFaceMemberAll(relationId, object : Business.ResultListener<ArrayList<FaceDeviceMember>>{
            override fun onSuccess(
                bizResponse: BusinessResponse?,
                bizResult: ArrayList<FaceDeviceMember>?,
                apiName: String?
            ) {
                callback?.onSuccess(bizResult)
            }

            override fun onFailure(
                bizResponse: BusinessResponse?,
                bizResult: ArrayList<FaceDeviceMember>?,
                apiName: String?
            ) {
                callback?.onError(bizResponse?.errorCode, bizResponse?.errorMsg)
            }

        })
    }

    override fun getLockDeviceAll(
        relationId: Long,
        callback: IResultCallback<List<DeviceBean?>?>?
    ) {
        // 11 selects lock devices
        deviceBusiness.getLockOrFaceDeviceAll(relationId, 11, object : Business.ResultListener<ArrayList<String>>{
            override fun onSuccess(
                bizResponse: BusinessResponse?,
                bizResult: ArrayList<String>?,
                apiName: String?
            ) {
                // Same mapping as the face variant. Each lock device id is resolved through
                // DeviceUtil.getDevice, and the list order is preserved.
                callback?.onSuccess(bizResult?.map { DeviceUtil.getDevice(it) })
            }

            override fun onFailure(
                bizResponse: BusinessResponse?,
                bizResult: ArrayList<String>?,
                apiName: String?
            ) {
                callback?.onError(bizResponse?.errorCode, bizResponse?.errorMsg)
            }

        })
    }

    override fun getLockDeviceIdAll(
        relationId: Long,
        callback: IResultCallback<List<String?>?>?
    ) {
        // Uses the same selector value 11 as getLockDeviceAll and returns the raw id strings
        // instead of resolved devices.
        deviceBusiness.getLockOrFaceDeviceAll(relationId, 11, object : Business.ResultListener<ArrayList<String>>{
            override fun onSuccess(
                bizResponse: BusinessResponse?,
                bizResult: ArrayList<String>?,
                apiName: String?
            ) {
                callback?.onSuccess(bizResult)
            }

            override fun onFailure(
                bizResponse: BusinessResponse?,
                bizResult: ArrayList<String>?,
                apiName: String?
            ) {
                callback?.onError(bizResponse?.errorCode, bizResponse?.errorMsg)
            }

        })
    }

    override fun getStandardInfo(
        meshIds: List<String>,
        callback: IResultCallback<List<StandardSceneInfo?>?>?
    ) {
        // meshIds is forwarded without checks, so an empty list still issues a request. Whatever
        // StandardSceneInfo list comes back is passed on without change.
        deviceBusiness.getStandardInfo(meshIds, object : Business.ResultListener<ArrayList<StandardSceneInfo>>{
            override fun onSuccess(
                bizResponse: BusinessResponse?,
                bizResult: ArrayList<StandardSceneInfo>?,
                apiName: String?
            ) {
                callback?.onSuccess(bizResult)
            }

            override fun onFailure(
                bizResponse: BusinessResponse?,
                bizResult: ArrayList<StandardSceneInfo>?,
                apiName: String?
            ) {
                callback?.onError(bizResponse?.errorCode, bizResponse?.errorMsg)
            }

        })
    }

    override fun getStatusConditionDeviceAll(
        relationId: Long,
        callback: IResultCallback<List<DeviceBean?>?>?
    ) {
        // Passes "statusCondition" explicitly where getConditionDeviceAll and
        // getConditionDeviceIdAll leave that parameter at its default. That argument is the only
        // difference between the status-condition queries and the plain condition queries.
        deviceBusiness.getConditionDeviceAll(relationId, "statusCondition", object : Business.ResultListener<ArrayList<String>>{
            override fun onSuccess(
                bizResponse: BusinessResponse?,
                bizResult: ArrayList<String>?,
                apiName: String?
            ) {
                callback?.onSuccess(bizResult?.map { DeviceUtil.getDevice(it) })
            }

            override fun onFailure(
                bizResponse: BusinessResponse?,
                bizResult: ArrayList<String>?,
                apiName: String?
            ) {
                callback?.onError(bizResponse?.errorCode, bizResponse?.errorMsg)
            }

        })
    }

    override fun getStatusConditionDeviceDpAll(
        relationId: String,
        deviceId: String,
        callback: IResultCallback<List<ConditionItemDetail?>?>?
    ) {
        // relationId is a String here, while every other method in this object takes a Long. It is
        // forwarded unchanged to SceneBusiness together with deviceId.
        deviceBusiness.getStatusConditionDeviceDpAll(relationId, deviceId, object : Business.ResultListener<ArrayList<ConditionItemDetail>> {
            override fun onSuccess(
                bizResponse: BusinessResponse?,
                bizResult: ArrayList<ConditionItemDetail>?,
                apiName: String?
            ) {
                callback?.onSuccess(bizResult)
            }

            override fun onFailure(
                bizResponse: BusinessResponse?,
                bizResult: ArrayList<ConditionItemDetail>?,
                apiName: String?
            ) {
                callback?.onError(bizResponse?.errorCode, bizResponse?.errorMsg)
            }

        })
    }

    override fun getStatusConditionDeviceIdAll(
        relationId: Long,
        callback: IResultCallback<List<String?>?>?
    ) {
        // Sends the same request as getStatusConditionDeviceAll, including the "statusCondition"
        // argument, but returns the id strings without resolving them to devices.
        deviceBusiness.getConditionDeviceAll(relationId, "statusCondition", object : Business.ResultListener<ArrayList<String>>{
            override fun onSuccess(
                bizResponse: BusinessResponse?,
                bizResult: ArrayList<String>?,
                apiName: String?
            ) {
                callback?.onSuccess(bizResult)
            }

            override fun onFailure(
                bizResponse: BusinessResponse?,
                bizResult: ArrayList<String>?,
                apiName: String?
            ) {
                callback?.onError(bizResponse?.errorCode, bizResponse?.errorMsg)
            }

        })
    }

    override fun onDestroy() {

    }
}
