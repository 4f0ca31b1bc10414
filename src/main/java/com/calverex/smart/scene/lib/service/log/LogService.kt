package com.calverex.smart.scene.lib.service.log

import com.calverex.smart.android.network.Business
import com.calverex.smart.android.network.http.BusinessResponse
import com.calverex.smart.scene.api.IResultCallback
import com.calverex.smart.scene.api.service.ILogService
import com.calverex.smart.scene.lib.service.SceneBusiness
import com.calverex.smart.scene.model.log.ExecuteLogDetail
import com.calverex.smart.scene.model.log.ExecuteLogList

/**
 * 日志类
 *
 */
object LogService : ILogService {

    /**
     * One SceneBusiness instance serves every log request made through this object.
     */
    private val logBusiness = SceneBusiness()


    /**
     * 设备日志请求
     * @param relationId Long
     * @param deviceId String
     * @param startTime Long
     * @param endTime Long
     * @param size Int
     * @param lastId String?
     * @param lastRecordTime Long?
     * @param callback IResultCallback<ExecuteLogList>
     */
    override fun getDeviceLogAll(
        relationId: Long,
        deviceId: String,
        startTime: Long,
        endTime: Long,
        size: Int,
        lastId: String?,
        lastRecordTime: Long?,
        callback: IResultCallback<ExecuteLogList>?
    ) {
       // Paging is driven by lastId and lastRecordTime from the previous page; both are null for
       // the first page and are forwarded untouched.
       return logBusiness.getDeviceLogAll(relationId,deviceId,startTime,endTime,size,lastId,lastRecordTime,object :Business.ResultListener<ExecuteLogList>{
           override fun onFailure(bizResponse: BusinessResponse?, bizResult: ExecuteLogList?, apiName: String?) {
               // A null response yields a null code and message in onError.
               callback?.onError(bizResponse?.errorCode, bizResponse?.errorMsg)
           }

           override fun onSuccess(bizResponse: BusinessResponse?, bizResult: ExecuteLogList?, apiName: String?) {
               callback?.onSuccess(bizResult)
           }
       })
    }

    /**
     * 自动化执行日志请求
     * @param relationId Long
     * @param startTime Long
     * @param endTime Long
     * @param size Int
     * @param lastId String?
     * @param lastRecordTime Long?
     * @param callback IResultCallback<ExecuteLogList>
     */
    override fun getExecuteLogAll(
        relationId: Long,
        startTime: Long,
        endTime: Long,
        size: Int,
        lastId: String?,
        lastRecordTime: Long?,
        callback: IResultCallback<ExecuteLogList>?
    ) {
        // Same paging contract as the device log: size, lastId and lastRecordTime pass straight
        // through to the request.
        return logBusiness.getExecuteLogAll(relationId, startTime, endTime, size,lastId, lastRecordTime,object :Business.ResultListener<ExecuteLogList>{
            override fun onFailure(
                bizResponse: BusinessResponse?,
                bizResult: ExecuteLogList?,
                apiName: String?
            ) {
                callback?.onError(bizResponse?.errorCode, bizResponse?.errorMsg)
            }

            override fun onSuccess(
                bizResponse: BusinessResponse?,
                bizResult: ExecuteLogList?,
                apiName: String?
            ) {
                callback?.onSuccess(bizResult)
            }
        })
    }

    /**
     * 自动化执行日志详情请求
     * @param relationId Long
     * @param eventId String?
     * @param startTime Long
     * @param endTime Long
     * @param returnType Long
     * @param callback IResultCallback<List<ExecuteLogDetail>>
     */
    override fun getExecuteLogDetail(
        relationId: Long,
        eventId: String?,
        startTime: Long,
        endTime: Long,
        returnType: Long,
        callback: IResultCallback<List<ExecuteLogDetail>>?
    ) {
        // The network layer is typed to ArrayList, but the caller sees List; an ArrayList is a
        // List, so it is handed over without copying.
        return logBusiness.getExecuteLogDetail(relationId, eventId, startTime, endTime, returnType,object :
            Business.ResultListener<ArrayList<ExecuteLogDetail>>{
            override fun onFailure(
                bizResponse: BusinessResponse?,
                bizResult: ArrayList<ExecuteLogDetail>?,
                apiName: String?
            ) {
                callback?.onError(bizResponse?.errorCode, bizResponse?.errorMsg)
            }

            override fun onSuccess(
                bizResponse: BusinessResponse?,
                bizResult: ArrayList<ExecuteLogDetail>?,
                apiName: String?
            ) {
                // May deliver null, not an empty list, when no body was parsed.
                callback?.onSuccess(bizResult)
            }
        })
    }

    /**
     * 一键执行，同步日志，场景日志
     * 根据startTime，endTime获取单个场景或自动化的执行日志
     * @param relationId Long
     * @param startTime Long
     * @param endTime Long
     * @param size Int
     * @param lastId String?
     * @param lastRecordTime Long?
     * @param callback IResultCallback<ExecuteLogList>
     */
    override fun getSceneLogInfoAll(
        relationId: Long,
        startTime: Long,
        endTime: Long,
        size: Int,
        lastId: String?,
        lastRecordTime: Long?,
        callback: IResultCallback<ExecuteLogList>?
    ) {
        // This overload fixes logType to "1"; to request any other log type, call the overload
        // that takes logType.
        return getSceneLogInfoAll(relationId, startTime, endTime, size,lastId, lastRecordTime,"1",callback)
    }

    /**
     * 一键执行，同步日志，场景日志
     * 根据startTime，endTime获取单个场景或自动化的执行日志
     * @param relationId Long
     * @param startTime Long
     * @param endTime Long
     * @param size Int
     * @param lastId String?
     * @param lastRecordTime Long?
     * @param logType 日志类型
     * @param callback IResultCallback<ExecuteLogList>
     */
    override fun getSceneLogInfoAll(
        relationId: Long,
        startTime: Long,
        endTime: Long,
        size: Int,
        lastId: String?,
        lastRecordTime: Long?,
        logType: String,
        callback: IResultCallback<ExecuteLogList>?
    ) {
        // logType is sent as a String exactly as given; no check is made on its value here.
        return logBusiness.getSceneLogInfoAll(relationId, startTime, endTime, size,lastId, lastRecordTime,logType,object : Business.ResultListener<ExecuteLogList>{
            override fun onFailure(
                bizResponse: BusinessResponse?,
                bizResult: ExecuteLogList?,
                apiName: String?
            ) {
                callback?.onError(bizResponse?.errorCode, bizResponse?.errorMsg)
            }

            override fun onSuccess(
                bizResponse: BusinessResponse?,
                bizResult: ExecuteLogList?,
                apiName: String?
            ) {
                callback?.onSuccess(bizResult)
            }

        })
    }

    /**
     * 是否有新生成的场景日志
     * @param relationId Long
     * @param callback IResultCallback<Boolean>
     */
    override fun hasNewlyGeneratedSceneLog(
        relationId: Long,
        callback: IResultCallback<Boolean>?
    ) {
        return logBusiness.queryNewlyGeneratedSceneLog(relationId,object : Business.ResultListener<Boolean>{
            override fun onFailure(bizResponse: BusinessResponse?, bizResult: Boolean?, apiName: String?) {
                callback?.onError(bizResponse?.errorCode, bizResponse?.errorMsg)
            }

            override fun onSuccess(bizResponse: BusinessResponse?, bizResult: Boolean?, apiName: String?) {
                // Unlike the other calls, a null result is turned into false, so the callback
                // always receives a non-null value on success.
                callback?.onSuccess(bizResult?:false)
            }

        })
    }

    /**
     * Holds nothing to release; logBusiness stays alive with the object.
     */
    override fun onDestroy() {

    }

}
