package com.calverex.smart.sdk.api;

import com.calverex.smart.android.device.api.ISubDeviceReplaceCallback;
import com.calverex.smart.home.sdk.callback.IThingResultCallback;
import com.calverex.smart.sdk.bean.SubDevTransferDetail;

import java.util.ArrayList;

/**
 * Replacement flow: check the capability, list candidates, send the replace command, then poll
 * with the returned timestamp. onDestroy cancels the task.
 */
public interface ISubDeviceReplace {

    /**
     * 查询网关是否支持子设备替换功能
     *
     * @param callback 返回信息
     */
    void queryGatewayReplacementCapability(IThingResultCallback<Boolean> callback);

    /**
     * 查询网关下可替换的子设备列表
     *
     * @param devId    网关设备id
     * @param callback 返回信息
     */
    void fetchReplaceableSubDevices(String devId, IThingResultCallback<ArrayList<String>> callback);

    /**
     * 发送子设备替换指令
     *
     * @param devId     网关设备id
     * @param matterDev 网关兼容matter子设备
     * @param replaceDevId 新替换的子设备id
     * @param callback  (timestamp)返回信息
     */
    void subDeviceReplace(String devId, boolean matterDev, long replaceDevId, ISubDeviceReplaceCallback<Long> callback);

    /**
     * 轮训替换指令结果（适用于兼容子设备的替换）
     *
     * @param replaceDevId 新替换的子设备id
     * @param timestamp 时间戳
     * @param callback  返回信息
     */
    void fetchReplaceTaskOutcome(long replaceDevId, long timestamp, ISubDeviceReplaceCallback<SubDevTransferDetail> callback);

    /**
     * 轮训替换指令结果（适用于不兼容子设备的替换）
     *
     * @param timestamp 时间戳
     * @param callback  返回信息
     */
    void fetchReplacementOutcome(long timestamp, IThingResultCallback<SubDevTransferDetail> callback);


    /**
     * 取消任务
     *
     */
    void onDestroy();
}
