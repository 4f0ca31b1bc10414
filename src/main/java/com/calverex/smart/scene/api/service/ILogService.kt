package com.calverex.smart.scene.api.service

import com.calverex.smart.scene.api.IResultCallback
import com.calverex.smart.scene.model.log.ExecuteLogDetail
import com.calverex.smart.scene.model.log.ExecuteLogList

/**
 * 日志模块AOP接口
 */
interface ILogService {
    /**
     * 请求执行详情
     *
     * @param relationId 家庭ID
     * @param eventId 事件ID
     * @param startTime 开始时间
     * @param endTime 结束时间
     * @param returnType 返回类型
     * @param callback 请求结果回调
     */
    fun getExecuteLogDetail(
        relationId: Long,
        eventId: String?,
        startTime: Long,
        endTime: Long,
        returnType: Long,
        callback: IResultCallback<List<ExecuteLogDetail>>?
    )

    /**
     * 请求执行日志
     *
     * @param relationId 家庭ID
     * @param startTime 开始时间
     * @param endTime 结束时间
     * @param size 数量
     * @param lastId 上一页最后一条记录的ID
     * @param lastRecordTime 上一页最后一条记录的时间戳
     * @param callback 请求结果回调
     */
    fun getExecuteLogAll(
        relationId: Long,
        startTime: Long,
        endTime: Long,
        size: Int,
        lastId: String?,
        lastRecordTime: Long?,
        callback: IResultCallback<ExecuteLogList>?
    )

    /**
     * 请求场景日志
     *
     * @param relationId 家庭ID
     * @param startTime 起始时间
     * @param endTime 结束时间
     * @param size 最大条数
     * @param callback 请求结果回调
     */
    fun getSceneLogInfoAll(
        relationId: Long,
        startTime: Long,
        endTime: Long,
        size: Int,
        lastId: String?,
        lastRecordTime: Long?,
        callback: IResultCallback<ExecuteLogList>?
    )

    /**
     * Overload that adds logType. lastRecordTime may be null, as in the other paging calls.
     */
    fun getSceneLogInfoAll(
        relationId: Long,
        startTime: Long,
        endTime: Long,
        size: Int,
        lastId: String?,
        lastRecordTime: Long?,
        logType: String,
        callback: IResultCallback<ExecuteLogList>?
    )

    /**
     * 请求监听新产生的场景日志数量
     *
     * @param relationId 家庭ID
     * @param callback 请求结果回调
     */
    fun hasNewlyGeneratedSceneLog(relationId: Long, callback: IResultCallback<Boolean>?)

    /**
     * Same paging parameters as getSceneLogInfoAll, narrowed to one deviceId. Unlike those calls,
     * the ExecuteLogList result is nullable, so callers must handle null.
     */
    fun getDeviceLogAll(
        relationId: Long,
        deviceId: String,
        startTime: Long,
        endTime: Long,
        size: Int,
        lastId: String?,
        lastRecordTime: Long?,
        callback: IResultCallback<ExecuteLogList>?
    )

    fun onDestroy()
}
